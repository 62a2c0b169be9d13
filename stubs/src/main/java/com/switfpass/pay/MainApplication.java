/*
 * Stand-in for SwiftPass's constants: the trade type of WeChat's wap pay.
 */
package com.switfpass.pay;

public class MainApplication {
    public static final String PAY_WX_WAP = "pay.weixin.wappay";
}
