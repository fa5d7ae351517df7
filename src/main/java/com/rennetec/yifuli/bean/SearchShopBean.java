/*
 * Holds a list of shop entries with name, address and distance strings; MySearchShopListAdapter
 * shows all three, wrapping distance as 距离<value>km.
 */
package com.rennetec.yifuli.bean;

import java.util.List;

/**
 * 附近药店，distance 为公里数
 */
public class SearchShopBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String address;
        private String distance;

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getDistance() {
            return distance;
        }
    }
}
