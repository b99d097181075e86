/*
 * Draws a bar chart in which each value becomes a gradient bar coloured by StickUtils for that
 * value, with a white outline and its number above it, followed by a baseline axis and x labels.
 * Bar width and margins scale with the width passed in, against a 720-pixel design.
 */
package com.dorsaza.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import com.dorsaza.utils.StickUtils;

public class StickChart extends ViewBase {

	private int[] data;
	private String[] xValues;
	private int xNumCount ;
	private int yNumCount;
	private int w;
	private int left;
	
	
	public void setxValues(String[] xValues) {
		this.xValues = xValues;
	}

	public StickChart(Context context,int[] data,int xNumCount,int yNumCount,int w) {
		super(context);
		this.data = new int[data.length];
		this.data = data;
		this.xNumCount = xNumCount;
		this.yNumCount = yNumCount;
		this.w = w;
		// Serves as both the margin and the bar width; w = 720 gives 50.
		left = w*50/720;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		int canvasH = height-left*2;
		int canvasW = width - left*2;
		// Bar spacing is computed with integer division before being widened; width 720, left 50
		// and xNumCount 7 give 570 / 6 = 95. xNumCount must be at least 2.
		float tempX = (canvasW - left)/(xNumCount-1);
		for(int i = 0;i<data.length;i++){
			paint.setColor(StickUtils.getColor(data[i])[1]);
			// The bar top scales data against yNumCount over the plot height, and the gradient
			// runs from colour [0] at the top to [1] at the baseline.
			LinearGradient lg = new LinearGradient(left+i*tempX, height-left-data[i]*canvasH/yNumCount,
					left+i*tempX+w*50/720, height-left,
					 StickUtils.getColor(data[i])[0], StickUtils.getColor(data[i])[1], Shader.TileMode.MIRROR);
			paint.setShader(lg);
			Rect r = new Rect((int)(left+i*tempX),height-left-data[i]*canvasH/yNumCount,
					 (int)(left+i*tempX+w*50/720), height-left);
			canvas.drawRect(r, paint);
			
			
			// Clears the shader so the outline is drawn plain white.
			paint.reset();
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			canvas.drawRect(r, paint);
			
			paint.reset();
			paint.setColor(Color.BLACK);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(w*25/720);
			canvas.drawText(data[i]+"", left+i*tempX+w*50/720/2, height-left-data[i]*canvasH/yNumCount-10, paint);
			
		}
		
		drawLine(canvas,tempX);
	}
	
	private void drawLine(Canvas canvas,float tempX){
		Paint paint = new Paint();
		
		paint.setColor(Color.parseColor("#ff84b8dc"));//浅蓝色
		paint.setStrokeWidth(4);
		canvas.drawLine(left/2, height-left, width-left/2, height-left, paint);
		paint.reset();
		paint.setTextSize(w*25/720);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.BLACK);
		// xValues must be set through setxValues before the first draw.
		for(int i = 0;i<xValues.length;i++){
			canvas.drawText(xValues[i], left+i*tempX+w*50/720/2, height-20, paint);
		}
			
	}
	
}
