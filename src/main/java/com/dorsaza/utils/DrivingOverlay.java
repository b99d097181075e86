/*
 * Map overlay that draws each array of geographic points as one stroked polyline, all in a single
 * color and width, and can label each line with the same text. draw walks the outer array and
 * projects each line's points to screen pixels through the map's current Projection before
 * stroking them. Labels sit at the middle point of each line. Every drawing object is rebuilt on
 * each draw call.
 */
package com.dorsaza.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;

import com.tianditu.android.maps.GeoPoint;
import com.tianditu.android.maps.MapView;
import com.tianditu.android.maps.Overlay;
import com.tianditu.android.maps.Projection;

public class DrivingOverlay extends Overlay {

    /**
     * The outer index selects a line and the inner index its points in drawing order; null or
     * empty inner arrays are skipped.
     */
    private GeoPoint points[][]; // 原始坐标点数组，单位：经纬度
    private String color;
    private String drawText;
    private int lineWight; // 路线宽度
    private  boolean isDrawText=false;
    public DrivingOverlay(GeoPoint points[][], String color,int lineWight,String drawText,boolean isDrawText)
    {
        this.points = points;
        this.color = color;
        this.lineWight = lineWight;
        this.isDrawText=isDrawText;
        this.drawText=drawText;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow)
    {
        super.draw(canvas, mapView, shadow);
        if (points != null && points.length > 0) {
            for (GeoPoint[] tmp : points) {
                drawPath(canvas, mapView.getProjection(), this.color, tmp,
                        this.lineWight);
                if ((null!=tmp)&&(tmp.length>0)&&(isDrawText)) {
                	// 文字画在路线中间的点上
                	int centerPoint = (tmp.length % 2==0?(tmp.length / 2):((tmp.length - 1) / 2));
                	drawText(canvas, mapView.getProjection(), 50, tmp[centerPoint], drawText, -5);
                }
            }
        }
    }

    private void drawPath(Canvas canvas, Projection prj, String color,
                          GeoPoint points[], int lineWight)
    {
        if (points == null || points.length <= 0) {
            return;
        }
        /* 为效率考虑，预先计算points对应的point value */
        Point[] pointScr = convertPoints(prj, points);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(lineWight);
        // All three gradient stops use the same color, so the stroke appears solid.
        // Color.parseColor throws IllegalArgumentException if the color string cannot be parsed.
        LinearGradient mLinearGradient = new LinearGradient(0, 0, 100, 100,
                new int[] {Color.parseColor(color), Color.parseColor(color),
                        Color.parseColor(color) }, null, Shader.TileMode.REPEAT);
        paint.setColor(Color.parseColor(color));
        paint.setStyle(Paint.Style.STROKE);
        // 设置渐变
        paint.setShader(mLinearGradient);
        Paint focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        focusPaint.setAntiAlias(true);
        focusPaint.setStyle(Paint.Style.STROKE);
        focusPaint.setStrokeWidth(9);
        focusPaint.setColor(Color.BLACK);
        Path path = new Path();
        // The first projected point starts the path and each later point adds a straight segment,
        // so a line of one point draws no segment.
        path.moveTo(pointScr[0].x, pointScr[0].y);
        for (int i = 1; i < pointScr.length; i++) {
            path.lineTo(pointScr[i].x, pointScr[i].y);
        }
        canvas.drawPath(path, paint);
        path.reset();
    }
    /*
     * 批量将地理坐标(经纬度)转换成屏幕坐标
     */
    private Point[] convertPoints(Projection prj, GeoPoint[] points) {
        Point[] ptsRet = new Point[points.length];
        for (int i = 0; i < ptsRet.length; i++) {
            // Each geographic point is projected with the Projection taken from the map for this
            // draw, giving one screen Point per input point in the same order.
            ptsRet[i] = prj.toPixels(points[i], null);
        }
        return ptsRet;
    }
    private void drawText(Canvas canvas, Projection prj,int size, GeoPoint pos, String text,float maginY) {

        Point valPos = prj.toPixels(pos, null);
        drawText(canvas, text,size, valPos.x, valPos.y, maginY);

    }

    private void drawText(Canvas canvas, String text,int size, float x, float y,float maginY){
        Paint p=new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.BLACK);
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        p.setTextSize(size);
        // maginY shifts the baseline vertically; draw passes -5, which places the text baseline 5
        // pixels above the line's middle point.
        canvas.drawText(text,x,y+maginY,p);

    }
}
