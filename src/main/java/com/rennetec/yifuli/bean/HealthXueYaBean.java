/*
 * Holds a list of records with measurement_time, systolic and diastolic pressure, heart_rate and
 * beizhu, each a string behind a plain getter. Nothing here checks that values are numeric or
 * consistent, so callers that compare or plot them parse first.
 */
package com.rennetec.yifuli.bean;

import java.util.List;

/**
 * 血压记录列表
 */
public class HealthXueYaBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String measurement_time;
        private String systolic_pressure;
        private String diastolic_pressure;
        private String heart_rate;
        private String beizhu;

        public String getMeasurement_time() {
            return measurement_time;
        }

        public String getSystolic_pressure() {
            return systolic_pressure;
        }

        public String getDiastolic_pressure() {
            return diastolic_pressure;
        }

        public String getHeart_rate() {
            return heart_rate;
        }

        public String getBeizhu() {
            return beizhu;
        }
    }
}
