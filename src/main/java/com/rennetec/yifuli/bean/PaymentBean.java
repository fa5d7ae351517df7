/*
 * Status and message strings, exposed by getters only; both start null.
 */
package com.rennetec.yifuli.bean;

/**
 * 设置支付密码的返回结果
 */
public class PaymentBean {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
