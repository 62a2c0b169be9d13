/*
 * Static helpers that show the permission dialog and ask for the phone state and storage
 * permissions.
 */
package com.telmerel.sdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.telmerel.sdk.widget.PermissionDialog;

/**
 * 权限
 */
public class Permission {
	/**
	 * 打开权限页面，选了不再提示（cb_select 为 false）后不再打开
	 */
	public static void openPer(Context context) {
		// The flag defaults to true, so the dialog keeps showing until cb_select in sdk_location
		// is saved as false.
		if (context.getSharedPreferences("sdk_location", Context.MODE_PRIVATE).getBoolean("cb_select", true)) {
			new PermissionDialog.Builder(context).create().show();
		}
	}

	/**
	 * 申请读取手机状态和存储权限
	 */
	public static void requestPermission(Context context) {
		((Activity) context).requestPermissions(new String[] { Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
	}
}
