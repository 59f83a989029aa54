/*
 * Builds display options that show the logo drawable while loading, for empty URIs and on failure,
 * and cache images in memory and on disk. Each call returns a new options object.
 */
package com.example.sjkd.utils;

import com.example.sjkd.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片加载默认选项
 */
public class ImageLoaderUtils {
	public static DisplayImageOptions getDefaultDisplayImageOptions() {
		return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.logo).showImageForEmptyUri(R.drawable.logo)
				.showImageOnFail(R.drawable.logo).cacheInMemory(true).cacheOnDisk(true).build();
	}
}
