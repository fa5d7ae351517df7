/*
 * Base list adapter in which subclasses give an item layout id and fill each row in convert. This
 * class counts rows, looks up items and reuses row views over a list passed in at construction.
 * BaseAdapter's getItemId is not implemented here, so subclasses must still provide it.
 */
package com.rennetec.yifuli.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 适配器基类
 * 
 * @param <T>
 */
public abstract class AbstractAdapter<T> extends BaseAdapter {
	LayoutInflater mInflater;
	/**
	 * The caller's list reference is stored as is, so changes to that list appear after
	 * notifyDataSetChanged; a null list makes getCount throw.
	 */
	private List<T> dataList;

	/**
	 * 构造方法
	 * 
	 * @param mContext
	 * @param dataList
	 */
	public AbstractAdapter(Context mContext, List<T> dataList) {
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

	/**
	 * 重写父类方法，获取每个item的视图
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with attachToRoot false applies the parent's layout params while letting
			// the list attach the row itself.
			convertView = mInflater.inflate(getListViewItemId(), parent, false);
		}
		// convert also runs on recycled rows, so it must reset every view state it sets.
		convert(position, convertView, getItem(position));
		return convertView;
	}

	/**
	 * 返回item布局Id
	 */
	public abstract int getListViewItemId();

	/**
	 * 对于每个item，定义如何处理其组件(点击事件等)
	 * 
	 * @param position
	 * @param convertView
	 * @param bean
	 */
	public abstract void convert(int position, View convertView, T bean);

}
