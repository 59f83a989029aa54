/*
 * Lists messages, filling each row of list_item_message with the entry's title, content and
 * create_time. The time is formatted with a four-digit year.
 */
package com.example.sjkd.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravinex.commondata.AbstractCommonData;
import com.example.sjkd.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends AppBaseAdapter<AbstractCommonData> {
	private Context context;
	private List<AbstractCommonData> list;
	private String timeStr;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public MessageAdapter(List<AbstractCommonData> list, Context context) {
		super(list, context);
		this.list = list;
		this.context = context;
	}

	@Override
	public ViewHolder getViewHolder(int position, View convertView,
			ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.get(context, convertView, parent,
				R.layout.list_item_message);
		TextView title = viewHolder.findViewById(R.id.title);
		TextView content = viewHolder.findViewById(R.id.content);
		TextView time = viewHolder.findViewById(R.id.time);
		
		// Logs the list size under tag "info" on every row bind, so a long scroll writes one line
		// per row shown.
		Log.i("info", list.size()+"");
		title.setText(list.get(position).getStringValue("title"));
		content.setText(list.get(position).getStringValue("content"));
		// create_time is in seconds; multiplying by 1000 makes milliseconds, so a stored 60
		// becomes 60,000 ms, one minute after the epoch.
		timeStr = sdf.format(new Date(list.get(position).getLongValue("create_time")*1000));
		time.setText(timeStr);
		return viewHolder;
	}

}
