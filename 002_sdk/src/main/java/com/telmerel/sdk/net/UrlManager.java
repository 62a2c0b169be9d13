/*
 * Base endpoint constants, where URL appends the apis path and query marker to HOST.
 */
package com.telmerel.sdk.net;

public class UrlManager {
	public static final String HTTP = "https://";

	public static final String HOST = "https://www.sdk-portal.example";
	public static final String URL = HOST + "/apis?";
}
