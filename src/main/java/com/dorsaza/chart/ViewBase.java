/*
 * Base view for charts that stores its current size in width and height each time layout changes
 * it, so subclasses draw within those bounds.
 */
package com.dorsaza.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * 图表的基类：width、height为视图的大小，在onDraw之前得到
 */
public class ViewBase extends View {

	protected int width;
	protected int height;

	public ViewBase(Context context) {
		super(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Both stay 0 until the first size change.
		width = w;
		height = h;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
