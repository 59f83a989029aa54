// Stand-in for Bugly's CrashReport (no crash service here): records uncaught crashes in the log under the app id,
// then hands them on as before.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
	private static boolean installed;

	public static void initCrashReport(Context context, final String appId, boolean debug) {
		if (installed) return;
		installed = true;
		final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			Log.e("CrashReport", appId + ": crash in " + t.getName(), e);
			if (before != null) before.uncaughtException(t, e);
			else e.printStackTrace();
		});
	}
}
