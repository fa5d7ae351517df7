/*
 * Holds a list of records of four strings: celiang_time, sleep_time, wake_frequency and
 * dream_frequency. The frequencies are strings, so counting or comparing them needs parsing, and
 * an unset field reads as null.
 */
package com.rennetec.yifuli.bean;

import java.util.List;

/**
 * 睡眠记录列表
 */
public class HealthSleepBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String celiang_time;
        private String sleep_time;
        private String wake_frequency;
        private String dream_frequency;

        public String getCeliang_time() {
            return celiang_time;
        }

        public String getSleep_time() {
            return sleep_time;
        }

        public String getWake_frequency() {
            return wake_frequency;
        }

        public String getDream_frequency() {
            return dream_frequency;
        }
    }
}
