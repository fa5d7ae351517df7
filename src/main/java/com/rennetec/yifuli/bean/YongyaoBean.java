package com.rennetec.yifuli.bean;

import java.util.List;

/**
 * 用药史列表
 */
public class YongyaoBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String gm_id;
        private String name;
        private String beizhu;

        public String getGm_id() {
            return gm_id;
        }

        public String getName() {
            return name;
        }

        public String getBeizhu() {
            return beizhu;
        }
    }
}
