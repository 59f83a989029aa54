/*
 * Hides the caption block of the page that is leaving, and shows the new page's caption with a
 * slide-up. Both methods do nothing for a view that lacks the caption layout.
 */
package com.example.sjkd.daimajia.slider.library.Animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.example.sjkd.R;

/**
 * 轮播图说明文字动画：翻页时隐藏，新页显示后自下而上滑入
 */
public class DescriptionAnimation {
	public void onPrepareCurrentItemLeaveScreen(View current) {
		View layout = current.findViewById(R.id.slider_description_layout);
		if (layout != null) {
			layout.setVisibility(View.INVISIBLE);
		}
	}

	public void onNextItemAppear(View next) {
		View layout = next.findViewById(R.id.slider_description_layout);
		if (layout != null) {
			layout.setVisibility(View.VISIBLE);
			// Y moves from one full own height below its place up to its place, and the move lasts
			// 400 ms.
			Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
			in.setDuration(400);
			layout.startAnimation(in);
		}
	}
}
