// Stand-in for the JPush client SDK's JPushInterface (no push service here): init registers this device once under
// a stable id kept in its preferences; onResume/onPause only log in debug mode.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {
	private static boolean debug;

	public static void setDebugMode(boolean b) { debug = b; }

	public static void init(Context context) {
		SharedPreferences sp = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
		if (!sp.contains("rid")) sp.edit().putString("rid", UUID.randomUUID().toString().replace("-", "").substring(0, 19)).commit();
		if (debug) Log.d("JPush", "registration id " + getRegistrationID(context));
	}

	public static String getRegistrationID(Context context) {
		return context.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("rid", "");
	}

	public static void onResume(Context context) {
		if (debug) Log.d("JPush", "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		if (debug) Log.d("JPush", "onPause " + context.getClass().getSimpleName());
	}
}
