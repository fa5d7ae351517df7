/*
 * Same shape as DoctorBean: a doctor list whose entries reuse DoctorBean.DataBean unchanged, plus
 * a depart_data list. Its own DepartDataBean has only name and status, without the depart_id of
 * DoctorBean's version.
 */
package com.rennetec.yifuli.bean;

import java.util.List;

/**
 * 儿科医生和科室
 */
public class ChildrenBean {
    private List<DataBean> data;
    private List<DepartDataBean> depart_data;

    public List<DataBean> getData() {
        return data;
    }

    public List<DepartDataBean> getDepart_data() {
        return depart_data;
    }

    public static class DataBean extends DoctorBean.DataBean {
    }

    public static class DepartDataBean {
        private String name;
        private String status;

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }
    }
}
