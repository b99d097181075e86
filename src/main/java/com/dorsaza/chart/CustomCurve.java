/*
 * Draws the values passed to setResult as a red polyline on a SurfaceView. Horizontal drags scroll
 * the line, and a listener is told when scrolling reaches the last value. The constructor installs
 * a touch listener and a surface callback. surfaceCreated then builds the MyDraw instance, which
 * owns the scroll origin and does all painting. Until that happens mMyDraw is null, so touches and
 * setResult skip drawing. Every repaint locks the holder's canvas, paints the background, border,
 * segments and dots, and then posts the canvas.
 */
package com.dorsaza.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class CustomCurve {
	float[] result;
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	Context context;
	MySurfaceCallback mMySurfaceCallback;

	public CustomCurve(Context context, SurfaceView surfaceView) {
		this.context = context;
		this.surfaceView = surfaceView;

		surfaceView.setOnTouchListener(new View.OnTouchListener() {
			float x_start;
			float x_changed;
			int state = 0; // 只有按下状态才触发onFliing

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					state = 1;
					x_start = event.getX();
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					state = 0;
					x_start = 0;
				}
				if ((event.getAction() == MotionEvent.ACTION_MOVE) && (state == 1) && (mMySurfaceCallback != null)
						&& (mMySurfaceCallback.mMyDraw != null)) {

					float xEnd = event.getX();
					// Dragging 13 px gives x_changed 10, which passes the 5 px threshold, so the
					// origin shifts by 10.
					x_changed = (float) ((xEnd - x_start) / 1.3); // 改变量除以1.3相当于减速

					if (Math.abs(x_changed) > 5) {
						Log.i("PDWY", "移动了 " + x_changed);
						mMySurfaceCallback.mMyDraw.onFliing(x_changed);
						// x_start moves only after a scroll is applied, so several small moves add
						// up until together they exceed 5 px.
						x_start = xEnd;
					}
				}
				return true;
			}

		});
		// 获得接口对象
		surfaceHolder = surfaceView.getHolder();
		mMySurfaceCallback = new MySurfaceCallback();

		// 让当前类能处理SurfaceView不同状态的回调
		surfaceHolder.addCallback(mMySurfaceCallback);

	}

	/**
	 * 外界设置结果数据
	 */
	public void setResult(float[] result) {
		this.result = result;
		// Before the surface exists only the data is stored; surfaceCreated draws it later.
		if ((mMySurfaceCallback != null) && (mMySurfaceCallback.mMyDraw != null)) {
			mMySurfaceCallback.mMyDraw.draw();
		}
	}
	
	private void raiseScrollToEnd()
	{
		if(mScrollToEndListener != null)
		{
			mScrollToEndListener.onScrollToEnd();
		}
	}
	
	ScrollToEndListener mScrollToEndListener;
	
	public void setScrollToEndListener(ScrollToEndListener scrollToEndListener)
	{
		mScrollToEndListener = scrollToEndListener;
	}
	
	public static interface ScrollToEndListener
	{
		void onScrollToEnd();
	}
	
	class MySurfaceCallback implements SurfaceHolder.Callback {

		MyDraw mMyDraw;

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			mMyDraw = new MyDraw();
			mMyDraw.draw();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			mMyDraw.onSurfaceChanged();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}

	}

	class MyDraw {

		final int preInit_x = 50;
		final int preInit_y = 550; // 由于y轴是反向的，但我们实际显示是按正常方向来考虑的，所以显示500的高度位置预初始化因减去50
		
		int unit_x = 80; // (绝对值)
		int unit_y = 10;
		final int MAX_Fliing_X = unit_x * 20; // 最大滑动像素值
		final int max_unit = 6;

		Paint paint = new Paint();

		/**
		 * Screen position of the first value; onFliing changes only its x, and every point is
		 * placed relative to it.
		 */
		Point origin = new Point(preInit_x, preInit_y); // 新原点
		Canvas canvas;

		public MyDraw() {
		}

		/**
		 * 主动滑动
		 */
		public void onFliing(float x_changed) {
			float newX = origin.x + x_changed;
			// Clamping to preInit_x keeps the first point from moving right of where it started.
			newX = newX > preInit_x ? preInit_x : newX;
			boolean isToEnd = false;
			// With 30 values and a width of 1080, minNewX is -(2400 - 1080) = -1320, which puts
			// the last point at -1320 + 29 * 80 = 1000.
			int minNewX = -(result.length * unit_x - surfaceView.getWidth());
			if(newX < minNewX)
			{
				newX = minNewX;
				isToEnd = true;
			}
			
				// 不跟大于初始原点
				int x = (int) newX;
				// The value is truncated to whole pixels, and the redraw and end notification
				// happen only when the origin really moves, so further drags while already at the
				// end raise nothing.
				if (x != origin.x) {
					origin = new Point(x, origin.y);
					draw();

					if (isToEnd) {
						raiseScrollToEnd();
					}
				}
		}

		public void onSurfaceChanged() {
		}

		public void draw() {
			// Each lockCanvas is paired with unlockCanvasAndPost so the frame is shown and the
			// surface is released.
			canvas = surfaceHolder.lockCanvas();
			onDdraw(canvas);
			surfaceHolder.unlockCanvasAndPost(canvas);
		}

		public void onDdraw(Canvas canvas) {
			Log.i("PDWY", String.format("新原点位置 :(%s, %s)", origin.x, origin.y));
			final int height = canvas.getHeight();
			final int width = canvas.getWidth();

			canvas.drawColor(Color.BLACK);

			// 画框
			{
				paint.setColor(Color.RED);
				paint.setStrokeWidth(2);
				paint.setStyle(Paint.Style.STROKE);
				Rect r = new Rect(2, 2, width - 2, height - 2);
				canvas.drawRect(r, paint);
				paint.reset();
			}
			// 画线
			{
				paint.setColor(Color.RED);
				paint.setStrokeWidth(5);

				float[] line_xys = evalPosition(result, unit_x, unit_y, origin);
				// Each point is stored twice, so skipping the first two floats leaves groups of
				// four that join consecutive points. With 3 values, 12 floats, offset 2 and count
				// 10, drawLines draws 2 segments.
				canvas.drawLines(line_xys, 2, line_xys.length - 2, paint);

				paint.reset();
				paint.setColor(Color.parseColor("#dcdcdc"));
				drawEndPoint(line_xys, 2, line_xys.length - 2, paint, canvas);
			}

		}

		/**
		 * 绘制线段末端的点
		 */
		private void drawEndPoint(float[] line_xys, int offset, int count, Paint paint, Canvas canvas) {
			// count is used as an end index, so i steps over x0, x1, x1, x2 and so on, and every
			// value gets a circle of radius 8.
			for (int i = offset; i < count; i += 2) {
				float x = line_xys[i];
				float y = line_xys[i + 1];
				canvas.drawCircle(x, y, 8f, paint);
			}
		}

		/**
		 * 计算用来显示的点坐标
		 */
		private float[] evalPosition(float[] values, int unit_widht, int unit_height, Point origin) {
			float[] val = null;
			if (null == values) {
				val = new float[] {};
			} else {
				val = new float[values.length * 4];
				for (int i = 0; i < values.length; i++) {

					// For example, a value of 20 with unit 10 lands at 550 - 200 = 350.
					float y = origin.y - values[i] * unit_height; // 由于y轴是反向的，但我们实际显示是按正常方向来考虑的，所以y要减去
					float x = origin.x + unit_widht * i;

					val[i * 4 + 0] = x;
					val[i * 4 + 1] = y;

					val[i * 4 + 2] = x;
					val[i * 4 + 3] = y;
				}

			}

			return val;
		}

	}
}
