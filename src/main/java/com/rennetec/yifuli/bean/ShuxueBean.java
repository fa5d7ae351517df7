/*
 * Holds a list of records with gm_id, blood_transfusion, date_time, blood_amount and beizhu, all
 * strings behind getters. It shares no base with JibingBean even though both have gm_id, date_time
 * and beizhu, so a change to one does not reach the other.
 */
package com.rennetec.yifuli.bean;

import java.util.List;

/**
 * 输血史列表
 */
public class ShuxueBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String gm_id;
        private String blood_transfusion;
        private String date_time;
        private String blood_amount;
        private String beizhu;

        public String getGm_id() {
            return gm_id;
        }

        public String getBlood_transfusion() {
            return blood_transfusion;
        }

        public String getDate_time() {
            return date_time;
        }

        public String getBlood_amount() {
            return blood_amount;
        }

        public String getBeizhu() {
            return beizhu;
        }
    }
}
