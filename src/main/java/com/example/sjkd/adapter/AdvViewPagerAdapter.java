/*
 * Pages a list of ImageViews through a ViewPager. Each page is the list's own ImageView, which is
 * added to the container when the page is created and removed when it is destroyed. The view
 * itself is returned as the page key.
 */
package com.example.sjkd.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 广告的适配器
 */
public class AdvViewPagerAdapter extends PagerAdapter {
	private List<ImageView> advImgList ;
	
	public AdvViewPagerAdapter(List<ImageView> advImgList){
		this.advImgList =advImgList;
	}
	
	@Override
	public int getCount() {
		// A null or empty list gives zero pages, so the pager shows nothing instead of failing on
		// size().
		return (advImgList == null || advImgList.isEmpty()) ?  0 : advImgList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the view itself as the page key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(advImgList.get(position));
		return advImgList.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(advImgList.get(position));
	}

}
