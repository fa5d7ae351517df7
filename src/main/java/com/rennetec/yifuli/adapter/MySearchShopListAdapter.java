/*
 * Feeds a ListView one row per shop entry, each showing name, address and a distance label.
 * getView inflates a row only when no recycled view is offered, and caches its three TextViews in
 * a ShopViewHolder set as the row's tag so reused rows skip the lookups. Every call reads the list
 * it was given, so count and rows follow changes made to that same list.
 */
package com.rennetec.yifuli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennetec.yifuli.R;
import com.rennetec.yifuli.bean.SearchShopBean;

import java.util.List;

/**
 * 附近药店列表，一行一个药店。列表按引用保存，修改后调用notifyDataSetChanged即可刷新
 */
public class MySearchShopListAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list itself, not a copy; getCount and getView index it directly, so a null list
     * fails on the first call.
     */
    private List<SearchShopBean.DataBean> shopList;

    public MySearchShopListAdapter(Context context, List<SearchShopBean.DataBean> shopList) {
        this.context = context;
        this.shopList = shopList;
    }

    @Override
    public int getCount() {
        return shopList.size();
    }

    @Override
    public Object getItem(int position) {
        return shopList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so an entry's id changes when entries before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopViewHolder shopViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_shop, parent, false);
            shopViewHolder = new ShopViewHolder();
            shopViewHolder.searchshop_name_tv = (TextView) convertView.findViewById(R.id.searchshop_name_tv);
            shopViewHolder.searchshop_address_tv = (TextView) convertView.findViewById(R.id.searchshop_address_tv);
            shopViewHolder.searchshop_distance_tv = (TextView) convertView.findViewById(R.id.searchshop_distance_tv);
            convertView.setTag(shopViewHolder);
        } else {
            shopViewHolder = (ShopViewHolder) convertView.getTag();
        }
        shopViewHolder.searchshop_name_tv.setText(shopList.get(position).getName());
        shopViewHolder.searchshop_address_tv.setText(shopList.get(position).getAddress());
        // A distance of "1.2" gives 距离1.2km; the string is shown as given, with no rounding or
        // unit conversion.
        shopViewHolder.searchshop_distance_tv.setText("距离" + shopList.get(position).getDistance() + "km");
        return convertView;
    }

    class ShopViewHolder {
        TextView searchshop_name_tv, searchshop_address_tv, searchshop_distance_tv;
    }
}
