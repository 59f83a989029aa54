/*
 * The same search screen, titled for the recipient address and leading to
 * BuchongAddress_1Activity.
 */
package com.example.sjkd;

import com.example.sjkd.ui.BuchongAddress_1Activity;

/**
 * 搜索收件地址
 */
public class Serch1Activity extends SerchActivity {

	@Override
	protected String getTitleText() {
		return "搜索收件地址";
	}

	@Override
	protected Class<?> getBuchongClass() {
		return BuchongAddress_1Activity.class;
	}
}
