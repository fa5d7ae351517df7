/*
 * Holds a list whose entries reuse JibingBean.DataBean's five fields without adding any.
 */
package com.rennetec.yifuli.bean;

import java.util.List;

/**
 * 手术史列表
 */
public class ShoushuBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean extends JibingBean.DataBean {
    }
}
