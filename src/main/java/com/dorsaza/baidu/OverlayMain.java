/*
 * Map item overlay for air monitoring stations: addItem replaces the item list and calls populate,
 * after which size and createItem read from that list. Tapping an item reports the station at the
 * same index, with the item's point, to the listener set through setOnTapLis. Tapping the map
 * hides the given view if it is visible.
 */
package com.dorsaza.baidu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.dorsaza.entity.AirAutomaticStation;
import com.tianditu.android.maps.CustomItemOverlay;
import com.tianditu.android.maps.GeoPoint;
import com.tianditu.android.maps.MapView;
import com.tianditu.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class OverlayMain extends CustomItemOverlay {

	protected static final String TAG = "OverlayMain";

	public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();

	private List<AirAutomaticStation> mList = null;
	private OnTap tap;
	private View view;

	public OverlayMain(Drawable marker, Context mContext, MapView mapView,
			List<AirAutomaticStation> mAutomaticStations, OnTap tap, View view) {
		super(marker, duiqi.BOUND_TYPE_BOTTOM_CENTER);
		mList = mAutomaticStations;
		this.view = view;
	}

	@Override
	public boolean onTap(int index) {

		// Stations and items are matched by position, so mList must hold at least as many entries
		// as mGeoList.
		if (tap != null)
			tap.callOnTap(mList.get(index), this.getItem(index).getPoint());
		return true;
	}

	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {
		if(view!=null&&view.getVisibility()==View.VISIBLE){
			view.setVisibility(View.GONE);
		}
		// The view is hidden before the base tap handling runs, and false is returned whatever the
		// base call returns.
		super.onTap(pt, mapView);
		return false;
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mGeoList.get(i);
	}

	@Override
	public int size() {
		return mGeoList.size();
	}

	public void addItem(List<OverlayItem> items) {
		// The caller's list is kept as is and not copied, so changes to it later show up in size
		// and createItem.
		mGeoList = items;
		populate();
	}

	public void setOnTapLis(OnTap tap) {
		this.tap = tap;
	}

}
