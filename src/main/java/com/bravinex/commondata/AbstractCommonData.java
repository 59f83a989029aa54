/*
 * Insertion-ordered string-keyed map whose values are wrapped in CommonDataElement, with typed
 * getters that return null or 0 instead of throwing when a key is missing or holds another type.
 * Reads and writes lock the object, but entrySet returns the live map view, so a caller iterating
 * it must hold the same lock.
 */
package com.bravinex.commondata;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 通用数据：按放入顺序保存的键值表（字符串、对象、子数据、数据列表）
 * 各方法以本对象加锁，调用方可用synchronized(本对象)包住多步操作
 */
public abstract class AbstractCommonData {
	private final LinkedHashMap<String, CommonDataElement> map = new LinkedHashMap<String, CommonDataElement>();

	private synchronized Object value(String key) {
		CommonDataElement e = map.get(key);
		return e == null ? null : e.getValue();
	}

	private String text(String key) {
		Object v = value(key);
		// Only String or Number values reach the numeric parsers; any other value gives null,
		// which makes the parse throw and the getter fall back.
		return v instanceof String || v instanceof Number ? v.toString().trim() : null;
	}

	public synchronized void putStringValue(String key, String value) {
		map.put(key, new CommonDataElement(value));
	}

	public synchronized void putObjectValue(String key, Object value) {
		map.put(key, new CommonDataElement(value));
	}

	public synchronized void putDataValue(String key, AbstractCommonData value) {
		map.put(key, new CommonDataElement(value));
	}

	public String getStringValue(String key) {
		Object v = value(key);
		return v instanceof String ? (String) v : null;
	}

	public Object getObjectValue(String key) {
		return value(key);
	}

	public AbstractCommonData getDataValue(String key) {
		Object v = value(key);
		return v instanceof AbstractCommonData ? (AbstractCommonData) v : null;
	}

	@SuppressWarnings("unchecked")
	public List<AbstractCommonData> getArrayValue(String key) {
		Object v = value(key);
		return v instanceof List ? (List<AbstractCommonData>) v : null;
	}

	public double getDoubleValue(String key) {
		try {
			return Double.parseDouble(text(key));
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Tries an exact long first and otherwise truncates the double parse, so "12.7" gives 12 and a
	 * missing key gives 0.
	 */
	public long getLongValue(String key) {
		try {
			return Long.parseLong(text(key));
		} catch (Exception e) {
			return (long) getDoubleValue(key);
		}
	}

	/**
	 * The cast keeps only the low 32 bits of a long outside the int range.
	 */
	public int getIntValue(String key) {
		return (int) getLongValue(key);
	}

	public synchronized void remove(String key) {
		map.remove(key);
	}

	public synchronized int size() {
		return map.size();
	}

	public Set<Map.Entry<String, CommonDataElement>> entrySet() {
		return map.entrySet();
	}
}
