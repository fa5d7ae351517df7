/*
 * Status and message strings behind getters; the class declares no way to set them.
 */
package com.rennetec.yifuli.bean;

/**
 * 提交健康记录的返回结果
 */
public class XueYaBean {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
