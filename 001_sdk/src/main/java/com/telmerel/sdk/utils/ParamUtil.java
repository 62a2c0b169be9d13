/*
 * Reads configuration values from three places: the "info" preferences, the manifest meta-data,
 * and the name of a marker entry inside the installed APK. A preference value that is unset falls
 * back to the logged-in user's aid, pid or ppid. The channel getters take one '#'-separated field
 * from that entry name and return "0" when it is missing.
 */
package com.telmerel.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.bean.User;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ParamUtil {

	private static final String CHANNEL_KEY = "cztchannel";
	private static final String CHANNEL_VERSION_KEY = "cztchannel_version";

	/**
	 * Writes synchronously with commit into the same "info" file whose "data" key SaveInfo uses.
	 */
	public static void saveInfo(Context context, String key, String data) {
		SharedPreferences sp = context.getSharedPreferences("info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, data);
		editor.commit();
	}

	/**
	 * Returns the stored string, or "-1" when unset. Only the keys aid, pid and ppid then fall
	 * back to the current user's field; other keys, or no logged-in user, stay "-1".
	 */
	public static String getInfo(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("info", Context.MODE_PRIVATE);
		String value = sp.getString(key, "-1");
		Log.i("name=" + key + ";value=" + value);
		if ("-1".equals(value)) {
			Log.i("级别为-1，需要获取user中的值");
			User user = AppConfig.getUser();
			if (user == null) {
				value = "-1";
			} else {
				if ("aid".equals(key)) {
					value = user.getAid();
				} else if ("pid".equals(key)) {
					value = user.getPid();
				} else if ("ppid".equals(key)) {
					value = user.getPpid();
				}
			}
		}
		return value;
	}

	/**
	 * 从渠道信息中获取fid，没有时为"0"
	 * @param context
	 * @return
	 */
	public static String getFid(Context context){
	    // fid is field 1 of the channel entry name; empty means no usable entry.
	    String fid = getParamFromApk(context, 1);
	    if (TextUtils.isEmpty(fid)) {
                fid = "0";
            }
	    return fid;
	}
	
	/**
	 * 从渠道信息中获取sid，没有时为"0"
	 * @param context
	 * @return
	 */
	public static String getSid(Context context){
	    String sid = getParamFromApk(context, 2);
            if (TextUtils.isEmpty(sid)) {
                sid = "0";
            }
            return sid;
	}
	
	/**
	 * 从渠道信息中获取tid，没有时为"0"
	 * @param context
	 * @return
	 */
	public static String getTid(Context context){
	    String tid = getParamFromApk(context, 3);
            if (TextUtils.isEmpty(tid)) {
                tid = "0";
            }
            return tid;
	}

	/**
	 * Reads an int from the application's manifest meta-data; a missing key gives 0 from
	 * Bundle.getInt, and any exception, including no meta-data bundle, also returns 0.
	 */
	public static int getId(Context context, String key) {
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return appInfo.metaData.getInt(key);
		} catch (Exception e) {

		}
		return 0;
	}

	/**
	 * Reads the file name, not the contents, of the first APK entry whose name starts with
	 * META-INF/cztchannel, then picks one '#' field from it.
	 */
	private static String getParamFromApk(Context context, int index) {
		ApplicationInfo appinfo = context.getApplicationInfo();
		String sourceDir = appinfo.sourceDir;
		// 注意这里：默认放在meta-inf／里， 所以需要再拼接一下路径
		String key = "META-INF/" + CHANNEL_KEY;
		String ret = "";
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(sourceDir);
			System.out.println(zipfile.getName());
			Enumeration<?> entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				String entryName = entry.getName();

				if (entryName.startsWith(key)) {
					ret = entryName;
					System.out.println(ret);
					break;
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Needs at least four fields: an entry named META-INF/cztchannel#a#b#c gives a, b and c
		// for index 1, 2 and 3. With no entry, ret is empty, the split has one element and "" is
		// returned.
		String[] split = ret.split("#");
		String channel = "";
		if (split != null && split.length >= 4) {
		    channel = split[index];
                }
		return channel;
	}
}
