/*
 * Swipeable intro of three pages, each a logo on its own background color, with a caption that
 * follows the selected page. The start button appears only on the last page, and tapping either it
 * or the skip view opens the login screen and closes this one.
 */
package com.example.sjkd;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sjkd.adapter.AdvViewPagerAdapter;
import com.example.sjkd.ui.LoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 第一次启动的引导页
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * TEXTS and COLORS are read with the same index, so they must keep the same length; the page
	 * count comes from TEXTS.
	 */
	private static final String[] TEXTS = { "下单寄件，专人直送", "顺路接单，轻松赚钱", "实时提醒，准时送达" };
	private static final int[] COLORS = { 0xFF3F9FE0, 0xFFFF8C3F, 0xFF4CB050 };
	private TextView text;
	private View btn_start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		text = getView(R.id.text);
		btn_start = getView(R.id.btn_start);
		btn_start.setOnClickListener(this);
		getView(R.id.skip).setOnClickListener(this);
		List<ImageView> list = new ArrayList<ImageView>();
		for (int i = 0; i < TEXTS.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setImageResource(R.drawable.logo);
			iv.setScaleType(ImageView.ScaleType.CENTER);
			iv.setBackgroundColor(COLORS[i]);
			list.add(iv);
		}
		ViewPager viewPager = getView(R.id.viewpager);
		viewPager.setAdapter(new AdvViewPagerAdapter(list));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		// The first caption is set directly because onPageSelected is not called for the initial
		// page.
		showPage(0);
	}

	private void showPage(int position) {
		text.setText(TEXTS[position]);
		// With three captions, only position 2 shows the button; INVISIBLE keeps its layout space
		// so the page does not shift.
		btn_start.setVisibility(position == TEXTS.length - 1 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		startActivity(LoginActivity.class);
		finish();
	}

	@Override
	public int setLayout() {
		return R.layout.activity_welcome;
	}
}
