/*
 * Shows the registration agreement by having the WebView POST "type=4" to the page-info endpoint
 * and render the response.
 */
package com.example.sjkd.ui.byduan;

import android.os.Bundle;
import android.webkit.WebView;

import com.example.sjkd.App;
import com.example.sjkd.BaseActivity;
import com.example.sjkd.R;

/**
 *	注册协议
 *
 */
public class XieYiActivity extends BaseActivity {
	private WebView webView = null;

	@Override
	public int setLayout() {
		return R.layout.activity_xieyi;
	}
	private void ininTilte() {
		setBack();
		showTitle("注册");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		ininTilte();
		
		webView = getView(R.id.webview);
		//文本形式传参数
		String s = new String("type=4");
		//post访问的地址
		webView.postUrl(App.ROOTURL + "/Api/index/getPageInfo",s.getBytes());
		
		
	}

}
