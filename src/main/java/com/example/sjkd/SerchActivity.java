/*
 * Address search screen. Each edit that leaves non-blank text sends an asynchronous AMap
 * input-tips query limited to App.locationC, and onGetInputtips shows the tips that have
 * coordinates. Tapping a tip opens the screen chosen by getBuchongClass with the tip's district,
 * name and coordinates. When that screen returns result code 1, this one also returns 1 and
 * closes. Subclasses change only the title and the follow-up screen.
 */
package com.example.sjkd;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.example.sjkd.adapter.AmapCityAdapter;
import com.example.sjkd.ui.BuchongAddressActivity;
import com.example.sjkd.utils.AMapUtil;
import com.example.sjkd.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索寄件地址
 */
public class SerchActivity extends BaseActivity implements Inputtips.InputtipsListener {
	private EditText et;
	private ListView listView;
	/**
	 * Replaced by the filtered tips on each successful reply; click positions index into it, so it
	 * must be the list the adapter shows.
	 */
	private List<Tip> list = new ArrayList<Tip>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		setBack();
		showTitle(getTitleText());
		et = getView(R.id.et);
		listView = getView(R.id.listView);
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String newText = s.toString().trim();
				// Blank input sends no query and leaves the previous results on screen.
				if (AMapUtil.IsEmptyOrNullString(newText)) {
					return;
				}
				// 在定位到的城市内搜索
				Inputtips inputTips = new Inputtips(SerchActivity.this, new InputtipsQuery(newText, App.locationC));
				inputTips.setInputtipsListener(SerchActivity.this);
				inputTips.requestInputtipsAsyn();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Tip tip = list.get(position);
				Intent intent = new Intent(SerchActivity.this, getBuchongClass());
				intent.putExtra("moreAddress", tip.getDistrict());
				intent.putExtra("address", tip.getName());
				// Coordinates travel as strings; tips without a point were filtered out, so
				// getPoint() is not null here.
				intent.putExtra("lat", String.valueOf(tip.getPoint().getLatitude()));
				intent.putExtra("lng", String.valueOf(tip.getPoint().getLongitude()));
				startActivityForResult(intent, 1);
			}
		});
	}

	protected String getTitleText() {
		return "搜索寄件地址";
	}

	protected Class<?> getBuchongClass() {
		return BuchongAddressActivity.class;
	}

	@Override
	public void onGetInputtips(List<Tip> tipList, int rCode) {
		// Only rCode 1000 fills the list; any other code is reported through ToastUtil.showerror
		// and the previous list stays.
		if (rCode == 1000) {
			// 只保留有坐标的提示
			list = new ArrayList<Tip>();
			for (Tip tip : tipList) {
				if (tip.getPoint() != null) {
					list.add(tip);
				}
			}
			listView.setAdapter(new AmapCityAdapter(list, this));
		} else {
			ToastUtil.showerror(this, rCode);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes result 1 back to this screen's caller and closes, so the whole chain unwinds.
		if (resultCode == 1) {
			setResult(1);
			finish();
		}
	}

	@Override
	public int setLayout() {
		return R.layout.activity_serch;
	}
}
