/*
 * Binds AMap input-tip suggestions into list rows. For each position it gets a row for the
 * item_amap layout through ViewHolder.get, then writes the tip's name into the detail text and its
 * district into the city text.
 */
package com.example.sjkd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.example.sjkd.R;

import java.util.List;

public class AmapCityAdapter extends AppBaseAdapter<Tip>{
	private Context context;
	/**
	 * The same list given to the base constructor, so positions here match the rows the base
	 * adapter counts.
	 */
	private List<Tip> list;
	public AmapCityAdapter(List<Tip> list, Context context) {
		super(list, context);
		this.list = list;
		this.context = context;
	}
	@Override
	public ViewHolder getViewHolder(int position, View convertView,
			ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.get(context, convertView, parent, R.layout.item_amap);
		TextView detail = viewHolder.findViewById(R.id.detail);
		TextView city = viewHolder.findViewById(R.id.city);
		
		
		detail.setText(list.get(position).getName());
		city.setText(list.get(position).getDistrict());
		return viewHolder;
	}
}
