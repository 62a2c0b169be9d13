/*
 * Plain holder for a notice's name, url, detail, style, title and addTime.
 */
package com.telmerel.sdk.bean;

/**
 * 公告
 */
public class NoticeBean {
	private String name;
	private String url;
	private String detail;
	private String style;
	private String title;
	private String addTime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	/**
	 * style, title and addTime have getters but no setters, so nothing in this class writes them.
	 */
	public String getStyle() {
		return style;
	}

	public String getTitle() {
		return title;
	}

	public String getAddTime() {
		return addTime;
	}
}
