/*
 * Returns the amapsdk/offlineMap directory on external storage with a trailing slash, creating
 * each missing level first. It returns an empty string when storage is not mounted.
 */
package com.example.sjkd.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 存储相关
 * 
 */

public class OffLineMapUtils {

	public static String getSdCacheDir(Context context) {
		String sdCacheDir = "";
		// 建立缓存路径
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			File fExternalDi = Environment.getExternalStorageDirectory();
			File fAutonaviSdk = new File(fExternalDi, "amapsdk");
			if (!fAutonaviSdk.exists()) {
				// mkdir creates one level and its result is not checked, so the path is returned
				// either way.
				fAutonaviSdk.mkdir();
			}
			File fAutonaviMinimap = new File(fAutonaviSdk, "offlineMap");
			if (!fAutonaviMinimap.exists()) {
				fAutonaviMinimap.mkdir();
			}
			sdCacheDir = fAutonaviMinimap.toString() + "/";
		}

		return sdCacheDir;
	}

}
