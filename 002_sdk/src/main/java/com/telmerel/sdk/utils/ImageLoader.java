/*
 * Only keeps the Context it was given.
 */
package com.telmerel.sdk.utils;

import android.content.Context;

/**
 * 图片加载，图标由 BitmapHelp 加载
 */
public class ImageLoader {
	private Context context;

	public ImageLoader(Context context) {
		this.context = context;
	}
}
