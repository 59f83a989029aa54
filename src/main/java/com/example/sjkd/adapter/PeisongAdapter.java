/*
 * Lists delivery vehicle options: each row shows the vehicle name together with its pickup fee and
 * packing fee, taken from the item data.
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
 * 配送方式：车型及费用
 */
public class PeisongAdapter extends AppBaseAdapter<AbstractCommonData> {
	/**
	 * The base class keeps its list private, so rows are read through this reference to the same
	 * list.
	 */
	private List<AbstractCommonData> list;
	private Context context;

	public PeisongAdapter(List<AbstractCommonData> list, Context context) {
		super(list, context);
		this.list = list;
		this.context = context;
	}

	@Override
	public ViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, convertView, parent, R.layout.list_item_peisong);
		TextView name = holder.findViewById(R.id.name);
		TextView chaprice = holder.findViewById(R.id.chaprice);
		TextView tool_price = holder.findViewById(R.id.tool_price);
		name.setText(list.get(position).getStringValue("vehicle_name"));
		// The fee values are shown exactly as the server sent them, with only a label and a unit
		// added.
		chaprice.setText("提货费:" + list.get(position).getStringValue("chaprice") + "元");
		tool_price.setText("包装费:" + list.get(position).getStringValue("tool_price") + "元");
		return holder;
	}
}
