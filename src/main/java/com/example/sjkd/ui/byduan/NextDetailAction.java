/*
 * Activity for the details of an order in delivery; it only inflates its layout into the base
 * view, and its initView does nothing yet.
 */
package com.example.sjkd.ui.byduan;

import android.os.Bundle;

import com.example.sjkd.BaseActivity;
import com.example.sjkd.R;

/**
 * 配送中订单详情页面
 * 
 */
public class NextDetailAction extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		initView();
	}

	private void initView() {

	}

	@Override
	public int setLayout() {
		return R.layout.activity_next_detail_action;
	}

}
