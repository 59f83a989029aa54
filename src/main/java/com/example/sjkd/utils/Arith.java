/*
 * Rounds doubles through BigDecimal so halves round up as in decimal arithmetic.
 */
package com.example.sjkd.utils;

import java.math.BigDecimal;

/**
 * 精确的小数运算
 */
public class Arith {
	/** 四舍五入保留scale位小数 */
	public static double round(double v, int scale) {
		// Going through Double.toString makes round(2.675, 2) give 2.68, where new
		// BigDecimal(2.675) would sit slightly below and give 2.67.
		return new BigDecimal(Double.toString(v)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
