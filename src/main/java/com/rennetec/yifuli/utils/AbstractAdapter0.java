package com.rennetec.yifuli.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 适配器基类：保存数据列表和布局加载器
 *
 * @param <T>
 */
public abstract class AbstractAdapter0<T> extends BaseAdapter {
    LayoutInflater mInflater;
    private List<T> dataList;

    public AbstractAdapter0(Context mContext, List<T> dataList) {
        this.mInflater = LayoutInflater.from(mContext);
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }
}
