/*
 * Holds a list of records with gm_id, relationship, name and beizhu strings; it shares no base
 * with GuoMinBean despite three matching fields, so changes to one do not reach the other.
 */
package com.rennetec.yifuli.bean;

import java.util.List;

/**
 * 遗传史列表
 */
public class YichuanBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String gm_id;
        private String relationship;
        private String name;
        private String beizhu;

        public String getGm_id() {
            return gm_id;
        }

        public String getRelationship() {
            return relationship;
        }

        public String getName() {
            return name;
        }

        public String getBeizhu() {
            return beizhu;
        }
    }
}
