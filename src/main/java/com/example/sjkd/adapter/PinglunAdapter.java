/*
 * Binds each review record to one row of the review list: reviewer nickname, star rating, review
 * text and creation time. Rows come from ViewHolder, which reuses the recycled row view and its
 * cached child lookups, so each call only rewrites the four fields.
 */
package com.example.sjkd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bravinex.commondata.AbstractCommonData;
import com.example.sjkd.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 我的评价列表
 */
public class PinglunAdapter extends AppBaseAdapter<AbstractCommonData> {
	private List<AbstractCommonData> list;
	private Context context;
	/**
	 * One formatter serves every row of the time column, on a 24-hour clock with seconds.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public PinglunAdapter(List<AbstractCommonData> list, Context context) {
		super(list, context);
		this.list = list;
		this.context = context;
	}

	@Override
	public ViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, convertView, parent, R.layout.list_item_pinglun);
		TextView name = holder.findViewById(R.id.name);
		RatingBar star = holder.findViewById(R.id.star);
		TextView content = holder.findViewById(R.id.content);
		TextView time = holder.findViewById(R.id.time);
		name.setText(list.get(position).getStringValue("nickname"));
		// The integer star count becomes the bar's float rating, so 4 fills four stars.
		star.setRating(list.get(position).getIntValue("star"));
		content.setText(list.get(position).getStringValue("content"));
		// create_time 为秒
		time.setText(sdf.format(new Date(list.get(position).getLongValue("create_time") * 1000)));
		return holder;
	}
}
