/*
 * Describes one slider page through chained setters for the image url, caption, scale type, click
 * listener and an extra bundle. Subclasses inflate their own view in getView and call
 * bindEventAndShow to attach the click handler and start image loading. A click hands this page
 * object to the listener, so it can read the bundle.
 */
package com.example.sjkd.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 轮播图的一页：图片地址、说明文字、点击事件和附带数据
 */
public abstract class BaseSliderView {
	public enum ScaleType {
		Fit
	}

	public interface OnSliderClickListener {
		void onSliderClick(BaseSliderView slider);
	}

	/**
	 * Subclasses use this context to inflate their page view.
	 */
	protected Context mContext;
	private Bundle mBundle;
	private String mDescription;
	private String mUrl;
	private ScaleType mScaleType = ScaleType.Fit;
	private OnSliderClickListener mOnSliderClickListener;

	protected BaseSliderView(Context context) {
		mContext = context;
	}

	public BaseSliderView description(String description) {
		mDescription = description;
		return this;
	}

	public String getDescription() {
		return mDescription;
	}

	public BaseSliderView image(String url) {
		mUrl = url;
		return this;
	}

	public BaseSliderView setScaleType(ScaleType type) {
		mScaleType = type;
		return this;
	}

	public BaseSliderView setOnSliderClickListener(OnSliderClickListener l) {
		mOnSliderClickListener = l;
		return this;
	}

	public BaseSliderView bundle(Bundle bundle) {
		mBundle = bundle;
		return this;
	}

	public Bundle getBundle() {
		return mBundle;
	}

	protected void bindEventAndShow(View v, ImageView target) {
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener is read at click time, so setting it after the view was built still
				// takes effect.
				if (mOnSliderClickListener != null) {
					mOnSliderClickListener.onSliderClick(BaseSliderView.this);
				}
			}
		});
		// Fit is the only scale type, and it maps to FIT_XY, which stretches the image to fill
		// without keeping its aspect ratio.
		if (mScaleType == ScaleType.Fit) {
			target.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		// Loading goes through the shared Universal Image Loader instance, which must be
		// initialised before this runs.
		ImageLoader.getInstance().displayImage(mUrl, target);
	}

	public abstract View getView();
}
