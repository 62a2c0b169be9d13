/*
 * Helpers shared across the SDK. They cover toasts and the request encoding: map to JSON, then
 * CyptoUtils ciphertext, then URL encoding, with its reverse for replies. They also cover account
 * and password format rules, an int store in the "sdk_data" preferences, file MD5 and binding an
 * account to the push service.
 */
package com.telmerel.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;

import org.json.JSONObject;

public class Utils {

	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 解密服务器返回的数据
	 *
	 * @return JSON文本；为空或无法解密时为null
	 */
	public static String decode(Context context, String text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		return CyptoUtils.decrypt(text);
	}

	/**
	 * 悬浮窗权限是否打开
	 */
	public static boolean isOpen(Context context) {
		return Settings.canDrawOverlays(context);
	}

	/**
	 * 请求参数转为JSON并加密，URL编码后可放在请求体或页面地址里
	 */
	public static String getData(Map<String, Object> map) {
		try {
			// URL encoding keeps Base64's '+', '/' and '=' intact through form decoding. If
			// encryption returns null, encode throws and the result is "".
			return URLEncoder.encode(CyptoUtils.encrypt(new JSONObject(map).toString()), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 账号：6-20位字母、数字或下划线
	 */
	public static boolean CheckAccount(String account) {
		// For example "player05" passes, while "a!" fails on both its characters and its length.
		return account.matches("[A-Za-z0-9_]{6,20}");
	}

	/**
	 * 密码：6-16位字母或数字
	 */
	public static boolean CheckPwd(String pwd) {
		// For example "abc123" passes and "x" is too short; underscores are allowed in accounts
		// but not in passwords.
		return pwd.matches("[A-Za-z0-9]{6,16}");
	}

	public static int getData(Context context, String key) {
		// A key that was never stored reads as 0.
		return context.getSharedPreferences("sdk_data", Context.MODE_PRIVATE).getInt(key, 0);
	}

	public static void putData(Context context, String key, int value) {
		SharedPreferences.Editor editor = context.getSharedPreferences("sdk_data",
				Context.MODE_PRIVATE).edit();
		editor.putInt(key, value);
		// commit writes synchronously, so a getData call right after this sees the new value.
		editor.commit();
	}

	/**
	 * 文件的MD5，用来校验下载的更新包
	 */
	public static String getMD5(File file) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			FileInputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					md5.update(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : md5.digest()) {
				// %02x zero-pads and prints negative bytes as unsigned, so the 16 digest bytes
				// give 32 lowercase hex digits.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// An empty result can never equal a 32-digit checksum, so a failed read always
			// compares as a mismatch.
			return "";
		}
	}

	public static String encrypt(String text) {
		return CyptoUtils.encrypt(text);
	}

	/**
	 * 推送服务绑定账号
	 */
	public static void bindUsername(String account) {
		// Binding is asynchronous and its result is only logged, so the caller is never told
		// whether it worked.
		PushServiceFactory.getCloudPushService().bindAccount(account, new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				Log.i("bind account -> onSuccess");
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
				Log.i("bind account -> onFailed;errorCode -> " + errorCode);
			}
		});
	}
}
