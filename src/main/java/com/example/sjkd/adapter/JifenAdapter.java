/*
 * Shows a points history. Each row shows the entry's integral with a sign chosen by its type, its
 * note, and create_time formatted as a date.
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

public class JifenAdapter extends AppBaseAdapter<AbstractCommonData> {
	private Context context;
	private List<AbstractCommonData> list;
	private SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
	private String timeStr;
	public JifenAdapter(List<AbstractCommonData> list, Context context) {
		super(list, context);
		this.list = list;
		this.context = context;
	}

	@Override
	public ViewHolder getViewHolder(int position, View convertView,
			ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.get(context, convertView, parent,
				R.layout.list_item_jifen);
		TextView time = viewHolder.findViewById(R.id.time);
		TextView content = viewHolder.findViewById(R.id.content);
		TextView jifen = viewHolder.findViewById(R.id.jifen);
		
		// "1".equals avoids a null type failing. Type "1" prints a minus and any other type,
		// missing included, prints a plus. For example, integral "20" shows "-20" with type "1"
		// and "+20" with type "2".
		if ("1".equals(list.get(position).getStringValue("type"))) {
			jifen.setText("-"+list.get(position).getStringValue("integral"));
		} else {
			jifen.setText("+"+list.get(position).getStringValue("integral"));
		}
		
		content.setText(list.get(position).getStringValue("note"));
		// Seconds times 1000 give milliseconds. The pattern yy-MM-dd prints a two-digit year,
		// unlike MessageAdapter's four digits.
		timeStr = sdf.format(new Date(list.get(position).getLongValue("create_time")*1000));
		time.setText(timeStr);
		return viewHolder;
	}

}
