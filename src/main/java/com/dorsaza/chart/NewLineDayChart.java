/*
 * Draws an air-quality line chart: each list in the map becomes a run of points placed one after
 * another along the x axis, with values turned into heights by a piecewise scale of six equal
 * bands. Data comes in through the constructor and the setters. Then onDraw fixes the plot bounds
 * from the view size, calls drawChart to plot points, labels, segments and ringed markers, and
 * calls drawAxis to draw the baseline, a scaled band image, x labels chosen by slotCount and
 * strAm, and one category label per band.
 */
package com.dorsaza.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.help.DateHelp;
import com.dorsaza.utils.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewLineDayChart extends ViewBase {
	private Context context;
	private int w;
	/**
	 * These bounds are recomputed from the view size on every draw; yStart is the pixel row for a
	 * value of 0.
	 */
	private float xStart, xEnd, yStart, yEnd, yTemp;
	private float paddingTop = 40;
	private int xCount; 
	private Paint paint;
	private Paint linePaint;
	private float[] data_total;
	private int count;
	private int imageWidth = 20;
	private int imageHeight = 402;
	/**
	 * Keys are read as 0 to size()-1, so the map must hold every key in that range, or map.get(k)
	 * returns null and the size() call throws.
	 */
	private Map<Integer, List<Integer>> map = new HashMap<Integer, List<Integer>>(); 
	private int slotCount;
	private int fullColor;
	private boolean isFull = false;
	private String time;
	private String strAm="";
	String[] yLabels = new String[] {"优","良","轻度","中度","重度","严重"};
	public NewLineDayChart(Context context,Map<Integer, List<Integer>> map,int lenght,int slotCount,String AmorPm) {
		super(context);
		this.context = context;
		paint = new Paint();
		count = 0;
		// count is the total number of values across all groups; drawChart compares it with
		// slotCount.
		for (int k = 0;k<map.size();k++) {
			count += map.get(k).size();
		}
		this.xCount = lenght;
		this.slotCount = slotCount;
		strAm = AmorPm;
		this.map = map;
		
	}
	public void setFullColor(int fullColor) {
		this.fullColor = fullColor;
	}
	public void setFull(boolean isFull) {
		this.isFull = isFull;
	}

	public void setTime(String time) {
		this.time = time;
	}
	public void setW(int w) {
		this.w = w;
	}
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		xStart = DensityUtil.dip2px(context, 30);
		xEnd = width -DensityUtil.dip2px(context, 10);
		yStart = height-DensityUtil.dip2px(context, 20);
		yEnd = 0;
		imageHeight = (int) yStart;
		canvas.drawColor(Color.rgb(240, 248, 255));
		drawChart(canvas);
		drawAxis(canvas);
	}
	
	private void drawChart(Canvas canvas) {
		float tempX = xStart+DensityUtil.dip2px(context, 15);
		float fx;
		Point[] ps;
		int temCount = 0;
		for (int k = 0;k<map.size();k++) {
			data_total = new float[map.get(k).size()];
			temCount = temCount + map.get(k).size();
			for (int i = 0; i < map.get(k).size(); i++) {
					data_total[i] = (int)map.get(k).get(i);
			}
		ps = new Point[slotCount];
		// every slot starts at (0, 0) until it is filled below
		for (int j = 0; j < slotCount; j++) {
			ps[j] = new Point();
		}
		float[] pt = new float[slotCount * 4];
		// The plot height above the baseline is split into six equal bands, one for each entry of
		// yLabels.
		float fy = (yStart-paddingTop) / 6;
		// fx is the horizontal step between two neighbouring values.
		fx = (xEnd-(xStart+imageWidth))/xCount;
		if (k != 0) {
			// Each later group starts after all values of the groups before it. For example, if
			// group 0 has 3 values, group 1 starts at xStart + 3*fx + 15dp.
			tempX = ((temCount-map.get(k).size())*fx+DensityUtil.dip2px(context, 15))+xStart;
		}
		if (count>slotCount) {
			// The scale is 50 units per band up to 200, then 100 units for the fifth band, then
			// 200 units per band. For example, 100 maps to yStart-2*fy, 250 to yStart-4.5*fy, and
			// 400 to yStart-5.5*fy. Each group must hold no more than slotCount values, because ps
			// has slotCount entries.
			for (int i = 0; i < data_total.length; i++) {
				ps[i] = new NewLineDayChart.Point();
				ps[i].xPoint = i * fx+tempX;
				if (data_total[i]>=0 && data_total[i] <=200) {
					ps[i].yPoint = yStart -data_total[i] * (fy/50);
				}else if (data_total[i] >200 && data_total[i] <=300){
					 ps[i].yPoint = (yStart -200*(fy/50)) - (data_total[i]-200)*fy/100;
				}
				else {
					ps[i].yPoint = (yStart -200*(fy/50))-100*fy/100- (data_total[i]-300)*fy/200;
				}
				
				
			}
		}
		else {
			// The same piecewise scale as the branch above is used here.
			for (int i = 0; i < data_total.length; i++) {
				ps[i] = new NewLineDayChart.Point();
				ps[i].xPoint = i * fx+tempX;
				if (data_total[i]>=0 && data_total[i] <=200) {
					 ps[i].yPoint = yStart -data_total[i] * (fy/50);	
				}else if (data_total[i] >200 && data_total[i] <=300){
					 ps[i].yPoint = (yStart -200*(fy/50)) - (data_total[i]-200)*fy/100;
				}
				else {
					ps[i].yPoint = (yStart -200*(fy/50))-100*fy/100- (data_total[i]-300)*fy/200;
				}
			}
		}
		
			// Slots from count up to slotCount are placed on the baseline. Later steps skip
			// baseline points when drawing dots and markers.
			if (slotCount -count > 0) {
				for (int j = count;j<slotCount;j++) {
					ps[j] = new  NewLineDayChart.Point();
					ps[j].xPoint = j*fx+tempX;
					ps[j].yPoint = yStart;
				}
			}
			paint.setColor(Color.RED);
			linePaint = new Paint();
			linePaint.setColor(Color.rgb(80,172,236));
			linePaint.setStrokeWidth(8);
			linePaint.setAntiAlias(true);
			linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
			int index = 0;
			// Only this group's values are visited. Each segment between neighbouring points is
			// written into pt as four floats, and the rest of pt stays 0.
			for (int r = 0; r < data_total.length; r++) {
				if (ps[r].yPoint != yStart) {
					canvas.drawPoint(ps[r].xPoint, ps[r].yPoint, linePaint);
				}
				Paint text = new Paint();
				text.setColor(Color.BLACK);
				text.setTextSize(DensityUtil.sp2px(context, 9));
				text.setTextAlign(Paint.Align.CENTER);
				if (data_total[r] !=0) {
					canvas.drawText((int) data_total[r]+"", ps[r].xPoint,
									ps[r].yPoint-10, text);
				}
				if (r < data_total.length - 1) {
					pt[index++] = ps[r].xPoint;
					pt[index++] = ps[r].yPoint;
					pt[index++] = ps[r + 1].xPoint;
					pt[index++] = ps[r + 1].yPoint;
				}
			}
			
			Paint pb = new Paint();
			pb.setColor(Color.WHITE);
			pb.setStrokeWidth(1);
			pb.setAntiAlias(true);
			pb.setStyle(Paint.Style.FILL);
			
			Paint pa = new Paint();
			pa.setColor(Color.rgb(80,172,236));
			pa.setStrokeWidth(1);
			pa.setAntiAlias(true);
			pa.setStyle(Paint.Style.STROKE);
			// This drops the zero tail of pt and every point on the baseline before the lines are
			// drawn. drawLines reads the result four floats per segment.
			pt = getEffectivePoint(pt);
			canvas.drawLines(pt, linePaint);
			// The blue outline of radius 7 is drawn first and the white fill of radius 6.5 on top
			// of it, which leaves a thin ring. Swapping the two calls would hide the fill.
			for (int index2 = 0; index2 < data_total.length; index2++) {
				if (ps[index2].yPoint != yStart) {
					
					canvas.drawCircle(ps[index2].xPoint, ps[index2].yPoint, 7,
							pa);
					canvas.drawCircle(ps[index2].xPoint, ps[index2].yPoint, 6.5f,
							pb);
				}
			}
		}
	}
	/**
	 * Keeps each (x, y) pair whose y is neither yStart nor 0, in the order found.
	 */
	private float[] getEffectivePoint(float[] pt) {
		List<Float > f = new ArrayList<Float>();
		for (int i = 0;i<pt.length; i++) {
			if (i%2==1 && pt[i] !=yStart && pt[i] !=0) {
				f.add(pt[i-1]);
				f.add(pt[i]);
			}
		}
		// If the first two kept pairs share the same x, the first pair is removed.
		if (f !=null && f.size() >2) {
			if (Float.toString(f.get(0)).equals(Float.toString(f.get(2)))) {
				f.remove(0);
				f.remove(0);
			}
			
		}
		float[] f2 = new float[f.size()];
		for (int j =0;j<f.size();j++) {
			f2[j] = f.get(j);
		}
		return f2;
	}
	
	private void drawAxis(Canvas canvas) {
		paint.setColor(Color.DKGRAY);
		paint.setStrokeWidth(2);
		canvas.drawLine(xStart, yStart, xEnd, yStart, paint);

		Bitmap b ;
		// A positive slotCount selects the index image; zero or a negative value selects
		// index_new.
		if (slotCount>0) {
			b = BitmapFactory.decodeResource(getResources(),
					R.drawable.index);
		}
		else {
			b = BitmapFactory.decodeResource(getResources(),
					R.drawable.index_new);
		}
		// The image is stretched to span from paddingTop down to the baseline, because onDraw sets
		// imageHeight to yStart.
		b = Bitmap.createScaledBitmap(b, imageWidth,
				(int) (imageHeight - paddingTop), true);
		paint.setColor(Color.BLACK);
		float xTemp = xStart+DensityUtil.dip2px(context, 10);
		Paint textPaint = new Paint();
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(DensityUtil.sp2px(context, 13));
		if (slotCount<0) {
			String[] xSize;
			// Mode -2 draws seven dates ending at the date part of time, before the "T". time must
			// have been set first, or split fails.
			if (slotCount==-2) {
				xSize = getNearly7Day(time.split("T")[0]);
				for (int i = 0; i < 7; i++) {
					canvas.drawText(xSize[i],
							xTemp-DensityUtil.dip2px(context, 20), yStart + DensityUtil.dip2px(context, 12), textPaint);
					xTemp = (float) (xTemp + (xEnd - (xStart + imageWidth)) / (xCount-0.5));
				}
			}
			else {
				// Any other negative slotCount draws the fixed hour offsets from -72 to 0 in six
				// equal steps.
				xSize = get72X();
				for (int i = 0; i < 7; i++) {
					canvas.drawText(xSize[i],
							xTemp, yStart + DensityUtil.dip2px(context, 12), textPaint);
					xTemp = xTemp + (xEnd-50 - (xStart + imageWidth)) / 6;
				}
				}
		}
		else if (strAm.equals("PM")) {
			for (int i = 12; i < xCount+12; i++) {
				canvas.drawText(i + "", xTemp,
						yStart + DensityUtil.dip2px(context, 12), textPaint);
				xTemp = xTemp + (xEnd - (xStart + imageWidth)) / xCount;
			}
		}
		else {
			for (int i = 0; i < xCount; i++) {
				canvas.drawText(i + "", xTemp,
						yStart + DensityUtil.dip2px(context, 12), textPaint);
				xTemp = xTemp + (xEnd - (xStart + imageWidth)) / xCount;
			}
		}
		

		// Labels start half a band above the baseline and move up one band at a time, so each sits
		// at the middle of its band.
		float y = (float) (yStart - ((imageHeight-paddingTop) / 6.0)/2);
		canvas.drawBitmap(b, DensityUtil.dip2px(context, 30), paddingTop, paint);
		paint.setTextSize(DensityUtil.sp2px(context, 13));
		for (int i = 0; i < yLabels.length; i++) {
			canvas.drawText(yLabels[i], 0, y, paint);
			y = (float) (y - ((imageHeight-paddingTop) / 6.0));
		}

	}
	public class Point {
		public float xPoint;
		public float yPoint;
	}
	
	 public String[] getNearly7Day(String time) {
			int num = 7;
			String[] date = new String[num];
			// Index 0 gets a day offset of 6 and the last index gets an offset of 0, both measured
			// from time.
			for (int i = date.length - 1; i >= 0; i--) {
				date[date.length - 1 - i] = DateHelp.getDateByDay(i,time);
			}
			return date;
	 }
	 public String[] get72X() {
		String[] x = new String[]{"-72","-60","-48","-36","-24","-12","0"};
		return x;
	 }
	 
	 public String[] get7Day() {
			int num = 7;
			String[] date = new String[num];
			// The same ordering as getNearly7Day, but the base time is left to DateHelp.
			for (int i = date.length - 1; i >= 0; i--) {
				date[date.length - 1 - i] = DateHelp.getDateByDay(i);
			}
			return date;
	 }
}
