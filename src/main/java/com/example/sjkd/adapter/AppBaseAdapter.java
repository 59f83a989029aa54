/*
 * Base for list adapters backed by a List: it reports the size, items and ids, and builds each row
 * by asking the subclass for a ViewHolder and returning that holder's view.
 */
package com.example.sjkd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：子类由ViewHolder填充每一行
 */
public abstract class AppBaseAdapter<T> extends BaseAdapter {
	private List<T> list;
	private Context context;

	public AppBaseAdapter(List<T> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getViewHolder(position, convertView, parent).getConvertView();
	}

	public abstract ViewHolder getViewHolder(int position, View convertView, ViewGroup parent);
}
