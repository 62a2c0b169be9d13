/*
 * Stores login data. Credentials are encrypted with CyptoUtils and kept in the DataHelper
 * database, one row per account name with a millisecond timestamp. A single encrypted string goes
 * to the "data" key of the "info" preferences, which ParamUtil also writes to.
 */
package com.telmerel.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.telmerel.sdk.db.DataHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class SaveInfo {

	/**
	 * Updates the row if the name exists, otherwise inserts one, so each name keeps one row
	 * stamped with the save time in milliseconds.
	 */
	public static void saveData(Context context, String name, String psw) {
		psw = CyptoUtils.encrypt(psw);
		DataHelper dataHelper = new DataHelper(context);
		if (dataHelper.isExist(name)) {
			dataHelper.update(name, psw,new Date().getTime()+"");
		} else {
			dataHelper.insert(name, psw,new Date().getTime()+"");
		}
		dataHelper.close();
	}

	public static void saveInfo(Context context, String data) {
		data = CyptoUtils.encrypt(data);
		SharedPreferences sp = context.getSharedPreferences("info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("data", data);
		editor.commit();
	}
	
	/**
	 * Returns null when nothing is stored; any stored value, including an empty one, is passed to
	 * CyptoUtils.decrypt.
	 */
	public static String getInfo(Context context) {
		String info = null;
		SharedPreferences sp = context.getSharedPreferences("info", Context.MODE_PRIVATE);
		info = sp.getString("data", null);
		if (info == null || TextUtils.isEmpty(info)) {
			return info == null ? null:CyptoUtils.decrypt(info);
		}else {
			return CyptoUtils.decrypt(info);
		}
		
	}

	/**
	 * 登录框协议勾选的状态："open"或未设置时默认勾选
	 */
	public static String getStatus(Context context) {
		return context.getSharedPreferences("info", Context.MODE_PRIVATE).getString("status", null);
	}

	/**
	 * 加入本机保存的账号（"accounts"），供选择其他账号登录
	 */
	public static Map<String, Object> getAutoPswData(Context context, Map<String, Object> map) {
		// Adds to the caller's map, under "accounts", a list of the account column from every
		// database row, and returns that same map.
		ArrayList<String> accounts = new ArrayList<String>();
		DataHelper dataHelper = new DataHelper(context);
		for (Map<String, String> row : dataHelper.getAll()) {
			accounts.add(row.get("account"));
		}
		dataHelper.close();
		map.put("accounts", accounts);
		return map;
	}
}
