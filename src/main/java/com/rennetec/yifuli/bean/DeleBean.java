/*
 * Carries only a message string; the class has no status field.
 */
package com.rennetec.yifuli.bean;

/**
 * 删除既往史记录的返回结果
 */
public class DeleBean {
    private String message;

    public String getMessage() {
        return message;
    }
}
