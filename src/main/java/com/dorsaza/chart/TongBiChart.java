/*
 * Draws a grouped bar chart of percentages for six air-quality levels, with one bar per record in
 * data: the first record in blue and the second in green. The constructor derives a scale factor r
 * and a margin left from the reference width w, so w = 720 means unit scale. onDraw splits the
 * plot width into xNumCount slots and calls drawRect once per level with that level's percentages.
 * It then draws the baseline with the x labels and a year legend. Bar edges come from getleft,
 * getRight, getTop and getBottom, all measured from the baseline at height − left.
 */
package com.dorsaza.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import com.dorsaza.entity.CityTongBiAnalysis;

import java.util.List;

public class TongBiChart extends ViewBase {

	private List<CityTongBiAnalysis> data;
	private String[] xValues;
	private int xNumCount ;
	private int yNumCount;
	private int w;
	private int left;
	/**
	 * Equal to w / 720; sizes laid out for a 720-wide screen are multiplied by it, so w = 1080
	 * gives 1.5.
	 */
	private double r;
	
	
	public void setxValues(String[] xValues) {
		this.xValues = xValues;
	}

	public TongBiChart(Context context,List<CityTongBiAnalysis> data,int xNumCount,int yNumCount,int w) {
		super(context);
		this.data = data;
		this.xNumCount = xNumCount;
		this.yNumCount = yNumCount;
		this.r = w/720.0;
		this.w = w;
		// Integer margin, w·50/720 truncated (75 for w = 1080), used both as the side margin and
		// as the gap under the baseline.
		left = w*50/720;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// data needs at least one record. Each level passes a two-entry array, using 0 for the
		// second entry when only one record exists, so the bar loops expect at most two records.
		Paint paint = new Paint();
		int canvasH = height-left*2;
		int canvasW = width - left*2;
		// The division is done on ints before widening to float, so the slot step is truncated.
		// xNumCount must be at least 2, because 1 divides by zero. Example: canvasW 900, left 75
		// and 6 slots give 165.
		float tempX = (canvasW - left)/(xNumCount-1);
		//优
		drawRect(paint, canvas, canvasH, canvasW, tempX,0, new int[]{Integer.valueOf(data.get(0).You),data.size()>1?Integer.valueOf(data.get(1).You):0});
		//良
		drawRect(paint, canvas, canvasH, canvasW, tempX,1, new int[]{Integer.valueOf(data.get(0).Liang),data.size()>1?Integer.valueOf(data.get(1).Liang):0});
		//轻度
		drawRect(paint, canvas, canvasH, canvasW, tempX,2, new int[]{Integer.valueOf(data.get(0).QingDu),data.size()>1?Integer.valueOf(data.get(1).QingDu):0});
		//中度
		drawRect(paint, canvas, canvasH, canvasW, tempX,3, new int[]{Integer.valueOf(data.get(0).ZhongDu),data.size()>1?Integer.valueOf(data.get(1).ZhongDu):0});
		//重度
		drawRect(paint, canvas, canvasH, canvasW, tempX,4, new int[]{Integer.valueOf(data.get(0).ZhonggDu),data.size()>1?Integer.valueOf(data.get(1).ZhonggDu):0});
		//严重
		drawRect(paint, canvas, canvasH, canvasW, tempX,5, new int[]{Integer.valueOf(data.get(0).YanZhong),data.size()>1?Integer.valueOf(data.get(1).YanZhong):0});
		
		// The baseline is drawn after the bars, so its 4 px stroke covers their bottom edges.
		drawLine(canvas,tempX);
		
		drawLegend(canvas);
	}
	
