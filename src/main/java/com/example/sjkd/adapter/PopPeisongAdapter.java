/*
 * Shows each record's vehicle name as one row of the delivery-vehicle popup list, reusing recycled
 * rows and cached child views through ViewHolder.
 */
package com.example.sjkd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravinex.commondata.AbstractCommonData;
import com.example.sjkd.R;

import java.util.List;

/**
 * 选择配送车型弹窗的列表
 */
public class PopPeisongAdapter extends AppBaseAdapter<AbstractCommonData> {
	/**
	 * Keeps the list reference given to the constructor, and getViewHolder reads rows from it by
	 * position.
	 */
	private List<AbstractCommonData> list;
	private Context context;

	public PopPeisongAdapter(List<AbstractCommonData> list, Context context) {
		super(list, context);
		this.list = list;
		this.context = context;
	}

	@Override
	public ViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, convertView, parent, R.layout.list_item_pop_peisong);
		TextView name = holder.findViewById(R.id.name);
		name.setText(list.get(position).getStringValue("vehicle_name"));
		return holder;
	}
}
