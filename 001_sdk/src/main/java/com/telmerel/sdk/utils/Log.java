/*
 * Wraps android.util.Log behind the isDebug switch, so every call does nothing while it is false.
 * i logs under the fixed TAG or a tag the caller gives. w, e, v and d tag the message with the
 * calling source file's name and append the caller's stack frame.
 */
package com.telmerel.sdk.utils;

/**
 * 自定义Log
 *
 */
public class Log {
	/**
	 * Public and mutable, so logging can be switched on at runtime.
	 */
	public static boolean isDebug = false; // 上线时true改为false
	private static final String TAG = "GAMESDK";

	public final static void i(String string) {
		if (!isDebug) {
			return;
		}
		android.util.Log.i(TAG, string);
	}

	public final static void i(String tag, String string) {
		if (!isDebug) {
			return;
		}
		android.util.Log.i(tag, string);
	}

	public final static void w(String string) {
		if (!isDebug) {
			return;
		}
		// Frame 0 is this method and frame 1 its caller. With fewer than two frames the message
		// falls back to TAG; otherwise a call from Foo.java logs under "Foo.java" with " on " and
		// the frame's text appended.
		StackTraceElement[] stes = (new Throwable()).getStackTrace();
		if (stes == null || stes.length <= 1) {
			android.util.Log.w(TAG, string);
			return;
		}
		android.util.Log.w(stes[1].getFileName(), string + " on "
				+ stes[1].toString());
	}

	public final static void e(String string) {
		if (!isDebug) {
			return;
		}
		StackTraceElement[] stes = (new Throwable()).getStackTrace();
		if (stes == null || stes.length <= 1) {
			android.util.Log.e(TAG, string);
			return;
		}
		android.util.Log.e(stes[1].getFileName(), string + " on "
				+ stes[1].toString());
	}

	public final static void v(String string) {
		if (!isDebug) {
			return;
		}
		StackTraceElement[] stes = (new Throwable()).getStackTrace();
		if (stes == null || stes.length <= 1) {
			android.util.Log.v(TAG, string);
			return;
		}
		android.util.Log.v(stes[1].getFileName(), string + " on "
				+ stes[1].toString());
	}

	public final static void d(String string) {
		if (!isDebug) {
			return;
		}
		StackTraceElement[] stes = (new Throwable()).getStackTrace();
		if (stes == null || stes.length <= 1) {
			android.util.Log.d(TAG, string);
			return;
		}
		android.util.Log.d(stes[1].getFileName(), string + " on "
				+ stes[1].toString());
	}
}
