/*
 * Treats null, empty and whitespace-only strings alike as blank, so "  " counts as blank.
 */
package com.example.sjkd.utils;

/**
 * 地图相关工具
 */
public class AMapUtil {
	public static boolean IsEmptyOrNullString(String s) {
		return s == null || s.trim().length() == 0;
	}
}
