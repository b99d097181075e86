/*
 * Draws one marker icon on the map at a stored geographic point, converting that point to screen
 * pixels on every draw, so replacing it through the setter moves the icon on the next redraw, and
 * nothing is drawn while it is null.
 */
package com.dorsaza.baidu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.dorsaza.aqi.shijiazhuang.R;
import com.tianditu.android.maps.GeoPoint;
import com.tianditu.android.maps.MapView;
import com.tianditu.android.maps.Overlay;

public class MyLocationOver extends Overlay {

	private GeoPoint myLocation;
	private Context context;

	public MyLocationOver(Context context, GeoPoint myLocation) {
		this.context = context;
		this.myLocation = myLocation;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (myLocation != null) {
			Drawable marker = context.getResources().getDrawable(
					R.drawable.icon_my);
			Point point = mapView.getProjection().toPixels(myLocation, null);
			// The icon is centred horizontally on the point with its bottom edge on it; a 40x60
			// icon at pixel (100,200) gets bounds (80,140,120,200).
			marker.setBounds(point.x - marker.getIntrinsicWidth() / 2, point.y
					- marker.getIntrinsicHeight(), point.x
					+ marker.getIntrinsicWidth() / 2, point.y);
			marker.draw(canvas);
		}
	}

	public GeoPoint getMyLocation() {
		return myLocation;
	}

	public void setMyLocation(GeoPoint myLocation) {
		this.myLocation = myLocation;
	}

}
