/*
 * Renders a view into a bitmap without the view being on screen.
 */
package com.dorsaza.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 位图工具
 */
public class BitmapUtil {

	/**
	 * 把（未显示的）视图按其自身大小绘制成位图
	 */
	public static Bitmap convertViewToBitMap(View view) {
		// UNSPECIFIED lets the view take its natural size. Each side is raised to at least 1
		// because createBitmap rejects a zero size.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		int width = Math.max(view.getMeasuredWidth(), 1);
		int height = Math.max(view.getMeasuredHeight(), 1);
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
