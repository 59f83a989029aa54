/*
 * Fills each list_item_zhanghu row with one account record, read by position: its note goes in the
 * content view and its money value in the jifen view. No click handling is attached.
 */
package com.example.sjkd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravinex.commondata.AbstractCommonData;
import com.example.sjkd.R;

import java.util.List;

public class ZhanghuAdapter extends AppBaseAdapter<AbstractCommonData>{
	private List<AbstractCommonData> list;
	private Context context;
	public ZhanghuAdapter(List<AbstractCommonData> list ,Context context) {
		super(list, context);
		this.list=list;
		this.context=context;
	}

	@Override
	public ViewHolder getViewHolder(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, convertView, parent,R.layout.list_item_zhanghu); 
		TextView content=holder.findViewById(R.id.content);
		TextView jifen=holder.findViewById(R.id.jifen);
		content.setText(list.get(position).getStringValue("note"));
		// The money string is shown unchanged, with no unit or formatting added.
		jifen.setText(list.get(position).getStringValue("money"));
		return holder;
	}



}
