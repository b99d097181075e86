/*
 * Draws an air-quality line chart on a canvas. onDraw sizes the plot from the view's width and
 * height and paints the background. drawAxis then lays down the baseline, a scaled colour legend
 * bitmap and the x and y labels. drawChart maps each value to a point, optionally fills the area
 * under the line, and draws segments, value labels and circle markers. displayMode steers both
 * passes: a positive value is a fixed number of slots spaced by xCount, while a negative value
 * plots every value. Setters for fill, colour, time and screen width must be called before drawing
 * to take effect.
 */
package com.dorsaza.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.help.DateHelp;

import java.util.ArrayList;
import java.util.List;

public class AQIChart extends ViewBase {

	/**
	 * Width in pixels of the legend bitmap; it is also part of the left margin before the first
	 * fixed-slot point.
	 */
	private int imageWidth = 20;
	private int imageHeight = 402;
	private float xStart, xEnd;
	private float yStart, yEnd;
	private int count;
	/**
	 * Number of x slots used for spacing in fixed-slot mode and for hour labels, kept apart from
	 * count, which is the data length.
	 */
	private int xCount;
	/**
	 * Only 1080 and 720 are matched exactly; any other width falls back to the smallest text sizes
	 * and a 40-pixel offset.
	 */
	private int screenWidth;
	private int fullColor;
	private boolean isFull = false;
	private float xPointTemp;
	private float xLineTemp;
	private String strAm = "";
	private String time;
	private float yTemp;
	private Paint linePaint;

	private float[] data_total;
	/**
	 * Negative values plot all data: -2 shows daily points with value text, other negatives show
	 * hourly offsets labelled -72 to 0. A positive value is the number of slots drawn.
	 */
	private int displayMode;

	private Paint paint = new Paint();
	/**
	 * Six bands from bottom to top, matching the six equal vertical divisions used for the y
	 * mapping.
	 */
	String[] yLabels = new String[] { "优", "良", "轻度", "中度", "重度", "严重" };

	public AQIChart(Context context, float[] data, int count, int displayMode) {
		super(context);
		data_total = new float[data.length];
		this.count = data.length;
		// The array passed in is kept by reference, so later changes by the caller show up on the
		// next draw.
		data_total = data;
		this.xCount = count;
		this.displayMode = displayMode;
		// These bounds are replaced from the view size in onDraw, so they only matter before the
		// first draw.
		this.xStart = 30;
		this.xEnd = 620;
		this.yStart = 402;
		this.yEnd = 0;
		xLineTemp = (xEnd - xStart) / (this.count);
		xPointTemp = (xEnd - xStart) / data.length;
	}

	public AQIChart(Context context, float[] data, int count, int displayMode,
			String strAm) {
		super(context);
		data_total = new float[data.length];
		this.count = data.length;
		data_total = data;
		this.xCount = count;
		this.displayMode = displayMode;
		this.xStart = 30;
		this.xEnd = 620;
		this.yStart = 402;
		this.yEnd = 0;
		xLineTemp = (xEnd - xStart) / (this.count);
		xPointTemp = (xEnd - xStart) / data.length;
		this.strAm = strAm;
	}

	public void setFullColor(int c) {
		this.fullColor = c;
	}

