/*
 * Wraps one DataBean object rather than a list, so getData returns a single record, or null when
 * nothing was filled. The record's thirteen fields are all strings, exposed through getters only.
 */
package com.rennetec.yifuli.bean;

/**
 * 读取基本档案，data 是一个对象
 */
public class JiBenReadBeam {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        /**
         * A plain string; this class enforces no set of allowed values.
         */
        private String sex;
        /**
         * Text with no format enforced here; readers that need a date must parse it.
         */
        private String birthday;
        private String card;
        private String nation;
        private String tel;
        private String degree;
        private String work_unit;
        private String work;
        private String marital_status;
        private String blood_type;
        /**
         * Field and getter keep the upper-case name RH, so the accessor is getRH, not getRh.
         */
        private String RH;
        private String medicine_type;

        public String getName() {
            return name;
        }

        public String getSex() {
            return sex;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getCard() {
            return card;
        }

        public String getNation() {
            return nation;
        }

        public String getTel() {
            return tel;
        }

        public String getDegree() {
            return degree;
        }

        public String getWork_unit() {
            return work_unit;
        }

        public String getWork() {
            return work;
        }

        public String getMarital_status() {
            return marital_status;
        }

        public String getBlood_type() {
            return blood_type;
        }

        public String getRH() {
            return RH;
        }

        public String getMedicine_type() {
            return medicine_type;
        }
    }
}
