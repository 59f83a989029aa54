/*
 * Overlays a three-column list picker on the activity's content view. setPicker fills the first
 * column. Picking in a column refills every column to its right from the nested lists, resets
 * their selection to row 0 and keeps the chosen indices in option1 to option3. show attaches the
 * overlay and plays the slide-in; dismiss plays the slide-out and removes the view after the
 * animation's length. A click on the backdrop, cancel or submit dismisses the picker, and only
 * submit reports the indices.
 */
package com.example.sjkd.pickerview;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.sjkd.R;
import com.example.sjkd.pickerview.utils.PickerViewAnimateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 三级联动选择器（省、市、区），从界面底部弹出，点“确定”返回所选位置
 */
public class OptionsPickerView<T> implements View.OnClickListener, AdapterView.OnItemClickListener {
	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	private final Activity activity;
	private final ViewGroup decorView;
	private final View rootView, contentView;
	private final ListView lv1, lv2, lv3;
	private final Handler handler = new Handler();
	private ArrayList<T> items1;
	private ArrayList<ArrayList<T>> items2;
	/**
	 * Indexed as [first index][second index] to reach the third column's list.
	 */
	private ArrayList<ArrayList<ArrayList<T>>> items3;
	private int option1, option2, option3;
	private boolean showing;
	private OnOptionsSelectListener listener;

	/**
	 * Posted after the exit animation so the view stays attached until the animation ends; show
	 * cancels it so a quick reopen is not removed.
	 */
	private final Runnable removeRunnable = new Runnable() {
		@Override
		public void run() {
			decorView.removeView(rootView);
		}
	};

	public OptionsPickerView(Activity activity) {
		this.activity = activity;
		decorView = activity.findViewById(android.R.id.content);
		// The parent is passed only for layout params, and the view stays unattached until show.
		rootView = LayoutInflater.from(activity).inflate(R.layout.pickerview_options, decorView, false);
		contentView = rootView.findViewById(R.id.pickerview_content);
		lv1 = rootView.findViewById(R.id.pickerview_options1);
		lv2 = rootView.findViewById(R.id.pickerview_options2);
		lv3 = rootView.findViewById(R.id.pickerview_options3);
		lv1.setOnItemClickListener(this);
		lv2.setOnItemClickListener(this);
		lv3.setOnItemClickListener(this);
		rootView.setOnClickListener(this);
		rootView.findViewById(R.id.pickerview_cancel).setOnClickListener(this);
		rootView.findViewById(R.id.pickerview_submit).setOnClickListener(this);
	}

	public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items,
			ArrayList<ArrayList<ArrayList<T>>> options3Items) {
		items1 = options1Items;
		items2 = options2Items;
		items3 = options3Items;
		fill(lv1, items1, 0);
		// items2 and items3 must not be null, because select1 and select2 call size() on them.
		select1(0);
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
		this.listener = listener;
	}

	private void select1(int position) {
		option1 = position;
		// A first index with no matching second-level list gives an empty second column instead of
		// an exception.
		fill(lv2, position < items2.size() ? items2.get(position) : null, 0);
		select2(0);
	}

	private void select2(int position) {
		option2 = position;
		// Both bounds are checked, for example option1 = 2 with only two entries in items3 gives
		// an empty third column.
		List<T> l = option1 < items3.size() && position < items3.get(option1).size() ? items3.get(option1).get(position) : null;
		fill(lv3, l, 0);
		option3 = 0;
	}

	private void fill(ListView lv, List<T> list, int position) {
		lv.setAdapter(new ArrayAdapter<T>(activity, R.layout.pickerview_item,
				list == null ? Collections.<T> emptyList() : list));
		// With an empty list the count is 0, so nothing is checked.
		if (position < lv.getCount()) {
			lv.setItemChecked(position, true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == lv1) {
			select1(position);
		} else if (parent == lv2) {
			select2(position);
		} else {
			// Only the third column reaches this branch, and no column depends on it.
			option3 = position;
		}
	}

	public void show() {
		if (showing) {
			return;
		}
		showing = true;
		handler.removeCallbacks(removeRunnable);
		if (rootView.getParent() == null) {
			decorView.addView(rootView);
		}
		contentView.startAnimation(AnimationUtils.loadAnimation(activity,
				PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, true)));
	}

	public void dismiss() {
		if (!showing) {
			return;
		}
		showing = false;
		Animation out = AnimationUtils.loadAnimation(activity,
				PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, false));
		contentView.startAnimation(out);
		// Removal waits for the exit animation's duration so the slide-out stays visible.
		handler.postDelayed(removeRunnable, out.getDuration());
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// dismiss runs for every click, and submitting with an empty first column reports nothing.
		if (v.getId() == R.id.pickerview_submit && listener != null && option1 < items1.size()) {
			// -1 marks an empty column. For example, a second-level entry with no third-level
			// items leaves option3 at 0 while lv3 has count 0, so -1 is reported.
			listener.onOptionsSelect(option1, option2 < lv2.getCount() ? option2 : -1,
					option3 < lv3.getCount() ? option3 : -1);
		}
	}
}
