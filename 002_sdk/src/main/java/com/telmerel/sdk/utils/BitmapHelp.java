/*
 * Lazily creates one xUtils BitmapUtils with an "images" disk cache and 20 loader threads. Three
 * display overloads load a URL into an ImageView using RGB_565 decoding, a screen-size bound and a
 * loading drawable. Exceptions raised while setting up a load are caught and printed. The callback
 * overloads also report them through onLoadFailed with a null drawable.
 */
package com.telmerel.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.SimpleBitmapLoadCallBack;

public class BitmapHelp {

	private BitmapHelp() {}

	private static BitmapUtils bitmapUtils;

	/**
	 * Built only on the first call, so the first context passed is the one kept, and later
	 * contexts are ignored.
	 */
	public static BitmapUtils getBitmapUtils(Context appContext) {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(appContext, getBitmapCacheDir(appContext));
			bitmapUtils.configThreadPoolSize(20);
		}
		return bitmapUtils;
	}
	/**
	 * Returns null when the cache directory lookup throws, and that null is passed on to the
	 * BitmapUtils constructor.
	 */
	public static String getBitmapCacheDir(Context context) {
		String cacheDir = null;
		try {
			cacheDir = BitmapCommonUtils.getDiskCacheDir(context, "images");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cacheDir;
	}

	public static void display(Context appContext, ImageView container, String url,int loadingDrawbleId, boolean isAnimation) {
		
		try {
			
			BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
			// RGB_565 takes 2 bytes per pixel instead of 4. The maximum size caps decoded bitmaps
			// at the screen size, which bounds memory per image.
			bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
			bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(appContext));
			bigPicDisplayConfig.setLoadingDrawable(appContext.getResources().getDrawable(loadingDrawbleId));
			
			// The callback forwards only non-null bitmaps to the default completion step, so a
			// null result leaves the loading drawable showing.
			BitmapHelp.getBitmapUtils(appContext).display(container, url,bigPicDisplayConfig, new SimpleBitmapLoadCallBack<ImageView>() {
				@Override
				public void onLoadCompleted(ImageView container, String url, Bitmap bitmap,
						BitmapDisplayConfig config, BitmapLoadFrom from) {
					if(bitmap!=null){
						super.onLoadCompleted(container, url, bitmap, config, from);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static <T extends ImageView> void display(Context appContext,
			T container, String url, int loadingDrawbleId,
			BitmapLoadCallBack<T> callBack) {

		try {

			BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
			bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
			bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils
					.getScreenSize(appContext));
			bigPicDisplayConfig.setLoadingDrawable(appContext.getResources()
					.getDrawable(loadingDrawbleId));

			BitmapHelp.getBitmapUtils(appContext).display(container, url,
					bigPicDisplayConfig, callBack);
		} catch (Exception e) {
			e.printStackTrace();
			// The caller learns of setup failures here, with a null drawable as the third
			// argument.
			callBack.onLoadFailed(container, url, null);
		}
	}

	public static <T extends ImageView> void display(Context appContext,
											    T container, String url, int loadingDrawbleId,
											    boolean isShowUrlPic, BitmapLoadCallBack<T> callBack) {

		try {
			// When the URL picture is not wanted, the loading drawable becomes the final image,
			// and no network load or callback happens.
			if (!isShowUrlPic) {
				container.setImageResource(loadingDrawbleId);
				return;
			}

			BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
			bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
			bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils
					.getScreenSize(appContext));
			bigPicDisplayConfig.setLoadingDrawable(appContext.getResources()
					.getDrawable(loadingDrawbleId));

			BitmapHelp.getBitmapUtils(appContext).display(container, url,
					bigPicDisplayConfig, callBack);
		} catch (Exception e) {
			e.printStackTrace();
			callBack.onLoadFailed(container, url, null);
		}
	}



}