	private void drawLine(Canvas canvas,float tempX){
		Paint paint = new Paint();
		
		paint.setColor(Color.parseColor("#ff84b8dc"));//浅蓝色
		paint.setStrokeWidth(4);
		// Baseline at height − left, reaching half a margin past the plot on each side.
		canvas.drawLine(left/2, height-left, width-left/2, height-left, paint);
		paint.reset();
		paint.setTextSize(w*25/720);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.BLACK);
		for(int i = 0;i<xValues.length;i++){
			// setxValues must be called before drawing. Each label is centred at left + i·tempX +
			// half a margin.
			canvas.drawText(xValues[i], left+i*tempX+w*50/720/2, height-20, paint);
		}
			
	}
	
	/**
	 * Returns the gradient pair for record i: index 0 is blue, 1 is green, and any higher index
	 * reuses the blue pair.
	 */
	private static int[] getColor(int i)
	{
		int[] colors = null;
		switch(i)
		{
		case 0:
			colors =new int[]{Color.parseColor("#3386C2"),Color.parseColor("#34A8FB")};
			break;
		case 1:	
			colors = new int[]{Color.parseColor("#4EE800"),Color.parseColor("#89FD00")};
			break;
		default:
			colors =new int[]{Color.parseColor("#3386C2"),Color.parseColor("#34A8FB")};
		}
		
		return colors;
	}
	private void drawRect(Paint paint, Canvas canvas, int canvasH,
			int canvasW,float tempX, int i,int[] value) {
		
			for(int j = 0;j<data.size();j++){
				paint.reset();
				paint.setColor(getColor(j)[1]);
				// The gradient runs from colour [1] at the bar top to colour [0] at the baseline.
				LinearGradient lg = new LinearGradient(
						getleft(i,j,tempX), getTop(i,j,value,tempX,canvasH), getleft(i,j,tempX), getBottom(i,j,tempX),
						 getColor(j)[1], getColor(j)[0], Shader.TileMode.MIRROR);
				paint.setShader(lg);
				// This local Rect r hides the scale field r only inside this loop; the label loop
				// below uses the field.
				Rect r = new Rect(getleft(i,j,tempX),getTop(i,j,value,tempX,canvasH),
						getRight(i,j,tempX), getBottom(i,j,tempX));
				canvas.drawRect(r, paint);
				
				paint.reset();
				paint.setColor(Color.WHITE);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(2);
				// A white 2 px outline separates the overlapping bars of one group.
				canvas.drawRect(r, paint);
			}
			
			for(int j = 0;j<data.size();j++){
				paint.reset();
				paint.setColor(Color.BLACK);
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setTextSize(w*25/720);
				// The label sits 10 px above the bar top, using the same value·canvasH / yNumCount
				// height as getTop.
				canvas.drawText(value[j]+"%", getleft(i,j,tempX)+(int)(30*r),
						height-left-value[j]*canvasH/yNumCount-10, paint);
			}
			
		
	}
	
	
	private void drawLegend(Canvas canvas){
		for(int i = 0;i<data.size();i++){
			Paint paint = new Paint();
			paint.setColor(getColor(i)[0]);
			// Legend rows are 50r apart from the top, each with a 30r swatch centred at (i·50 +
			// 30)·r and placed from w rather than the view width. For r = 1, row 0 spans y 15–45
			// and row 1 spans 65–95.
			canvas.drawRect(w-(int)(165*r),(int)( (i*50+30-15)*r), w-(int)(135*r), (int)((i*50+30+15)*r), paint);

			Paint textPaint = new Paint();
			textPaint.setTextSize(w*25/720);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(Color.BLACK);
			canvas.drawText(data.get(i).Year+"年", (int)(w-120*r),(int)( (i*50+30+9)*r),textPaint);
		}
	}
	private int getleft(int i,int j,float tempX){
		// With n records, bars start 25r·(n−1) left of the slot point and step 40r·(n−1) per
		// record, each 50r wide, so two records overlap by 10r. Example: r = 1.5, left 75, tempX
		// 165, level 1 gives bars from 202 to 277 and from 262 to 337.
		return (int) (left+i*tempX-(data.size()-1)*25*r+j*40*(data.size()-1)*r);
	}
	private int getRight(int i,int j,float tempX){
		return (int) (getleft(i,j,tempX)+50*r);
	}
	private int getTop(int i,int j,int[] value,float tempX,int canvasH){
		// Bar height is value·canvasH / yNumCount in integer math, so yNumCount is the percentage
		// that fills the whole plot height. canvasH 600 with yNumCount 100 makes 40% a 240 px bar,
		// and a yNumCount of 0 throws.
		return  getBottom(i,j,tempX)-value[j]*canvasH/yNumCount;
	}
	private int getBottom(int i,int j,float tempX){
		// Every bar rests on the baseline at height − left, whatever its level or record.
		return height-left;
	}
}
