/*
 * Shows a long toast that appends the map search's error code to a fixed failure message.
 */
package com.example.sjkd.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class ToastUtil {
	/** 地图搜索失败时按错误码提示 */
	public static void showerror(Context context, int rCode) {
		Toast.makeText(context, "搜索失败，错误码：" + rCode, Toast.LENGTH_LONG).show();
	}
}
