/*
 * Wraps one nested DataBean holding a single mobile_phone string; getData returns null until the
 * data field is filled.
 */
package com.rennetec.yifuli.bean;

/**
 * 原绑定手机号，data 是一个对象
 */
public class BindYuanPhoneBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String mobile_phone;

        public String getMobile_phone() {
            return mobile_phone;
        }
    }
}
