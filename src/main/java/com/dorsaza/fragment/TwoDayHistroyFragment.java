/*
 * Draws a line chart of a city's recent AQI history. onCreateView first asks the host, through
 * SaveHistroyData, for a cached list from getTwoDay; if there is one it is drawn at once,
 * otherwise load1m calls the CityAqiHistory web method on a background thread, caches the result
 * with saveTwoDay and posts it to the handler, which draws it on its own thread. DrawLine parses
 * each record's Aqi into an int array and replaces the frame's content with a NewLineChart.
 * getMapData splits an int array into consecutive runs of zero and non-zero values.
 */
package com.dorsaza.fragment;

import android.app.Activity;
import android.graphics.Color;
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
import com.dorsaza.chart.NewLineChart;
import com.dorsaza.intface.SaveHistroyData;
import com.dorsaza.web.AndroidWebService;
import com.dorsaza.web.FormatWebService;
import com.dorsaza.webservice.Commons;
import com.dorsaza.webservice.GetAirStationDate;
import com.dorsaza.webservice.Webservicecanshu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class TwoDayHistroyFragment extends Fragment{
	private final int SUCCESS = 1;
	/**
	 * AQI value of each drawn record in list order, rebuilt on every DrawLine call.
	 */
	int[] dates;
	private FrameLayout frameLayout;
	private SaveHistroyData mCallBack;
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);
		if (container == null) {
			return null;
		}
		View v = inflater.inflate(R.layout.fragment_week, null);
		frameLayout = (FrameLayout) v.findViewById(R.id.fragment_week_history);
		// A non-null cached list skips the network entirely; even an empty list counts as cached
		// and goes to DrawLine.
		dateStationList = mCallBack.getTwoDay();
		if (dateStationList != null) {
			try {
				// Exceptions here, for example from a non-numeric Aqi or an empty list, are
				// printed and the frame stays empty.
				DrawLine(dateStationList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			load1m();
		}
		
		return v;
	}
	
	private void load1m() {
		new Thread(new Runnable() {
			@Override
			public void run() {

				// 设置webservice参数
				Webservicecanshu canshu = new Webservicecanshu();
				List<Webservicecanshu> list = new ArrayList<Webservicecanshu>();
				// The parameters are cityName, from the intent extra "cityname", and type "3d".
				canshu.canshuming = "cityName";
				String cityName = getActivity().getIntent().getStringExtra("cityname");
				canshu.value = cityName;
				list.add(canshu);
				Webservicecanshu canshu1 = new Webservicecanshu();
				canshu1.canshuming = "type";
				canshu1.value = "3d";
				list.add(canshu1);
				SoapObject result = AndroidWebService.GetWebServiceData("http://tempuri.org/","CityAqiHistory",Commons.airstationServer, list);
				List<GetAirStationDate> airStationDatelist = FormatWebService.getHistory(result);
				// 通知activity保存airStationDatelist
				mCallBack.saveTwoDay(airStationDatelist);				
				Message msg = new Message();
				// The parsed list travels in msg.obj, and the handler stores it into
				// dateStationList before drawing.
				msg.obj = airStationDatelist;
				msg.what = SUCCESS;
				handler.sendMessage(msg);
			}
		}).start();		
	}
	
	/**
	 * Bound at construction to the creating thread's looper; exceptions from DrawLine here are
	 * dropped without logging.
	 */
	private Handler handler= new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch(msg.what){
			case SUCCESS:
				dateStationList = (List<GetAirStationDate>) msg.obj;
				try {
					DrawLine(dateStationList);
				} catch (Exception e) {
				}
			}
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A failed cast leaves mCallBack null; onCreateView calls getTwoDay on it, so the host
			// must implement SaveHistroyData.
			mCallBack = (SaveHistroyData) activity;
		} catch (Exception e) {

		}
	}
	/**
	 * Last list drawn; it starts empty and is replaced by the cached list or by the handler's
	 * message.
	 */
	List<GetAirStationDate> dateStationList = new ArrayList<GetAirStationDate>();
	/**
	 * The parameter shadows the field of the same name.
	 */
	private void DrawLine(List<GetAirStationDate> dateStationList) throws Exception{
			dates = new int[dateStationList.size()];
			for(int i=0;i<dateStationList.size();i++){
				// Integer.parseInt throws NumberFormatException on a non-numeric Aqi, which aborts
				// drawing before the chart view is added.
				dates[i]=Integer.parseInt(dateStationList.get(i).Aqi);
			}
			Map<Integer,List<Integer>> map =new HashMap<Integer,List<Integer>>();
			// getMapData needs at least one value, since it reads dates[0] before any length
			// check.
			map=getMapData(dates);
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			NewLineChart chartView = new NewLineChart(getActivity(), dates,-72);
			// The chart's time is the last record's date_Time; an empty list throws here.
			chartView.setTime(dateStationList.get(dateStationList.size()-1).date_Time);
			chartView.setFull(true);
			chartView.setFullColor(Color.rgb(204, 234, 255));
			// Clearing first means a redraw from the handler replaces the old chart instead of
			// stacking a second one.
			frameLayout.removeAllViews();
			frameLayout.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));		
	}
	// 把数据按连续的零值段和非零值段分组
	private static Map<Integer, List<Integer>> getMapData(int[] dates) {
		// list collects every value in original order, so its indices match dates; temp is the
		// start index of the current run and m is the next map key.
		Map<Integer, List<Integer>> map = new HashMap<Integer, List<Integer>>();
		List<Integer> list = new ArrayList<Integer>();
		int i = 1;
		int j = 0;
		int temp = 0;
		int m = 0;
		boolean b=true;
		while(b){
			// Each pass looks at dates[j] and its successor dates[i]; when the successor switches
			// between zero and non-zero, list[temp, i) closes as a run. For [5,7,0,0,3], runs
			// close at i=2 as [5,7] and at i=4 as [0,0].
			if(i!=dates.length&&dates[j]!=0){
				list.add(dates[j]);
				if (dates[i]==0) {
					List<Integer> tempList = new ArrayList<Integer>();
					tempList.addAll(list.subList(temp, i));
					map.put(m++, tempList);
					temp = i;
					j=i;
					i=j+1;					
					continue;
				} else {
					j=i;
					i++;
					continue;
				}
			}else if(i!=dates.length&&dates[j]==0){
				list.add(dates[j]);
				if (dates[i]!=0) {
					List<Integer> tempList = new ArrayList<Integer>();
					tempList.addAll(list.subList(temp, i));
					map.put(m++, tempList);
					temp = i;
					j=i;
					i=j+1;					
					continue;
				} else {
					j=i;
					i++;
					continue;
				}
			}else if(i==dates.length){
				list.add(dates[i-1]);
				List<Integer> tempList = new ArrayList<Integer>();
				tempList.addAll(list.subList(temp, i));
				map.put(m++, tempList);
				break;
			}
		}
		return map;
	}
}
