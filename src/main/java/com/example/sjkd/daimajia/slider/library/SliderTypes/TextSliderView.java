/*
 * Builds a slide page with an image and a caption. It inflates a fresh view on each getView call
 * and wires the click and image loading through the base class.
 */
package com.example.sjkd.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.sjkd.R;

/**
 * 带说明文字的轮播页
 */
public class TextSliderView extends BaseSliderView {
	public TextSliderView(Context context) {
		super(context);
	}

	@Override
	public View getView() {
		// Inflating with a null parent means the root's layout params are not applied here; the
		// pager adds the view later.
		View v = LayoutInflater.from(mContext).inflate(R.layout.slider_text, null);
		((TextView) v.findViewById(R.id.slider_description)).setText(getDescription());
		bindEventAndShow(v, v.findViewById(R.id.slider_image));
		return v;
	}
}
