/*
 * Converts dp to pixels.
 */
package com.telmerel.sdk.utils;

import android.content.Context;

public class UIUtils {
	/**
	 * dp转为px
	 */
	public static int dip2px(Context context, float dp) {
		// Adds 0.5 before truncating so the result rounds: 3dp at density 1.5 gives 4.5 + 0.5,
		// which is 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
