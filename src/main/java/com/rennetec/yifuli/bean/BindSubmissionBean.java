/*
 * Holds a status and message pair, readable only; the class declares no setters or constructor.
 */
package com.rennetec.yifuli.bean;

/**
 * 绑定手机号的返回结果
 */
public class BindSubmissionBean {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
