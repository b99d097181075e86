/*
 * Draws a fixed legend of seven colour swatches, each labelled with its air-quality category,
 * stacked from the bottom of the view upwards.
 */
package com.dorsaza.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.utils.DensityUtil;

public class SampleChart extends ViewBase {

	private final int[] colors = new int[] { R.color.good1, R.color.fine1,
			R.color.mild1, R.color.moderate1, R.color.severe1, R.color.serious1,
			R.color.none_black };
	private final String[] strs = new String[] { "优", "良", "轻度污染", "中度污染",
			"重度污染", "严重污染", "无数据" };
	private Paint paint;
	private int w;
	private Context context;

	public void setW(int w) {
		this.w = w;
	}

	public SampleChart(Context context) {
		super(context);
		this.context = context;
		paint = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Vertical step between rows; a height of 860 gives (860 - 160) / 7 - 10 = 90 pixels.
		temp = (height - 160) / 7 - 10;
		int tempY = height;
		// Runs from the last entry, so the no-data swatch sits lowest and the first category ends
		// up on top.
		for (int i = 6; i >= 0; i--) {
			Rect rect = new Rect(0, tempY - 120, 60, tempY - 80);
			paint.setColor(context.getResources().getColor(colors[i]));
			canvas.drawRect(rect, paint);

			paint.setColor(Color.BLACK);
			paint.setTextSize(DensityUtil.sp2px(context, 13));
			// The text baseline is 30 pixels above the swatch bottom, just right of its edge.
			canvas.drawText(strs[i], 65, tempY - 90, paint);
			tempY -= temp;
		}
	}

	private int temp;
}
