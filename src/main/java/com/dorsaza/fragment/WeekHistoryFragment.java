/*
 * Shows a stick chart of one city's AQI over the last seven days. onAttach keeps the host activity
 * as a SaveHistroyData cache, and onCreateView reuses its week list when it is not null. Otherwise
 * load1m fetches the list on a worker thread, saves it to the cache and posts it to the handler.
 * The handler draws it on the handler's thread. onAttach must run before onCreateView, because
 * mCallBack is read there.
 */
package com.dorsaza.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.chart.StickChart;
import com.dorsaza.intface.SaveHistroyData;
import com.dorsaza.utils.StickUtils;
import com.dorsaza.web.AndroidWebService;
import com.dorsaza.web.FormatWebService;
import com.dorsaza.webservice.Commons;
import com.dorsaza.webservice.GetAirStationDate;
import com.dorsaza.webservice.Webservicecanshu;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class WeekHistoryFragment extends Fragment{
	private FrameLayout frameLayout;
	private final int SUCCESS = 1;
	private SaveHistroyData mCallBack;
	List<GetAirStationDate> dateStationList = new ArrayList<GetAirStationDate>();//===========站点7天
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = null;
		if (container != null) {
			v = inflater.inflate(R.layout.fragment_week,null);
			frameLayout = (FrameLayout) v.findViewById(R.id.fragment_week_history);
			// A null cache means nothing has been fetched yet, so only that case starts the
			// network call.
			dateStationList = mCallBack.getWeek();//===返回activity的缓存===
			if (dateStationList != null) {
				try {
					DrawLine(dateStationList);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				load1m();
			}
		}
		return v;
	}
	/**
	 * Each Aqi string becomes a bar height, so a non-numeric value throws NumberFormatException
	 * and an empty list throws at get(size-1); both callers catch the exception and only print it.
	 */
	private void DrawLine(List<GetAirStationDate> dateStationList) throws Exception{//===画线图
		int[] dates = new int[dateStationList.size()];
		for (int i = 0; i < dateStationList.size(); i++) {
			dates[i] = Integer.parseInt(dateStationList.get(i).Aqi);
		}
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		String[] ss = new String[dateStationList.size()];
		// X labels are built from the date part before "T" of the last entry, so the list is read
		// as oldest-to-newest.
		String[] times = StickUtils.getNearly7Day(dateStationList.get(dateStationList.size()-1).date_Time.split("T")[0]);
		StickChart chartView = new StickChart(getActivity(), dates,7,500,dm.widthPixels);
		chartView.setxValues(times);
		// Clears any earlier chart so that a redraw replaces it instead of stacking a second one.
		frameLayout.removeAllViews();
		frameLayout.addView(chartView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));		
	}
	@Override
	public void onAttach(Activity act) {//=====接口函数==
		super.onAttach(act);
		try {
			mCallBack = (SaveHistroyData) act;
		} catch (Exception e) {
		}
	}
	private void load1m() {
		new Thread(new Runnable() {
			public void run() {			
				Webservicecanshu c1 = new Webservicecanshu();
				List<Webservicecanshu> list1 = new ArrayList<Webservicecanshu>();
				c1.canshuming = "cityName";
				// Runs on the worker thread but reads the "cityname" intent extra from the host
				// activity.
				c1.value =getActivity().getIntent().getStringExtra("cityname");
				list1.add(c1);
				Webservicecanshu c2 = new Webservicecanshu();
				c2.canshuming = "type";
				c2.value ="7d";
				list1.add(c2);
				SoapObject s = AndroidWebService.GetWebServiceData(
						"http://tempuri.org/", "CityAqiHistory",
						Commons.airstationServer, list1);
				List<GetAirStationDate> take = FormatWebService.getHistory(s);
				// Cached before drawing, so a later onCreateView skips the fetch.
				mCallBack.saveWeek(take);
				Message msg = new Message();
				msg.obj = take;
				msg.what = SUCCESS;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Handler built with no Looper argument, so it runs on the looper of the thread that creates
	 * the fragment, not on the worker thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				dateStationList = new ArrayList<GetAirStationDate>();
				dateStationList = (List<GetAirStationDate>) msg.obj;
				try {
					DrawLine(dateStationList);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};
	
	
}
