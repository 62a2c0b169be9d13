/*
 * Stand-in for xUtils 2's BitmapDisplayConfig (not served by any registry).
 */
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

/**
 * Holds only three settings: bitmap config (ARGB_8888 unless set), max size and loading drawable.
 */
public class BitmapDisplayConfig {
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private Point bitmapMaxSize;
    private Drawable loadingDrawable;

    public void setBitmapConfig(Bitmap.Config bitmapConfig) {
        this.bitmapConfig = bitmapConfig;
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public void setBitmapMaxSize(Point bitmapMaxSize) {
        this.bitmapMaxSize = bitmapMaxSize;
    }

    public Point getBitmapMaxSize() {
        return bitmapMaxSize;
    }

    public void setLoadingDrawable(Drawable loadingDrawable) {
        this.loadingDrawable = loadingDrawable;
    }

    public Drawable getLoadingDrawable() {
        return loadingDrawable;
    }
}
