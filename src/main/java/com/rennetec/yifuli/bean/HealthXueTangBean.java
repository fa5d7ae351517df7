/*
 * Holds a list of records with sugar_time, measurement_section and sugar_value, all strings;
 * sugar_value must be parsed before numeric comparison, and a missing field reads as null.
 */
package com.rennetec.yifuli.bean;

import java.util.List;

/**
 * 血糖记录列表
 */
public class HealthXueTangBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String sugar_time;
        private String measurement_section;
        private String sugar_value;

        public String getSugar_time() {
            return sugar_time;
        }

        public String getMeasurement_section() {
            return measurement_section;
        }

        public String getSugar_value() {
            return sugar_value;
        }
    }
}
