/*
 * Status and message strings, exposed by getters only; no setters or constructor are declared.
 */
package com.rennetec.yifuli.bean;

/**
 * 修改登录密码的返回结果
 */
public class ChangePasswordBean {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
