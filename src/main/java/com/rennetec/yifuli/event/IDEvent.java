/*
 * Carries one id string, fixed at construction since the class has no setter.
 */
package com.rennetec.yifuli.event;

/**
 * 从网页 cookie 中读到的用户id
 */
public class IDEvent {
    private String id;

    public IDEvent(String id) {
        this.id = id;
    }
}
