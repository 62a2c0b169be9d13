/*
 * Static readers for device identifiers, network state, screen size and orientation, manifest
 * meta-data and package version, plus phone-format and running-service checks. The guarded readers
 * return "", 0 or false on failure instead of throwing.
 */
package com.telmerel.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备、网络和包的信息
 */
@SuppressWarnings("deprecation")
public class TelephoneUtils {

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getIMEI(Context context) {
		try {
			// TelephonyManager can throw SecurityException when the phone-state permission is
			// missing; that and any other failure give an empty string.
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getIMSI(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMacAddress(Context context) {
		try {
			return ((WifiManager) context.getApplicationContext().getSystemService(
					Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMachineName() {
		return Build.MODEL;
	}

	public static String getNetWorkType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active network the result is "" rather than a type name such as WIFI or MOBILE.
		return info == null ? "" : info.getTypeName();
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * @return true 竖屏，false 横屏
	 */
	public static boolean getScreenOrient(Context context) {
		// Only landscape counts as landscape; square or undefined orientations report true.
		return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	/** 游戏id，游戏包清单里的meta-data "gameid" */
	public static int getGameId(Context context) {
		return ParamUtil.getId(context, "gameid");
	}

	/** 渠道id，游戏包清单里的meta-data "channelid" */
	public static int getChannelId(Context context) {
		return ParamUtil.getId(context, "channelid");
	}

	/** 包名 */
	public static String getPackageid(Context context) {
		return context.getPackageName();
	}

	/** 登录框是否显示注册按钮，清单里的meta-data "showReg" */
	public static boolean getshowReg(Context context) {
		try {
			// A manifest with no meta-data leaves metaData null, and the resulting exception ends
			// in false, the same as a missing key.
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getBoolean("showReg");
		} catch (Exception e) {
			return false;
		}
	}

	public static int getCurrentVersion(Context context) {
		// Gives the host package's versionCode, or 0 if the lookup fails.
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getPhoneIp() {
		try {
			// Returns the first non-loopback IPv4 address in enumeration order and skips IPv6. If
			// there is none, or enumeration fails, the result is "".
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 手机号码：1开头的11位数字
	 */
	public static boolean rulesPhone(String phone) {
		// matches must cover the whole string. "13800000005" passes; "12345678901" fails on its
		// second digit; a 10-digit number fails on length.
		return phone.matches("1[3-9]\\d{9}");
	}

	/**
	 * 服务是否在运行
	 */
	public static boolean queryService(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Compares full class names exactly, such as FxService.class.getName(). Integer.MAX_VALUE
		// asks for every running service.
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
