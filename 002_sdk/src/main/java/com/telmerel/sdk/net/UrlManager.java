package com.telmerel.sdk.net;

public class UrlManager {
	public static final String HTTP = "http://";

	public static final String HOST = "http://www.sdk-portal.example";
	public static final String URL = HOST + "/apis?";
}
