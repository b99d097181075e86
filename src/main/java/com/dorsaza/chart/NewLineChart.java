/*
 * Draws a smoothed curve of integer index values over a filled area, with a vertical scale image
 * and six category labels on the left and seven hour labels along the bottom. onDraw first
 * recomputes the layout fields from the width and height inherited from ViewBase, because both
 * drawChart and drawAxis read them. drawChart maps each value onto six equal-height bands that
 * cover unequal value ranges. drawAxis then draws the baseline, the scaled image and the labels on
 * top of the chart.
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
import com.dorsaza.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class NewLineChart extends ViewBase {
	private Context context;
	private Paint paint;
	private float xStart;
	private float xEnd;
	private float yStart;
	private int imageHeight;
	private int imageWidth;
	private  Paint linePaint;
	
	private int[] map;
	private int mode;
	private int count;
	private boolean isFull = false;
	private int fullColor;
	public NewLineChart(Context context,int[] map,int mode) {
		super(context);
		this.context = context;
		this.map = map;
		paint = new Paint();
		this.mode=mode;
	}

	public void setFullColor(int fullColor) {
		this.fullColor = fullColor;
	}

	public void setFull(boolean isFull) {
		this.isFull = isFull;
	}
	
	public void setTime(String startTime){
		
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// All sizes are converted from dp to pixels. xStart is never assigned in this class, so it
		// stays 0.
		xEnd = width-DensityUtil.dip2px(context, 10);
		yStart = height-DensityUtil.dip2px(context, 20);
		imageWidth = DensityUtil.dip2px(context, 10);
		imageHeight = (int) (yStart- DensityUtil.dip2px(context, 10));
		super.onDraw(canvas);
		// Modes -2 and -72 get a fill with alpha 0, which leaves the view transparent; every other
		// mode gets a light blue background.
		if(mode==-2||mode==-72){
			canvas.drawColor(Color.argb(0, 204, 204, 204));
		}else{
			canvas.drawColor(Color.rgb(240, 248, 255));
		}
		
		drawChart(canvas);
		drawAxis(canvas);
		
	}

	private void drawChart(Canvas canvas) {
		
		paint=new Paint();
		Paint pointPaint1 = new Paint();
		pointPaint1.setColor(Color.WHITE);
		pointPaint1.setStrokeWidth(1);
		pointPaint1.setAntiAlias(true);
		pointPaint1.setStyle(Paint.Style.FILL);

		Paint pointPaint = new Paint();
		pointPaint.setColor(Color.rgb(80, 172, 236));
		pointPaint.setStrokeWidth(1);
		pointPaint.setAntiAlias(true);
		pointPaint.setStyle(Paint.Style.FILL);

		linePaint = new Paint();
		linePaint.setColor(Color.rgb(80, 172, 236));
		linePaint.setStrokeWidth(DensityUtil.dip2px(context, 4));
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);

		Path path = new Path();
		Path curvePath = new Path();
		
			int oneImageHeight = imageHeight / 6;
			float fx, fy;

			float tmpfx = 0, tmpfy = 0;
			for (int k = 0; k < map.length; k++) {
				// With imageHeight 600 the band is 100: a value of 100 maps to 200 px, 250 maps to
				// 400 + 50 = 450, and 400 maps to 500 + 50 = 550.
				if (map[k] >= 0 && map[k] <= 200) {//6个区域，分别按照0-200 200-300 300-500划分
					fy = (float) (oneImageHeight / 50.0 * map[k]);
				} else if (map[k] > 200 && map[k] <= 300) {
					fy = (float) ( oneImageHeight * 4 + (map[k]-200.0) * oneImageHeight / 100.0);
				} else {
					
					if(map[k]>500){
						// The clamp is written back into the array handed to the constructor, so
						// anything above 500 maps to the top of the scale.
						map[k]=500;
					}
					fy = (float) (oneImageHeight * 5 + (map[k] -300.0)* oneImageHeight / 200.0);
				}
				
				fy = yStart - fy;
				// Points start at 40 dp and are spaced evenly at (xEnd - 45 dp) divided by the
				// number of values.
				fx = DensityUtil.dip2px(context, 40) +((xEnd - DensityUtil.dip2px(context, 45))/ map.length)* k;
				// The fill outline starts and ends one pixel above the baseline, under the first
				// and last points, so closing the path encloses the area beneath the curve.
				float y = yStart - 1;
				if (k == 0) {
					path.moveTo(fx, y);
					curvePath.moveTo(fx, fy);
				}
				path.lineTo(fx, fy);
				if (k == map.length - 1) {
					path.lineTo(fx, y);
				}
				
				if(k!=0){//当前点和之前点形成圆弧
					// tmpfx and tmpfy hold the previous point, which is both where the pen is and
					// the control point.
					curvePath.quadTo(tmpfx, tmpfy, fx, fy);
				}

				tmpfy = fy;
				tmpfx = fx;
			}
			
			path.close();//关闭封闭的 path（形成封闭区域）
				
				Paint fillPaint = new Paint();
				// fullColor defaults to 0, which is fully transparent, until setFullColor is
				// called.
				fillPaint.setColor(fullColor);
				canvas.drawPath(path, fillPaint);

		
		
		// The stroke is drawn after the fill so the curve stays on top.
		canvas.drawPath(curvePath, linePaint);
	}
	
	
	private void setBlowLineColor(Canvas canvas,float[][] num,int k,float tempX){
		float y = yStart-1;
		Path path = new Path();
		path.moveTo(num[0][0], y);
		path.lineTo(num[0][0], num[0][1]);
		for (int i = 0; i < num.length; i++) {
			if(num[i][1]!=yStart){
				path.lineTo(num[i][0], num[i][1]);
			}
			
		}
		path.lineTo(num[num.length-1][0], y);
		path.close();
	
			Paint fillPaint = new Paint();
			fillPaint.setColor(fullColor);
			canvas.drawPath(path, fillPaint);
	}
	private float[] getEffectivePoint(float[] a){
		List<Float> list = new ArrayList<Float>();
		for (int i = 0; i < a.length; i++) {
			if(i%2==1&&a[i]!=yStart&&a[i]!=0){
				list.add(a[i-1]);
				list.add(a[i]);
			}
		}
		
		if(list!=null&&list.size()>2){
			if(Float.toString(list.get(0)).equals(Float.toString(list.get(2)))){
				list.remove(0);
				list.remove(0);
			}
		}
		float[] b = new float[list.size()];
		for (int j = 0; j < list.size(); j++) {
			b[j] = list.get(j);
		}
		return b;
	}

	private void drawAxis(Canvas canvas) {
		// This reuses the Paint that drawChart just created.
		paint.setColor(Color.DKGRAY);	
		paint.setStrokeWidth(2);
		canvas.drawLine(DensityUtil.dip2px(context, 35), yStart, xEnd, yStart, paint);
		
		Bitmap image;
		if(mode>0){
			image =BitmapFactory.decodeResource(getResources(),R.drawable.index);	
		}else{
			image =BitmapFactory.decodeResource(getResources(),R.drawable.index_new);
		}
		
		// The scale image is stretched to 10 dp wide and to the full height of the six bands.
		image = Bitmap.createScaledBitmap(image, imageWidth, imageHeight, true);
		
		paint.setColor(Color.BLACK);
		float x = this.xStart + imageWidth
				+ DensityUtil.dip2px(context, 15);
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		p.setTextSize(DensityUtil.sp2px(context, 13));
		String[] str = get72X();
		for (int i = 0; i < 7; i++) {
			canvas.drawText(str[i], x,yStart + DensityUtil.dip2px(context, 15), p);
			// Each step is a sixth of the remaining width, so the seven labels span six equal
			// intervals.
			x = x + (xEnd - DensityUtil.dip2px(context, 35) - (this.xStart + imageWidth)) / 6f;	
		}
		// The first baseline sits at the middle of the bottom band, shifted by half the text size
		// to center the text. Each label then moves up one band, so the first entry of yLabels is
		// the bottom one.
		float y = (float) (imageHeight-(imageHeight/6.0/2.0)+DensityUtil.sp2px(context, 13)/2.0);
		// The top of the image is set to yStart - imageHeight, so its bottom edge rests on the
		// baseline.
		canvas.drawBitmap(image, DensityUtil.dip2px(context, 30), yStart-imageHeight, paint);//绘图
		paint.setTextSize(DensityUtil.sp2px(context, 13));
		for (int i = 0; i < yLabels.length; i++) {
			canvas.drawText(yLabels[i], 0,
					y, paint);
			y = (float) (y - imageHeight/6.0);
		}
	}

	String[] yLabels = new String[] { "优","良","轻度","中度","重度","严重" };//定义了y轴坐标刻度信息

	public String[] get72X() {
		String[] str = new String[] { "-72", "-60", "-48", "-36",
				"-24", "-12", "0" };
		return str;
	}

}
