/*
 * Response holder with status and message strings behind getters; nothing here assigns them, so
 * both start null.
 */
package com.rennetec.yifuli.bean;

/**
 * 添加既往史的返回结果
 */
public class AddBean {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
