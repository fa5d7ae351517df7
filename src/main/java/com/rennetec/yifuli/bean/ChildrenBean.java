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

    public static class DataBean {
        private String doc_id;
        private String name;
        private String head_img;
        private String depart_name;
        private String job;
        private String unit_name;
        private String expert_brief;
        private String intro;
        private String fee;
        private List<String> expert;
        private List<String> work_time;

        public String getDoc_id() {
            return doc_id;
        }

        public String getName() {
            return name;
        }

        public String getHead_img() {
            return head_img;
        }

        public String getDepart_name() {
            return depart_name;
        }

        public String getJob() {
            return job;
        }

        public String getUnit_name() {
            return unit_name;
        }

        public String getExpert_brief() {
            return expert_brief;
        }

        public String getIntro() {
            return intro;
        }

        public String getFee() {
            return fee;
        }

        public List<String> getExpert() {
            return expert;
        }

        public List<String> getWork_time() {
            return work_time;
        }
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
