/*
 * Read-only holder: the three string fields have no setters in this class and can only be read
 * through the getters.
 */
package com.telmerel.sdk.bean;

/**
 * 礼包：礼包类型id、名称和内容
 */
public class GiftBean {
	private String id;
	private String name;
	private String content;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}
}
