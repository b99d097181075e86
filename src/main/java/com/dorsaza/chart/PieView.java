/*
 * Draws a pie chart with a 3D look from per-slice angles and, after a tap, labels the slice under
 * the finger. onTouchEvent records the lifting point and requests a redraw; onDraw paints the
 * shaded side and the top, then uses the recorded point once to find the slice and write its text.
 */
package com.dorsaza.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.dorsaza.entity.CityAQIStatic;
import com.dorsaza.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class PieView extends ViewBase {
	private boolean isOntouch;
	private List<CityAQIStatic> list = new ArrayList<CityAQIStatic>();
	int areaX = 1, areaY = 22, areaWidth, areaHight;
	int[] colors;
	int[] shade_colors;
	/**
	 * Angles are in degrees for each slice, in drawing order, sweeping clockwise from the 3
	 * o'clock position.
	 */
	int[] percent;
	String cityId;
	private Context context;
	public String cityName;
	int[] labelValues;
	private int thickness = 20;
	float centerX,centerY;
	float x,y;
	public PieView(Context mContext, int[] colors, int[] shade_colors,int[] distributed,int[] labelValues,String cId) {
		super(mContext);
		this.colors = colors;
		this.shade_colors = shade_colors;
		this.context = mContext;
		this.labelValues = labelValues;
		this.cityId = cId;
		this.percent = distributed;
	}
	public void setList(List<CityAQIStatic> l) {
		list = l;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		areaWidth = width-2;
		areaHight = height;
		Paint p = new Paint();
		p.setStyle(Paint.Style.FILL);
		p.setAntiAlias(true);
		p.setStrokeWidth(1);
		if (percent != null) {
		// Twenty-one layers, each shifted 1px higher, are drawn in shade colours to build the side
		// of the disc.
		for (int t = 0; t <= thickness; t++) {
			int nowAngle = 0;
			RectF oval;
			for (int angle = 0; angle < percent.length; angle++) {
				p.setColor(shade_colors[angle]);
				oval = new RectF(areaX, areaY - t, areaX + areaWidth, areaHight - t);
				canvas.drawArc(oval, nowAngle, percent[angle], true, p);
				nowAngle += percent[angle];
			}
			// The top face starts at the angle the last layer ended on, which matches 0 only when
			// the angles add up to a multiple of 360.
			if (t == thickness) {
				oval = new RectF(areaX, areaY - 20, areaX + areaWidth, areaHight - 20);
				centerX = oval.centerX();
				centerY = oval.centerY();
				for (int angle = 0; angle < percent.length; angle++) {
					p.setColor(colors[angle]);
					canvas.drawArc(oval, nowAngle, percent[angle], true, p);
					nowAngle += percent[angle];
				}
			}
		}
		// The flag is cleared here, so a tap is labelled on one redraw only.
		if (isOntouch) {
			isOntouch = false;
			// atan2 is converted to degrees and moved into 0 to 360. Because screen y grows
			// downward, this runs clockwise, the same way drawArc sweeps.
			double angle =  Math.atan2(y-centerY, x-centerX) * 180 / Math.PI;
			if (angle < 0) {
				angle = 360 + angle;
			}
			int tempValue = 0;
			for (int i = 0; i < percent.length; i++) {
				// The bounds are strict, so a tap exactly on a slice edge matches no slice.
				if (angle>tempValue && angle < tempValue+percent[i] && y<areaHight) {
					// Degrees become a whole percent. For example, 90 gives 90*100/360 = 25.
					int nums = percent[i]*100/360;
					p.setTextSize(DensityUtil.sp2px(context, 13));
					p.setColor(Color.BLACK);
					// Right alignment on the right half keeps the text extending toward the
					// centre.
					if (x>centerX) {
						p.setTextAlign(Paint.Align.RIGHT);
					}
					// list must have an entry for every slice index; "-" is shown as the no-data
					// label.
					if (list.get(i).QUALITYSTATUS.equals("-")) {
						canvas.drawText("无数据："+list.get(i).COUNT+"天"+ "，"+nums+"%", x, y, p);
					}
					else {
						canvas.drawText(list.get(i).QUALITYSTATUS+"："+list.get(i).COUNT+"天"+ "，"+nums+"%", x, y, p);
					}
					return;	
				}
			tempValue = tempValue + percent[i]; 
		} 
		}
		}
	}
	
	private void drawText(int temp,int per) {
		float r = centerX*2/3;
		if (temp>0 && temp <90) {
			float textY = (float) (Math.tan(temp) * r - centerY);
			float textX = centerX + r;
		}
	}
	/**
	 * It returns true for every event, so ACTION_DOWN is consumed and the later ACTION_UP is still
	 * delivered to this view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			isOntouch = true;
			this.x = event.getX();
			this.y = event.getY();
			invalidate();
		}
		return true;
	}
}
