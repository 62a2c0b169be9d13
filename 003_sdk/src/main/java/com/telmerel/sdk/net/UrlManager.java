/*
 * Holds the web page addresses the floating menu opens, each built by appending a path to one
 * HTTPS host; URL is the bare host.
 */
package com.telmerel.sdk.net;

/**
 * url 管理类
 */
public class UrlManager {
    public static final String HTTP="https://";
    public static final String HOST=UrlManager.HTTP+"fg.sdkhost.example";

    public static final String URL = HOST ;

    /**
     * 分享
     */
    public static final String SHAREQR_URL=HOST+"/ShareQR";
    /**
     * 收益明细
     */
    public static final String INCOME_URL=HOST+"/RebateDetail";
    /**
     * 客服中心
     */
    public static final String SERVICE_URL=HOST+"/Servicecenter";
}
