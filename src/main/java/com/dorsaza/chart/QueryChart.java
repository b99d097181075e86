/*
 * Draws an hourly air-quality line chart that compares two days, today's values and yesterday's
 * values, with each array index standing for one hour slot on a 24-slot x axis. onDraw first fixes
 * the plot frame (xStart, yStart, xEnd, imageHeight) from the view size. drawXY then paints the
 * axis line, the scaled background strip and both label sets, and the two series methods map
 * values to pixels with the same piecewise scale. Yesterday is drawn before today, so today's
 * line, value labels and dots sit on top. The linePaint and pointPaint fields are recreated inside
 * each series method.
 */
package com.dorsaza.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 按小时查询折线图
 */
public class QueryChart extends ViewBase {
	/**
	 * Pixels kept free above the plot; the value scale and the background strip both end at this
	 * y.
	 */
	private float paddingTop = 40;

	/*
	 * *********************坐标系取数据 yStart为y值的起点 xStart为x值的起点 xEnd为x值得终点
	 */
	private float xStart;
	private float yStart;
	private float xEnd;

	private float[] oldData;// 昨天的数据
	private int oldLen;
	private float[] newData;// 今天的数据
	private int newLen;

	private int imageWidth = 20;// 坐标系背景的宽度
	/**
	 * Set to yStart in onDraw, so the strip drawn by drawXY spans from paddingTop down to the x
	 * axis.
	 */
	private int imageHeight;
	private Context context;

	private Paint linePaint;
	private Paint pointPaint;

	String[] yLabels = { "优", "良", "轻度", "中度", "重度", "严重" };

	/**
	 * Keeps references to the caller's arrays, so changes made to them later show on the next
	 * redraw. Lengths are not clamped, and an index of 24 or more lands past xEnd.
	 */
	public QueryChart(Context context, float[] todayData, float[] yesterdayData) {
		super(context);
		this.context = context;
		newLen = todayData.length;
		newData = new float[newLen];
		newData = todayData;

		oldLen = yesterdayData.length;
		oldData = new float[oldLen];
		oldData = yesterdayData;
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The frame is recomputed on every draw, so a size change is picked up. yStart is the
		// pixel row of value 0, and the hour labels and legends hang in the 40dp below it.
		xStart = DensityUtil.dip2px(context, 50);
		yStart = height - DensityUtil.dip2px(context, 40);
		imageHeight = (int) yStart;
		
		xEnd = width - DensityUtil.dip2px(context, 20);
		drawXY(canvas);
		// Yesterday is drawn first so that today's series paints over it.
		drawOldChart(canvas);
		drawNewChart(canvas);
	}

