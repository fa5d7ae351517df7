/*
 * Holds a doctor list whose DataBean adds nothing to DoctorBean.DataBean's fields.
 */
package com.rennetec.yifuli.bean;

import java.util.List;

/**
 * 中医某科室的医生
 */
public class BqBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean extends DoctorBean.DataBean {
    }
}
