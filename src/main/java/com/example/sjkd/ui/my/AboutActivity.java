/*
 * Shows the app's version name from the package manager and opens the service agreement screen or
 * the ShuomingActivity screen from two links.
 */
package com.example.sjkd.ui.my;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.sjkd.BaseActivity;
import com.example.sjkd.FuWuXieYi;
import com.example.sjkd.R;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		setBack();
		showTitle("关于我们");
		// The version stays empty if the lookup fails, so the label shows only its prefix.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) getView(R.id.version)).setText("版本号：" + version);
		getView(R.id.tv_xieyi).setOnClickListener(this);
		getView(R.id.tv_shuoming).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any view id other than the two links is ignored.
		switch (v.getId()) {
		case R.id.tv_xieyi:
			startActivity(FuWuXieYi.class);
			break;
		case R.id.tv_shuoming:
			startActivity(ShuomingActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public int setLayout() {
		return R.layout.activity_about;
	}
}
