/*
 * Looks up resource ids by name and type in the host app's own package at run time, so SDK code
 * needs no compiled R class. Each public method is a typed front for getResId.
 */
package com.telmerel.sdk.utils;

import android.content.Context;

/**
 * 按名称取资源id，SDK的资源随游戏包一起编译
 */
public class ResourceUtil {

	public static int getLayoutId(Context context, String name) {
		return getResId(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getResId(context, name, "id");
	}

	public static int getStyleId(Context context, String name) {
		return getResId(context, name, "style");
	}

	public static int getDrawableId(Context context, String name) {
		return getResId(context, name, "drawable");
	}

	public static int getStringId(Context context, String name) {
		return getResId(context, name, "string");
	}

	public static int getColorId(Context context, String name) {
		return getResId(context, name, "color");
	}

	public static int getArrayId(Context context, String name) {
		return getResId(context, name, "array");
	}

	private static int getResId(Context context, String name, String type) {
		// getIdentifier returns 0 when no resource of that name and type exists, so a misspelt
		// name shows up later as an invalid id rather than here.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
