/*
 * Shows the product description: it sets the back button and title, then loads the server page
 * getPageInfo with type=3 into the layout's WebView.
 */
package com.example.sjkd.ui.my;

import android.os.Bundle;
import android.webkit.WebView;

import com.example.sjkd.App;
import com.example.sjkd.BaseActivity;
import com.example.sjkd.R;

/**
 * 产品说明
 */
public class ShuomingActivity extends BaseActivity {
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		setBack();
		showTitle("产品说明");
		webview = getView(R.id.webview);
		webview.loadUrl(App.ROOTURL + "/Api/index/getPageInfo?type=3");
	}

	@Override
	public int setLayout() {

		return R.layout.activity_shouming;
	}

}
