/*
 * Keeps the slide pages in one list. That list feeds the inner ViewPager's adapter and the row of
 * indicator dots, which is rebuilt from it. The first addSlider starts a main-thread handler loop
 * that turns one page every duration milliseconds and wraps back to the first page; the loop keeps
 * posting itself until stopAutoCycle. On each page change the dots are redrawn, and when a caption
 * animation is set, pager children are matched to the selected slide through their view tag.
 */
package com.example.sjkd.daimajia.slider.library;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.example.sjkd.R;
import com.example.sjkd.daimajia.slider.library.Animations.DescriptionAnimation;
import com.example.sjkd.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.example.sjkd.daimajia.slider.library.Tricks.ViewPagerEx;

import java.util.ArrayList;

/**
 * 轮播图：ViewPager + 指示点，按设定的间隔自动翻页
 */
public class SliderLayout extends FrameLayout {
	public enum PresetIndicators {
		Center_Bottom(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

		final int gravity;

		PresetIndicators(int gravity) {
			this.gravity = gravity;
		}
	}

	private final ArrayList<BaseSliderView> sliders = new ArrayList<BaseSliderView>();
	private final ViewPagerEx pager;
	private final LinearLayout indicator;
	private final Handler handler = new Handler();
	private DescriptionAnimation animation;
	/**
	 * Delay between automatic page turns, in ms, 4000 by default.
	 */
	private long duration = 4000;
	/**
	 * True while the cycle runnable is scheduled, so addSlider does not restart the timer each
	 * time.
	 */
	private boolean cycling;

	private final Runnable cycle = new Runnable() {
		@Override
		public void run() {
			// With zero or one slide nothing moves, but the timer still reposts itself. Example: 3
			// slides on page 2 gives (2+1)%3 = 0, back to the first page.
			if (sliders.size() > 1) {
				pager.setCurrentItem((pager.getCurrentItem() + 1) % sliders.size(), true);
			}
			handler.postDelayed(this, duration);
		}
	};

	private final PagerAdapter adapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return sliders.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, so a cleared
			// or changed list leaves no stale views.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = sliders.get(position).getView();
			// The tag lets onPageSelected tell which pager child belongs to the selected slide.
			v.setTag(sliders.get(position));
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	};

	public SliderLayout(Context context) {
		this(context, null);
	}

	public SliderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.slider_layout, this, true);
		pager = findViewById(R.id.slider_pager);
		indicator = findViewById(R.id.slider_indicator);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndicator();
				// The loop condition checks for an animation, so with none set no child is
				// touched.
				for (int i = 0; animation != null && i < pager.getChildCount(); i++) {
					View v = pager.getChildAt(i);
					// This compares identity with the slider object stored as the tag in
					// instantiateItem.
					if (v.getTag() == sliders.get(position)) {
						animation.onNextItemAppear(v);
					} else {
						animation.onPrepareCurrentItemLeaveScreen(v);
					}
				}
			}
		});
	}

	public void addSlider(BaseSliderView slider) {
		sliders.add(slider);
		adapter.notifyDataSetChanged();
		updateIndicator();
		if (!cycling) {
			startAutoCycle();
		}
	}

	public void removeAllSliders() {
		sliders.clear();
		adapter.notifyDataSetChanged();
		updateIndicator();
	}

	public void setPresetIndicator(PresetIndicators preset) {
		((FrameLayout.LayoutParams) indicator.getLayoutParams()).gravity = preset.gravity;
		indicator.requestLayout();
	}

	public void setCustomAnimation(DescriptionAnimation animation) {
		this.animation = animation;
	}

	public void setDuration(long duration) {
		this.duration = duration;
		// Restarting drops the pending turn, so the new delay applies from now.
		if (cycling) {
			startAutoCycle();
		}
	}

	private void startAutoCycle() {
		cycling = true;
		// Removing first keeps at most one pending cycle.
		handler.removeCallbacks(cycle);
		handler.postDelayed(cycle, duration);
	}

	public void stopAutoCycle() {
		cycling = false;
		handler.removeCallbacks(cycle);
	}

	private void updateIndicator() {
		indicator.removeAllViews();
		// 7 dp converted to pixels: at density 2 the dots are 14 px with 7 px margins on each
		// side.
		int size = (int) (7 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < sliders.size(); i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.leftMargin = lp.rightMargin = size / 2;
			View dot = new View(getContext());
			dot.setBackgroundResource(i == pager.getCurrentItem() ? R.drawable.frame_dot_on : R.drawable.frame_dot_off);
			indicator.addView(dot, lp);
		}
	}
}
