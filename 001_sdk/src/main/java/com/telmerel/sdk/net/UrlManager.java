/*
 * Holds the base host and the page addresses built on it, such as the share, income and service
 * pages, as string constants.
 */
package com.telmerel.sdk.net;

public class UrlManager {
	public static final String HOST = "https://sdk.example";
	 public static final String URL = "https://sdk.example";
	 public static final String HTTP = "https://";
	/** 分享页 */
	public static final String SHAREQR_URL = HOST+"/ShareQR";
	/** 收益页 */
	public static final String INCOME_URL = HOST+"/RebateDetail";
	/**客服页*/
	public static final String SERVICE_URL = HOST+"/Servicecenter";
}
