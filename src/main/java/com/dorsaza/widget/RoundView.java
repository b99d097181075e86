/*
 * Custom view that paints a filled circle in a settable color with centered white text. Each
 * setter stores its value and calls invalidate, so the next onDraw uses it.
 */
package com.dorsaza.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形标志：背景色为空气质量级别的颜色，中间显示AQI
 */
public class RoundView extends View {

	private String textString = "";
	private int roundview_bg_color = Color.LTGRAY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextString(String textString) {
		this.textString = textString;
		invalidate();
	}

	public void setRoundview_bg_color(int roundview_bg_color) {
		this.roundview_bg_color = roundview_bg_color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		paint.setColor(roundview_bg_color);
		// The radius is half the smaller side, so a 200×100 view gets a circle of radius 50 that
		// fits the height.
		canvas.drawCircle(cx, cy, Math.min(cx, cy), paint);
		if (textString != null) {
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.CENTER);
			// The text height is 80% of the radius, so it scales with the view.
			paint.setTextSize(Math.min(cx, cy) * 0.8f);
			// Ascent is negative, so moving the baseline by minus half of ascent plus descent
			// centers the glyphs vertically on cy.
			canvas.drawText(textString, cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}
}
