/*
 * Creates AbstractCommonData instances through a private concrete subclass and builds them from
 * JSON text. getInstance adds an empty "head" sub-entry. getInstanceByJson recursively maps nested
 * objects to sub-data and arrays to lists of sub-data, and stores every other non-null value in
 * its string form.
 */
package com.bravinex.factory;

import com.bravinex.commondata.AbstractCommonData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 通用数据工厂
 */
public class DataConvertFactory {
	private static class CommonData extends AbstractCommonData {
	}

	public static AbstractCommonData getInstanceEmpty() {
		return new CommonData();
	}

	public static AbstractCommonData getInstance() {
		AbstractCommonData acd = getInstanceEmpty();
		acd.putDataValue("head", getInstanceEmpty());
		return acd;
	}

	/** JSON对象转通用数据：对象→子数据，对象数组→数据列表，其余值→字符串 */
	public static AbstractCommonData getInstanceByJson(String json) throws JSONException {
		return convert(new JSONObject(json));
	}

	private static AbstractCommonData convert(JSONObject json) {
		AbstractCommonData acd = getInstanceEmpty();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object v = json.opt(key);
			if (v instanceof JSONObject) {
				acd.putDataValue(key, convert((JSONObject) v));
			} else if (v instanceof JSONArray) {
				JSONArray array = (JSONArray) v;
				List<AbstractCommonData> list = new ArrayList<AbstractCommonData>();
				for (int i = 0; i < array.length(); i++) {
					// Only object elements are kept, so an array of plain numbers or strings
					// becomes an empty list.
					if (array.opt(i) instanceof JSONObject) {
						list.add(convert(array.optJSONObject(i)));
					}
				}
				acd.putObjectValue(key, list);
			} else if (v != null && v != JSONObject.NULL) {
				acd.putStringValue(key, v.toString());
			}
		}
		return acd;
	}
}
