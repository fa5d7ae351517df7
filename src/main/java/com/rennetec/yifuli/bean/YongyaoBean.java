/*
 * Holds a list whose entries reuse GuoMinBean.DataBean's gm_id, name and beizhu unchanged.
 */
package com.rennetec.yifuli.bean;

import java.util.List;

/**
 * 用药史列表
 */
public class YongyaoBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean extends GuoMinBean.DataBean {
    }
}
