/*
 * Shows a grid under the title for choosing a city, backed by a CityAdapter over a list that
 * initView fills with 21 null entries. initData is empty, so nothing else is loaded.
 */
package com.example.sjkd.ui;

import android.os.Bundle;
import android.widget.GridView;

import com.bravinex.commondata.AbstractCommonData;
import com.example.sjkd.BaseActivity;
import com.example.sjkd.R;
import com.example.sjkd.adapter.CityAdapter;

import java.util.ArrayList;
import java.util.List;

public class CityActivity extends BaseActivity{
	private GridView gridview;
	private List<AbstractCommonData> list=new ArrayList<AbstractCommonData>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		initTitle();
		initView();
		initData();
	}
	private void initData() {
		
	}
	private void initView() {
		gridview=getView(R.id.gridview);
		// Each of the 21 entries is null, so the adapter receives a list of size 21 that carries
		// no record data.
		for (int i = 0; i < 21; i++) {
			AbstractCommonData acd=null;
			list.add(acd);
		}
		gridview.setAdapter(new CityAdapter(list, CityActivity.this));
	}
	private void initTitle() {
		setBack();
		showTitle("选择您所在的城市");
	}
	@Override
	public int setLayout() {
		return R.layout.activity_city;
	}

}
