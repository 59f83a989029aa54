/*
 * Works as a launch screen. It restarts BaseService, stores static response settings on
 * SystemUtil, and after one second routes to WelcomeActivity on the first launch or to
 * LoginActivity otherwise, finishing itself in either case. The delayed runnable picks the route
 * with isFirst and hands it to the handler as message code 1 or 2.
 */
package com.example.sjkd;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

import com.bravinex.android.libs.service.BaseService;
import com.bravinex.android.libs.util.SystemUtil;
import com.example.sjkd.ui.LoginActivity;

public class SpalshActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseUi.getConvertView());
		// Stopping before starting makes the service begin again even if it is still running from
		// an earlier launch.
		this.stopService(new Intent(this, BaseService.class));
		this.startService(new Intent(this, BaseService.class));
		SystemUtil.successCode = "0";
		SystemUtil.successKey = "code";
		SystemUtil.isData = true;
		Runnable runnable = new Runnable() {
			public void run() {
				// handler自带方法实现定时器
				Message message = handler.obtainMessage();
				if (isFirst(SpalshActivity.this)) {
					message.what = 1;
				} else {
					message.what = 2;
				}
				handler.sendMessage(message);
			}
		};
		// 1 * 1000 ms gives the one-second splash delay.
		handler.postDelayed(runnable, 1 * 1000);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Intent welcomeIntent = new Intent(SpalshActivity.this,
						WelcomeActivity.class);
				startActivity(welcomeIntent);
				finish(); // 结束自己
				break;
			case 2:
				Intent loginIntent = new Intent(SpalshActivity.this,
				LoginActivity.class);
				startActivity(loginIntent);
				finish(); // 结束自己
			default:
				break;
			}
		}
	};

	/**
	 * Returns true only until the flag is stored. With no stored flag the default false is read,
	 * so true is written and returned; every later call reads true and returns false.
	 */
	public boolean isFirst(Context context) {
		boolean isFirstIn = false;
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"msg", Context.MODE_PRIVATE);
		boolean isFis = sharedPreferences.getBoolean("isFirst", false);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (isFis) {
			isFirstIn = false;
		} else {
			isFirstIn = true;
			editor.putBoolean("isFirst", true);
			editor.commit();
		}
		return isFirstIn;
	}

	@Override
	public int setLayout() {
		return R.layout.activity_spalsh;
	}
	@Override
	protected void onResume() { 
		super.onResume();
		JPushInterface.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
