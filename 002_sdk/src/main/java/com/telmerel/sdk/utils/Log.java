/*
 * Debug-gated wrappers around android.util.Log. Every method returns at once when isDebug is
 * false. The i methods use a fixed or given tag. The w, e, v and d methods tag each line with the
 * caller's file name and append the caller's frame.
 */
package com.telmerel.sdk.utils;

public class Log {
	
	private final static String TAG = "19YOU";
	
	/**
	 * Public and mutable, and true by default, so logging stays on unless other code clears it.
	 */
	public static boolean isDebug = true;

	public final static void i(final String msg) {
		if (!isDebug) return;
		
		android.util.Log.i(TAG, msg);
	}

	/**
	 * This parameter shadows the field, so the caller's tag is the one used.
	 */
	public final static void i(final String TAG, final String msg) {
		if (!isDebug) return;
		
		android.util.Log.i(TAG, msg);
	}

	public final static void w(final String msg) {
		if (!isDebug) return;
		
		// 得到调用函数
		StackTraceElement[] trace = new Throwable().getStackTrace();
		if (trace !=null && trace.length > 1) {
			android.util.Log.w(trace[1].getFileName(), msg +" on " + trace[1].toString());
		} else {
			android.util.Log.w(TAG, msg);
		}
	}

	public final static void e(final String msg) {
		if (!isDebug) return;

		// 得到调用函数
		StackTraceElement[] trace = new Throwable().getStackTrace();
		if (trace !=null && trace.length > 1) {
			android.util.Log.e(trace[1].getFileName(), msg +" on " + trace[1].toString());
		} else {
			android.util.Log.e(TAG, msg);
		}
	}

	public final static void v(final String msg) {
		if (!isDebug) return;

		// 得到调用函数
		StackTraceElement[] trace = new Throwable().getStackTrace();
		if (trace !=null && trace.length > 1) {
			android.util.Log.v(trace[1].getFileName(), msg +" on " + trace[1].toString());
		} else {
			android.util.Log.v(TAG, msg);
		}
	}

	public final static void d(final String msg) {
		if (!isDebug) return;

		// 得到调用函数
		StackTraceElement[] trace = new Throwable().getStackTrace();
		if (trace !=null && trace.length > 1) {
			android.util.Log.d(trace[1].getFileName(), msg +" on " + trace[1].toString());
		} else {
			android.util.Log.d(TAG, msg);
		}
	}
}
