/*
 * Carries one msg string, fixed at construction and read back through getMsg.
 */
package com.rennetec.yifuli.event;

/**
 * 从网页 cookie 中读到的用户名
 */
public class MessageEvent {
    private String msg;

    public MessageEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