	public void setFull(boolean b) {
		this.isFull = b;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setW(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		// The bottom 40 pixels are reserved for the x labels; yStart is the baseline and y grows
		// downward, so 0 is the top.
		xStart = 40;
		xEnd = width - 20;
		yStart = height - 40;
		yEnd = 0;
		imageHeight = height - 40;
		// Modes -2 and -72 get a fully transparent fill; other modes get a light blue background.
		if (displayMode == -2 || displayMode == -72) {
			canvas.drawColor(Color.argb(0, 204, 204, 204));
		} else {
			canvas.drawColor(Color.rgb(240, 248, 255));
		}

		// The axis is drawn first so the legend and baseline sit under the line and markers.
		drawAxis(canvas);
		drawChart(canvas);
	}

	/**
	 * 绘制图形
	 */
	private void drawChart(final Canvas canvas) {
		float[][] points;
		if (displayMode < 0) {
			points = new float[data_total.length][2];
		} else {
			points = new float[displayMode][2];
		}
		/* 各个点的坐标 */

		float[] pts = null;
		if (displayMode < 0) {
			pts = new float[data_total.length * 4];
		} else {
			pts = new float[displayMode * 4];
		}
		/* 实际绘制的点 */
		float yTemp = (float) ((yStart) / 6.0);
		float xTemp = 0;
		if (displayMode < 0) {
			// Negative modes spread count points so the first and last sit at the ends; positive
			// modes give each of xCount slots an equal share.
			xTemp = (xEnd - 80) / (count - 1);
		} else {
			xTemp = (xEnd - (xStart + imageWidth)) / (xCount);
		}
		paint = new Paint();
		if (displayMode > 0) {
			// With more values than slots, only the first displayMode values are plotted.
			if (count > displayMode) {
				for (int i = 0; i < displayMode; i++) {
					points[i][0] = (xTemp * (i) + (xStart + imageWidth + 30));
					if (data_total[i] >= 0 && data_total[i] <= 200) {
						points[i][1] = (yStart - data_total[i]
								* (yTemp / (float) 50));
					} else if (data_total[i] > 200 && data_total[i] <= 300) {
						points[i][1] = (yStart - 200
								* (yTemp / (float) 50) - (data_total[i] - 200)
								* yTemp / 100);
					} else {
						points[i][1] = (yStart - 200
								* (yTemp / (float) 50) - 100 * yTemp
								/ 100 - (data_total[i] - 300) * yTemp / 200);
					}
				}
			} else {
				for (int i = 0; i < count; i++) {
					points[i][0] = (xTemp * (i) + (xStart + imageWidth + 30));
					if (data_total[i] >= 0 && data_total[i] <= 200) {
						points[i][1] = (yStart - data_total[i]
								* (yTemp / (float) 50));
					} else if (data_total[i] > 200 && data_total[i] <= 300) {
						points[i][1] = (yStart - 200
								* (yTemp / (float) 50) - (data_total[i] - 200)
								* yTemp / 100);
					} else {
						points[i][1] = (yStart - 200
								* (yTemp / (float) 50) - 100 * yTemp
								/ 100 - (data_total[i] - 300) * yTemp / 200);
					}
				}
			}
		} else {
			for (int i = 0; i < count; i++) {
				// The left offset matches where drawAxis places the legend bitmap for each screen
				// width.
				if (screenWidth == 1080) {
					points[i][0] = (xTemp * (i) + (imageWidth + 60));
				} else if (screenWidth == 720) {
					points[i][0] = (xTemp * (i) + (imageWidth + 50));
				} else {
					points[i][0] = (xTemp * (i) + (imageWidth + 40));
				}
				if (data_total[i] >= 0 && data_total[i] <= 200) {
					points[i][1] = (yStart - data_total[i]
							* (yTemp / (float) 50));
				} else if (data_total[i] > 200 && data_total[i] <= 300) {
					points[i][1] = (yStart - 200 * (yTemp / (float) 50)
							- (data_total[i] - 200) * yTemp / 100);
				} else {
					points[i][1] = (yStart - 200 * (yTemp / (float) 50)
							- 100 * yTemp / 100 - (data_total[i] - 300) * yTemp
							/ 200);
				}
			}
		}

		// With fewer values than slots, the remaining slots sit on the baseline. Markers, fill
		// vertices and line pairs skip baseline points, though the fill still closes at the last
		// slot's x.
		if (displayMode - count > 0) {
			for (int i = count; i < displayMode; i++) {
				points[i][0] = (xTemp * (i) + (xStart + imageWidth + 30));
				points[i][1] = (yStart);
			}
		}

		// 填充区域
		if (isFull) {
			setBlowLineColor(canvas, points);
		}
		paint.setColor(Color.RED);

		// pts collects one segment per neighbouring pair as x1, y1, x2, y2, so each inner point is
		// written twice; k is the write position.
		int k = 0;
		linePaint = new Paint();
		linePaint.setColor(Color.rgb(80, 172, 236));
		linePaint.setStrokeWidth(8f);
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		Paint textPaint;
		if (displayMode < 0) {
			for (int i = 0; i < data_total.length; i++) {
				textPaint = new Paint();
				textPaint.setColor(Color.BLACK);
				if (screenWidth == 1080) {
					textPaint.setTextSize(28);
				} else if (screenWidth == 720) {
					textPaint.setTextSize(24);
				} else {
					textPaint.setTextSize(20);
				}
				// Only mode -2 prints values above points.
				if (displayMode == -2)
					canvas.drawText(String.valueOf((int) data_total[i]), points[i][0] - 10,
							points[i][1] - 10, textPaint);
				if (i < data_total.length - 1) {
					pts[k++] = points[i][0];
					pts[k++] = points[i][1];
					pts[k++] = points[i + 1][0];
					pts[k++] = points[i + 1][1];
				}
			}
		} else {
			for (int i = 0; i < displayMode; i++) {
				if (points[i][1] != yStart)
					canvas.drawPoint(points[i][0], points[i][1], linePaint);
				textPaint = new Paint();
				textPaint.setColor(Color.BLACK);
				if (screenWidth == 1080) {
					textPaint.setTextSize(28);
				} else if (screenWidth == 720) {
					textPaint.setTextSize(24);
				} else {
					textPaint.setTextSize(20);
				}
				// Zero values get no label, while slots beyond the data print 0 at the baseline.
				if (i >= data_total.length || data_total[i] != 0.0f) {
					if (i < data_total.length)
						canvas.drawText(String.valueOf((int) data_total[i]), points[i][0] - 10,
								points[i][1] - 10, textPaint);
					else
						canvas.drawText("0", points[i][0] - 10,
								points[i][1] - 10, textPaint);
				}
				if (i < displayMode - 1) {
					pts[k++] = points[i][0];
					pts[k++] = points[i][1];
					pts[k++] = points[i + 1][0];
					pts[k++] = points[i + 1][1];
				}
			}
		}

		Paint circlePaint = new Paint();
		circlePaint.setColor(Color.WHITE);
		circlePaint.setStrokeWidth(1f);// 设置画笔粗细
		circlePaint.setAntiAlias(true);// 消除锯齿
		circlePaint.setStyle(Paint.Style.FILL);

		Paint circlePaint_Big = new Paint();
		circlePaint_Big.setColor(Color.rgb(80, 172, 236));
		circlePaint_Big.setStrokeWidth(1f);// 设置画笔粗细
		circlePaint_Big.setAntiAlias(true);// 消除锯齿
		circlePaint_Big.setStyle(Paint.Style.STROKE);

		if (displayMode < 0) {
			// The segment array is filtered before drawing so baseline points and unfilled
			// trailing zeros do not pull the line.
			float[] new_pts = getEffectivePoint(pts);
			canvas.drawLines(new_pts, linePaint);
			if (displayMode == -2) {
				for (int i = 0; i < data_total.length; i++) {
					// A blue ring of radius 7 is drawn first, then a white disc just inside it,
					// giving a hollow marker over the line.
					if (points[i][1] != yStart) {
						canvas.drawCircle(points[i][0], points[i][1], 7,
								circlePaint_Big);
						canvas.drawCircle(points[i][0], points[i][1], 6,
								circlePaint);
					}
				}
			}
		} else {
			float[] new_pts = getEffectivePoint(pts);
			canvas.drawLines(new_pts, linePaint);
			for (int i = 0; i < displayMode; i++) {
				if (points[i][1] != yStart) {
					canvas.drawCircle(points[i][0], points[i][1], 7,
							circlePaint_Big);
					canvas.drawCircle(points[i][0], points[i][1], 6.5f,
							circlePaint);
				}
			}
		}

	}

	/**
	 * Builds a closed polygon and fills it with fullColor. It starts one pixel above the baseline
	 * at the legend's right edge, rises to the first point's height, and runs along every
	 * non-baseline point. It then drops to the last point's x.
	 */
	private void setBlowLineColor(Canvas canvas, float[][] points) {

		float firstY = yStart - 1;// 曲线下，刚开始的纵坐标
		Path path = new Path();
		if (screenWidth == 1080) {
			path.moveTo(imageWidth + 60, firstY);
			path.lineTo(imageWidth + 60, points[0][1]);
		} else if (screenWidth == 720) {
			path.moveTo(imageWidth + 50, firstY);
			path.lineTo(imageWidth + 50, points[0][1]);
		} else {
			path.moveTo(imageWidth + 40, firstY);
			path.lineTo(imageWidth + 40, points[0][1]);
		}
		for (int i = 0; i < points.length; i++) {
			if (points[i][1] != yStart)
				path.lineTo(points[i][0], points[i][1]);
		}
		path.lineTo(points[points.length - 1][0], firstY);
		path.close();
		Paint fillPaint = new Paint();
		fillPaint.setColor(fullColor);
		canvas.drawPath(path, fillPaint);
	}

	/**
	 * Keeps only x,y pairs whose y is neither the baseline nor 0, so unfilled trailing slots and
	 * baseline points are dropped.
	 */
	private float[] getEffectivePoint(float[] pts) {
		List<Float> mList = new ArrayList<Float>();
		for (int i = 0; i < pts.length; i++) {
			if (i % 2 == 1) {
				if (pts[i] != yStart && pts[i] != 0) {
					mList.add(pts[i - 1]);
					mList.add(pts[i]);
				}
			}
		}
		// Dropping a leading baseline point leaves its neighbour twice at the start: with p0 on
		// the baseline, p0 p1 p1 p2 p2 p3 becomes p1 p1 p2 p2 p3. Matching first and second x
		// removes one copy, so segments pair up again as p1 p2, p2 p3.
		if (mList != null && mList.size() > 2) {
			if (Float.toString(mList.get(0)).equals(
					Float.toString(mList.get(2)))) {
				mList.remove(0);
				mList.remove(0);
			}

		}
		float[] new_pts = new float[mList.size()];
		for (int i = 0; i < mList.size(); i++) {
			new_pts[i] = mList.get(i);
		}
		return new_pts;
	}

	/**
	 * 绘制坐标轴
	 */
	private void drawAxis(Canvas canvas) {

		paint.setColor(Color.DKGRAY);
		paint.setStrokeWidth(2);
		// Baseline from x 50 to the right edge of the plot.
		canvas.drawLine(50, yStart, xEnd, yStart, paint);
		Bitmap b = null;
		if (displayMode > 0) {
			b = BitmapFactory.decodeResource(getResources(), R.drawable.index);
		} else {
			b = BitmapFactory
					.decodeResource(getResources(), R.drawable.index_new);
		}

		// The legend is stretched to imageWidth by the plot height so its colours line up with the
		// y bands.
		b = Bitmap.createScaledBitmap(b, imageWidth, imageHeight, true);

		paint.setColor(Color.BLACK);
		// The first x label starts at the same x as the first fixed-slot point.
		float xTemp = xStart + imageWidth + 30;
		// 绘制X轴
		Paint textPaint = new Paint();
		textPaint.setColor(Color.BLACK);
		if (screenWidth == 1080) {
			textPaint.setTextSize(22);
		} else if (screenWidth == 720) {
			textPaint.setTextSize(18);
		} else {
			textPaint.setTextSize(15);
		}
		if (displayMode < 0) {// 前x天
			if (displayMode == -2) {
				// setTime must be called before drawing in mode -2; only the part before "T" is
				// passed on as the base date.
				final String[] day = getNearly7Day(time.split("T")[0]);
				for (int i = 0; i < 7; i++) {
					canvas.drawText(day[i], xTemp - 40, height - 10, textPaint);
					xTemp += (xEnd - (xStart + imageWidth))
							/ ((double) xCount - 0.5);
				}
			} else {
				final String[] hour = get72X();
				for (int i = 0; i < 7; i++) {
					canvas.drawText(hour[i], xTemp, height - 10, textPaint);
					// Seven hour labels spread evenly over six gaps.
					xTemp += (xEnd - 50 - (xStart + imageWidth)) / 6.0f;
				}
			}
		} else {// 当天24小时
			// When strAm is "PM", the labels run from 12 to xCount + 11; otherwise they run from 0
			// to xCount - 1.
			if (strAm.equals("PM")) {
				for (int i = 12; i < xCount + 12; i++) {
					canvas.drawText(i + "", xTemp, height - 10, textPaint);
					xTemp += (xEnd - (xStart + imageWidth)) / xCount;
				}
			} else {
				for (int i = 0; i < xCount; i++) {
					canvas.drawText(i + "", xTemp, height - 10, textPaint);
					xTemp += (xEnd - (xStart + imageWidth)) / xCount;
				}
			}

		}

		// The first y label sits half a band above the baseline, and each next one a full band
		// (height / 6) higher.
		float yTemp = (float) (yStart - (height / 6.0 / 2.0));
		if (screenWidth == 1080) {
			paint.setTextSize(25);
			// The legend is drawn at x 60, 50 or 40, matching the point offsets used for negative
			// modes.
			canvas.drawBitmap(b, 60, 0, paint);
		} else if (screenWidth == 720) {
			paint.setTextSize(20);
			canvas.drawBitmap(b, 50, 0, paint);
		} else {
			canvas.drawBitmap(b, 40, 0, paint);
			paint.setTextSize(15);
		}
		for (int i = 0; i < yLabels.length; i++) {
			canvas.drawText(yLabels[i], 0, yTemp, paint);
			yTemp -= (height / 6.0);
		}
	}

	public class Point {
		public float xPoint;
		public float yPoint;
	}

	/**
	 * Fills the array backwards, so index 0 holds offset 6 and index 6 holds offset 0 from
	 * new_time.
	 */
	public String[] getNearly7Day(String new_time) {
		final String[] day = new String[7];
		for (int i = day.length - 1; i >= 0; i--) {
			day[6 - i] = DateHelp.getDateByDay(i, new_time);
		}
		return day;
	}

	/**
	 * Fixed hour-offset labels, 12 apart, for the seven x positions of the hourly negative mode.
	 */
	public String[] get72X() {
		return new String[] { "-72", "-60", "-48", "-36", "-24", "-12", "0" };
	}

	/**
	 * Same ordering as getNearly7Day, but no base date is passed to DateHelp.
	 */
	public String[] get7Day() {
		final String[] day = new String[7];
		for (int i = day.length - 1; i >= 0; i--) {
			day[6 - i] = DateHelp.getDateByDay(i);
		}
		return day;
	}

}
