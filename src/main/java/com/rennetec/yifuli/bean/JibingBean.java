/*
 * Holds a list of records with gm_id, name, date_time, hospital and beizhu strings. ShoushuBean's
 * DataBean extends this one unchanged, so both lists share one record shape.
 */
package com.rennetec.yifuli.bean;

import java.util.List;

/**
 * 疾病史列表
 */
public class JibingBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String gm_id;
        private String name;
        private String date_time;
        private String hospital;
        private String beizhu;

        public String getGm_id() {
            return gm_id;
        }

        public String getName() {
            return name;
        }

        public String getDate_time() {
            return date_time;
        }

        public String getHospital() {
            return hospital;
        }

        public String getBeizhu() {
            return beizhu;
        }
    }
}
