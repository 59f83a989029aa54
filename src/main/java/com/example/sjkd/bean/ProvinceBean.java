/*
 * Holds one selectable region's id and name, and toString returns the name so list adapters show
 * it as the row text.
 */
package com.example.sjkd.bean;

/**
 * 省市区选择项：名称与linkageid
 */
public class ProvinceBean {
	private String id;
	private String name;

	public ProvinceBean(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	// 选择器显示的文字
	@Override
	public String toString() {
		return name;
	}
}
