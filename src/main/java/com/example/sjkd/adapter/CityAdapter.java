/*
 * Supplies list rows of the list_item_city layout for a list of AbstractCommonData entries.
 * getViewHolder obtains the row through ViewHolder.get but writes no field of the list entry into
 * it.
 */
package com.example.sjkd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bravinex.commondata.AbstractCommonData;
import com.example.sjkd.R;

import java.util.List;

public class CityAdapter extends AppBaseAdapter<AbstractCommonData> {
	private Context context;
	private List<AbstractCommonData> list;
	public CityAdapter(List<AbstractCommonData> list, Context context) {
		super(list, context);
		this.list = list;
		this.context = context;
	}
	@Override
	public ViewHolder getViewHolder(int position, View convertView,
			ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.get(context, convertView, parent, R.layout.list_item_city);
		return viewHolder;
	}
}
