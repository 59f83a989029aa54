/*
 * Routes three complaint entries to their own screens, one activity per entry, without passing any
 * data.
 */
package com.example.sjkd.ui.my;

import android.os.Bundle;
import android.view.View;

import com.example.sjkd.BaseActivity;
import com.example.sjkd.R;
import com.example.sjkd.TousuDiquActivity;
import com.example.sjkd.TousuFadanActivity;
import com.example.sjkd.TousuJiedanActivity;

/**
 * 投诉
 */
public class TousuActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		setBack();
		showTitle("投诉");
		getView(R.id.tv_fadan).setOnClickListener(this);
		getView(R.id.tv_jiedan).setOnClickListener(this);
		getView(R.id.tv_diqu).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Matches the clicked view's id, and any other id is ignored.
		switch (v.getId()) {
		case R.id.tv_fadan:
			startActivity(TousuFadanActivity.class);
			break;
		case R.id.tv_jiedan:
			startActivity(TousuJiedanActivity.class);
			break;
		case R.id.tv_diqu:
			startActivity(TousuDiquActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public int setLayout() {
		return R.layout.activity_tousu;
	}
}
