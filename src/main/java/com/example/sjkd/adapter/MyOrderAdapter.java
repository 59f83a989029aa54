/*
 * Fills the rows of the user's order list from server order data: each row takes a ViewHolder for
 * list_item_my_order and copies goods, weight, distance, amount, both addresses and the
 * recipient's name and phone into its text views.
 */
package com.example.sjkd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravinex.commondata.AbstractCommonData;
import com.example.sjkd.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 我发的订单列表
 */
public class MyOrderAdapter extends AppBaseAdapter<AbstractCommonData> {
	/**
	 * The base class keeps its list private, so this adapter holds its own reference to the same
	 * list for reading rows.
	 */
	private List<AbstractCommonData> list;
	private Context context;
	/**
	 * Two-digit year followed by a 24-hour time.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");

	public MyOrderAdapter(List<AbstractCommonData> list, Context context) {
		super(list, context);
		this.list = list;
		this.context = context;
	}

	@Override
	public ViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, convertView, parent, R.layout.list_item_my_order);
		TextView time = holder.findViewById(R.id.time);
		TextView name = holder.findViewById(R.id.name);
		TextView kg = holder.findViewById(R.id.kg);
		TextView meter = holder.findViewById(R.id.meter);
		TextView price = holder.findViewById(R.id.price);
		TextView fa_address = holder.findViewById(R.id.fa_address);
		TextView shou_address = holder.findViewById(R.id.shou_address);
		TextView shou_name = holder.findViewById(R.id.shou_name);
		TextView shou_phone = holder.findViewById(R.id.shou_phone);
		AbstractCommonData order = list.get(position);
		// create_time 为秒
		time.setText(sdf.format(new Date(order.getLongValue("create_time") * 1000)));
		name.setText(order.getStringValue("goods_name"));
		kg.setText(order.getStringValue("goods_kg") + "kg");
		meter.setText(order.getStringValue("meter"));
		price.setText(order.getStringValue("payment_amount") + "元");
		fa_address.setText(order.getStringValue("start_address_name"));
		shou_address.setText(order.getStringValue("end_address_name"));
		shou_name.setText(order.getStringValue("end_username"));
		shou_phone.setText(order.getStringValue("end_username_tel"));
		return holder;
	}
}
