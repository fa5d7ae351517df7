/*
 * Holds only a message string read through its getter, with no status field.
 */
package com.rennetec.yifuli.bean;

/**
 * 获取验证码的返回结果
 */
public class ChangePhoneBeam {
    private String message;

    public String getMessage() {
        return message;
    }
}
