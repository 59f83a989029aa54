/*
 * A ViewPager subclass with only the two standard constructors, so it can be declared in layouts.
 * It also declares a nested page-change callback interface with the three usual events.
 */
package com.example.sjkd.daimajia.slider.library.Tricks;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 轮播图用的ViewPager
 */
public class ViewPagerEx extends ViewPager {
	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	public ViewPagerEx(Context context) {
		super(context);
	}

	public ViewPagerEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
