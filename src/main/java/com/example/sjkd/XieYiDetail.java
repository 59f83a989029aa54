/*
 * Shows an agreement page in a WebView: the title comes from the "title" extra, and the "url"
 * extra is sent as the type parameter of the server's page-info endpoint.
 */
package com.example.sjkd;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * 协议详情
 */
public class XieYiDetail extends BaseActivity {
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		setBack();
		showTitle(getIntent().getStringExtra("title"));
		webview = getView(R.id.webview);
		webview.loadUrl(App.ROOTURL + "/Api/index/getPageInfo?type=" + getIntent().getStringExtra("url"));
	}

	@Override
	public int setLayout() {
		return R.layout.activity_xieyi;
	}
}
