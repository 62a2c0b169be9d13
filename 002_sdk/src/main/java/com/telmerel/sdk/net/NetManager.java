/*
 * Sends one blocking form POST whose data field is the map, turned by Utils.getData into
 * encrypted, URL-encoded JSON. It reads the whole reply as UTF-8 text and returns it undecrypted,
 * so callers decode it themselves. A non-200 status or any exception gives null. The sdk.url
 * system property, when set, replaces UrlManager.URL.
 */
package com.telmerel.sdk.net;

import com.telmerel.sdk.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 网络请求：POST "data=" 加密数据到 UrlManager.URL（设置了系统属性 sdk.url 时发到它）
 */
public class NetManager {

	/**
	 * @return 服务器返回的文本，出错时为null
	 */
	public static String HttpPost(Map<String, Object> map) {
		HttpURLConnection conn = null;
		try {
			String url = System.getProperty("sdk.url", UrlManager.URL);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(("data=" + Utils.getData(map)).getBytes("UTF-8"));
			out.close();
			// A non-200 reply is dropped without reading its body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// conn stays null when opening the URL fails, so the check guards the disconnect.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
