/*
 * Status and message strings readable through getters; the class assigns neither itself.
 */
package com.rennetec.yifuli.bean;

/**
 * 保存基本档案的返回结果
 */
public class JiBenBeam {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
