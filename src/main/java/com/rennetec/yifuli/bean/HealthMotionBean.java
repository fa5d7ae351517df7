/*
 * Holds a list of records, each three strings: motion_time, movement_mode and ydsc. All values are
 * text, so any time or number in them must be parsed by the reader.
 */
package com.rennetec.yifuli.bean;

import java.util.List;

/**
 * 运动记录列表
 */
public class HealthMotionBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String motion_time;
        private String movement_mode;
        private String ydsc;

        public String getMotion_time() {
            return motion_time;
        }

        public String getMovement_mode() {
            return movement_mode;
        }

        public String getYdsc() {
            return ydsc;
        }
    }
}
