/*
 * Stand-in for xUtils 2's BitmapCommonUtils (not served by any registry).
 */
package com.lidroid.xutils.bitmap;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

import java.io.File;

public class BitmapCommonUtils {

    /** The app's cache folder for images: {cacheDir}/{name}. */
    public static String getDiskCacheDir(Context context, String name) {
        // Always the internal cache folder. xUtils 2 prefers the external cache when storage is
        // mounted.
        return context.getCacheDir().getPath() + File.separator + name;
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
