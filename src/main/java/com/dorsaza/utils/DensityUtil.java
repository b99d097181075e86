/*
 * Converts dp and sp values to pixels using the display's density factors.
 */
package com.dorsaza.utils;

import android.content.Context;

/**
 * dp、sp与像素的换算
 */
public class DensityUtil {

	public static int dip2px(Context context, int dp) {
		// Adding 0.5 before truncating rounds half up for positive values: 10 dp at density 2.75
		// is 27.5, which gives 28.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, int sp) {
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}
}
