/*
 * One pay type offered in the pay type list: its id, a type code compared against values such as
 * upmp, and the name shown.
 */
package com.telmerel.sdk.bean;

/**
 * 支付方式
 */
public class PayTypeBean {
	private String id;
	private String type;
	private String name;
	private String iconurl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * iconurl can be set, but this class has no getter for it.
	 */
	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}
}
