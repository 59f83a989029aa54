/*
 * Binds each order record to a list_item_qiangdan row, showing its formatted creation time, goods
 * name, weight, meter value, amount and start and end address names. Each row's weizhi button
 * opens JiedanActivity with the record's id and its start address name, latitude and longitude as
 * string extras. The list and context are kept both here and in the base adapter, and rows read
 * the list by position.
 */
package com.example.sjkd.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bravinex.commondata.AbstractCommonData;
import com.example.sjkd.R;
import com.example.sjkd.ui.JiedanActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class QiangdanAdapter extends AppBaseAdapter<AbstractCommonData>{
	private List<AbstractCommonData> list;
	private Context context;
	/**
	 * One formatter is shared by all rows, and its output passes through the timeStr field before
	 * each row's time text is set.
	 */
	private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String timeStr;
	public QiangdanAdapter(List<AbstractCommonData> list ,Context context) {
		super(list, context);
		this.list=list;
		this.context=context;
	}

	@Override
	public ViewHolder getViewHolder(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, convertView, parent,R.layout.list_item_qiangdan); 
		TextView time=holder.findViewById(R.id.time);
		TextView name=holder.findViewById(R.id.name);
		TextView weight=holder.findViewById(R.id.weight);
		TextView meter=holder.findViewById(R.id.meter);
		TextView amount=holder.findViewById(R.id.amount);
		TextView fa_address=holder.findViewById(R.id.fa_address);
		TextView shou_address=holder.findViewById(R.id.shou_address);
		Button weizhi=holder.findViewById(R.id.weizhi);
		// create_time is in seconds
		timeStr = sdf.format(new Date(list.get(position).getLongValue("create_time") * 1000));
		time.setText(timeStr);
		name.setText(list.get(position).getStringValue("goods_name"));
		weight.setText(list.get(position).getStringValue("goods_kg")+"kg");
		meter.setText(list.get(position).getStringValue("meter"));
		amount.setText(list.get(position).getStringValue("goods_amount")+"元");
		fa_address.setText(list.get(position).getStringValue("start_address_name"));
		shou_address.setText(list.get(position).getStringValue("end_address_name"));
		weizhi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// position is captured when the row is bound, and the list is read again at click
				// time, so the extras come from whatever record sits at that index when the button
				// is pressed.
				Intent intent=new Intent(context, JiedanActivity.class);
				intent.putExtra("id", list.get(position).getStringValue("id"));
				intent.putExtra("lat",list.get(position).getStringValue("start_address_lat") );
				intent.putExtra("lng", list.get(position).getStringValue("start_address_lng"));
				intent.putExtra("name", list.get(position).getStringValue("start_address_name"));
				context.startActivity(intent);
			}
		});
		return holder;
	}



}
