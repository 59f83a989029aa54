/*
 * Shows a page in a WebView under a fixed title, loading the address from the intent's "url" extra
 * inside the shared web-view layout.
 */
package com.example.sjkd;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * 轮播图详情
 */
public class WebActivity extends BaseActivity {
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		setBack();
		showTitle("详情");
		webview = getView(R.id.webview);
		webview.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public int setLayout() {
		return R.layout.activity_xieyi;
	}
}
