package com.telmerel.sdk;

import com.telmerel.sdk.bean.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide settings held in static fields and shared by every screen of the SDK.
 */
public class AppConfig {
	public static boolean display = false;
	public static int PAGE_SIZE = 10;
	public static final int LISTVIEW_DATA_MORE = 0x01;
	public static final int LISTVIEW_DATA_LOADING = 0x02;
	public static final int LISTVIEW_DATA_FULL = 0x03;
	public static final int LISTVIEW_DATA_EMPTY = 0x04;

	public final static int logLeve1 = 2;
	public final static int logLeve2 = 3;
	public final static int logLeve3 = 4;
	public final static int logLeve4 = 5;
	public final static int logLeve5 = 6;
	public final static int logLeve6 = 7;
	public final static boolean isDebug = false;

	/**
	 * Null means no one is logged in. Manager.init resets it, and the gift button refuses to send
	 * a request while it is null.
	 */
	public static User user = null;
	/**
	 * Comma-separated pay way keys. setPayways replaces the whole list.
	 */
	public static String payways = "alipay,upmp,kqxyk,yeepaympay,tenpay,19youcoin,bindcoin";

	/**
	 * The login answer's isChannel; "0" hides the float menu's income entry.
	 */
	public static String isChannel = "1";
	/**
	 * True hides the float menu's notice entry.
	 */
	public static boolean is_notice = false;
	/**
	 * Contexts (by toString) with a float dialog open; a login drops its own.
	 */
	public static List<String> FloatDialog = new ArrayList<String>();
	/**
	 * Set once a payment has been handed to the Alipay or WeChat plugin.
	 */
	public static boolean value = false;

	public static void setPayways(String payways) {
		AppConfig.payways = payways;
	}

	public static String getPayways() {
		return payways;
	}

	public static void setUser(User user) {
		AppConfig.user = user;
	}

	public static User getUser() {
		return user;
	}

}