	private void drawOldChart(Canvas canvas) {
		/*
		 * ********************* 获取坐标值
		 */
		int[] size = { oldLen, 2 };
		float[][] highPoints = new float[size[0]][size[1]];
		float[] pts = new float[oldLen * 4];
		// Height of one of six equal bands between the axis and paddingTop. The scale is
		// piecewise: from 0 to 200 each band holds 50 units, from 200 to 300 one band holds 100,
		// and above 300 a band holds 200, so 500 reaches the top. With y = 50 px, a value of 250
		// lands at yStart − 200 − 25 = yStart − 225.
		float y = (float) ((yStart - paddingTop) / 6.0);
		// Width of one hour slot: the space right of the background strip divided into 24.
		float x = (xEnd - (xStart + imageWidth)) / (24);
		int m = 0;
		for (int i = 0; i < oldLen; i++) {
			// Points start 10 px right of the strip, and index i maps to hour i.
			float temp = xStart + imageWidth + 10;
			highPoints[i][0] = temp + i * x;
			if (oldData[i] >= 0 && oldData[i] <= 200) {
				highPoints[i][1] = yStart - oldData[i] * (y / 50);
			} else if (oldData[i] > 200 && oldData[i] <= 300) {
				highPoints[i][1] = yStart - 200 * (y / 50)
						- (oldData[i] - 200) * y / 100;
			} else {
				// Any value outside 0–300, negative ones included, takes this branch. A value of
				// −100 gives yStart − 4y − y + 2y = yStart − 3y.
				highPoints[i][1] = yStart - 200 * (y / 50) - 100 * y / 100
						- (oldData[i] - 300) * y / 200;
			}
		}

		/********************
		 * 画 线 画 点
		 **********************/
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStrokeWidth(6);
		linePaint.setColor(Color.rgb(153, 213, 248));// 浅蓝色
		// 显示点
		pointPaint = new Paint();
		pointPaint.setColor(Color.rgb(153, 213, 248));// 浅蓝色
		pointPaint.setStrokeWidth(1);
		pointPaint.setAntiAlias(true);// 去除锯齿
		pointPaint.setStyle(Paint.Style.STROKE); // 空心

		for (int i = 0; i < oldLen; i++) {
			canvas.drawPoint(highPoints[i][0], highPoints[i][1], pointPaint);

			// 线
			if (i < oldLen - 1) {
				// Each segment is stored as x1,y1,x2,y2 for drawLines. The last point starts no
				// segment, so the final four slots of pts keep their initial 0.
				pts[m++] = highPoints[i][0];
				pts[m++] = highPoints[i][1];
				pts[m++] = highPoints[i + 1][0];
				pts[m++] = highPoints[i + 1][1];
			}

		}

		
			// getEffectivePoint returns the coordinates pair by pair and drops the first pair only
			// when the first two points share an x.
			float[] array = getEffectivePoint(pts);// 压缩点,连点成线
			canvas.drawLines(array, linePaint);
		

		/*********************** 打圆点 **************************/
		Paint pp = new Paint();
		pp.setColor(Color.WHITE);
		pp.setStrokeWidth(1);
		pp.setAntiAlias(true);// 去除锯齿
		pp.setStyle(Paint.Style.FILL); // 实心
		// Dots are drawn after the line: a 5 px outline in the series colour, then a 4.5 px white
		// fill that covers the line ends inside it.
		for (int i = 0; i < oldLen; i++) {
			canvas.drawCircle(highPoints[i][0], highPoints[i][1], 5, pointPaint);// 空心圆
			canvas.drawCircle(highPoints[i][0], highPoints[i][1], 4.5f, pp);// 实心圆
		}

		linePaint.setTextSize(DensityUtil.dip2px(context, 13));
		// Legend entry for yesterday: a line sample from 180dp to 220dp and its caption at 240dp,
		// below the hour labels.
		canvas.drawLine(DensityUtil.dip2px(context, 180), yStart
				+ DensityUtil.dip2px(context, 30), DensityUtil.dip2px(context,
				220), yStart + DensityUtil.dip2px(context, 30), linePaint);
		canvas.drawText("昨天数据", DensityUtil.dip2px(context, 240), yStart
				+ DensityUtil.dip2px(context, 35), linePaint);

	}

	private void drawNewChart(Canvas canvas) {
		/*
		 * ********************* 获取坐标值
		 */
		int[] size = { newLen, 2 };
		float[][] highPoints = new float[size[0]][size[1]];
		float[] pts = new float[newLen * 4];
		// Uses the same band height and slot width as drawOldChart, so both series share one
		// coordinate system.
		float y = (float) ((yStart - paddingTop) / 6.0);
		float x = (xEnd - (xStart + imageWidth)) / (24);
		int m = 0;
		for (int i = 0; i < newLen; i++) {
			float temp = xStart + imageWidth + 10;
			highPoints[i][0] = temp + i * x;
			if (newData[i] >= 0 && newData[i] <= 200) {
				highPoints[i][1] = yStart - newData[i] * (y / 50);
			} else if (newData[i] > 200 && newData[i] <= 300) {
				highPoints[i][1] = yStart - 200 * (y / 50)
						- (newData[i] - 200) * y / 100;

			} else {
				highPoints[i][1] = yStart - 200 * (y / 50) - 100 * y / 100
						- (newData[i] - 300) * y / 200;
			}
		}

		/********************
		 * 画 线 画 点
		 **********************/
		linePaint = new Paint();
		linePaint.setStrokeWidth(6);
		linePaint.setAntiAlias(true);
		linePaint.setColor(Color.rgb(5, 13, 121));// 深蓝色
		// 显示点,只显示空心圆,内部为白色
		pointPaint = new Paint();
		pointPaint.setColor(Color.rgb(5, 13, 121));// 深蓝色
		pointPaint.setStrokeWidth(1);
		pointPaint.setAntiAlias(true);// 去除锯齿
		pointPaint.setStyle(Paint.Style.STROKE); // 空心

		float[] array = null;
		Paint txtPaint = new Paint();
		txtPaint.setColor(Color.BLACK);
		for (int i = 0; i < newLen; i++) {
			if (i < newLen - 1) {
				pts[m++] = highPoints[i][0];
				pts[m++] = highPoints[i][1];
				pts[m++] = highPoints[i + 1][0];
				pts[m++] = highPoints[i + 1][1];
			}
			txtPaint.setColor(Color.BLACK);
			txtPaint.setTextSize(DensityUtil.dip2px(context, 9));
			// The label is the value truncated to an int, placed 10 px left of and above its
			// point. It is drawn before the line, so the line paints over any overlap.
			canvas.drawText((int) (newData[i]) + "",
					highPoints[i][0] - 10,
					highPoints[i][1] - 10, txtPaint);
		}
		
			array = getEffectivePoint(pts);// 压缩点,连点成线
			canvas.drawLines(array, linePaint);

		/*********************** 打圆点 **************************/
		Paint pp = new Paint();
		pp.setColor(Color.WHITE);
		pp.setStrokeWidth(1);
		pp.setAntiAlias(true);// 去除锯齿
		pp.setStyle(Paint.Style.FILL); // 实心
		for (int i = 0; i < newLen; i++) {
			canvas.drawCircle(highPoints[i][0], highPoints[i][1], 5, pointPaint);// 空心圆
			canvas.drawCircle(highPoints[i][0], highPoints[i][1], 4.5f, pp);// 实心圆
		}
		linePaint.setTextSize(DensityUtil.dip2px(context, 13));
		// Today's legend sits left of yesterday's: a sample from 40dp to 80dp with its caption at
		// 100dp.
		canvas.drawLine(DensityUtil.dip2px(context, 40), yStart
				+ DensityUtil.dip2px(context, 30), DensityUtil.dip2px(context,
				80), yStart + DensityUtil.dip2px(context, 30), linePaint);
		canvas.drawText("今天数据", DensityUtil.dip2px(context, 100), yStart
				+ DensityUtil.dip2px(context, 35), linePaint);

	}

