/*
 * Immutable holder for one value of any type stored in AbstractCommonData.
 */
package com.bravinex.commondata;

/**
 * 数据节点：字符串、对象、子数据或数据列表
 */
public class CommonDataElement {
	private final Object value;

	public CommonDataElement(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