	/**
	 * Draws the x axis line, the value-band background strip and both label sets. It reads yStart,
	 * xEnd, xStart and imageHeight, so it depends on onDraw setting them first.
	 */
	private void drawXY(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(Color.DKGRAY);
		paint.setStrokeWidth(2);
		canvas.drawLine(DensityUtil.dip2px(context, 40), yStart, xEnd, yStart,
				paint);

		// The strip image is decoded and scaled on every draw to imageWidth by the plot height,
		// then placed at 40dp, from paddingTop down to the axis.
		Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.index);
		b = Bitmap.createScaledBitmap(b, imageWidth, (int) (imageHeight - paddingTop),
				true);
		paint.setColor(Color.BLACK);
		canvas.drawBitmap(b, DensityUtil.dip2px(context, 40), paddingTop, paint);
		paint.setTextSize(DensityUtil.dip2px(context, 13));
		float xTemp = xStart+DensityUtil.dip2px(context, 10);
		// Twelve labels, 0 to 22, each step covering two hour slots: (xEnd − (xStart +
		// imageWidth)) / 12.
		for (int i = 0; i < 24; i += 2) {
			canvas.drawText(i + "", xTemp, yStart
					+ DensityUtil.dip2px(context, 15), paint);
			xTemp += (xEnd - (xStart + imageWidth)) / (12);

		}
		
		// imageHeight equals yStart, so this step is the same band height the series use. Starting
		// half a band up puts each level name at the middle of its band, from 优 at the bottom to
		// 严重 at the top.
		float y = (float) (yStart - (imageHeight - paddingTop) / 6.0 / 2.0);
		paint.setTextSize(DensityUtil.dip2px(context, 13));
		for (int i = 0; i < yLabels.length; i++) {
			canvas.drawText(yLabels[i], DensityUtil.dip2px(context, 10), y, paint);
			y = (float) (y - (imageHeight - paddingTop) / 6.0);
		}
		
	}

	/**
	 * Copies the values into a new array through a list of x,y pairs; an odd trailing value would
	 * be left out. If the first two pairs have the same x, compared through their Float.toString
	 * text, the first pair is removed. An input of two values or fewer is copied unchanged.
	 */
	private float[] getEffectivePoint(float[] points) {
		List<Float> list = new ArrayList<Float>();
		for (int i = 0; i < points.length; i++) {
			if (i % 2 == 1) {
				list.add(points[i - 1]);
				list.add(points[i]);
			}
		}

		if (list != null && list.size() > 2) {
			if (Float.toString(list.get(0)).equals(Float.toString(list.get(2)))) {
				list.remove(0);
				list.remove(0);
			}
		}
		points = new float[list.size()];
		for (int i = 0; i < list.size(); i++) {
			points[i] = list.get(i);
		}
		return points;
	}
}
