/*
 * Builds a one-year AQI statistics screen with two frames. onCreateView puts a SampleChart, sized
 * to the screen width, into the first frame and starts load1m. load1m calls the SOAP method
 * GetCityAQIStatic with the city from the activity intent and Index "1y". It stores the parsed
 * ints in datas and posts SUCCESS. The handler then runs on the handler's thread, builds two
 * seven-colour arrays and clears the pie frame.
 */
package com.dorsaza.fragment;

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
import com.dorsaza.chart.SampleChart;
import com.dorsaza.web.AndroidWebService;
import com.dorsaza.web.FormatWebService;
import com.dorsaza.webservice.Commons;
import com.dorsaza.webservice.Webservicecanshu;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class YearHistoryFragment extends Fragment{
	private FrameLayout frameLayout,frameLayoutPie;
	private final int SUCCESS = 1;
	/**
	 * Seven slots until the worker thread replaces the whole array with the parsed result.
	 */
	private int[] datas =new int[7];
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = null;
		// With a null container, no view is inflated, no load starts, and null is returned.
		if (container != null) {
			v = inflater.inflate(R.layout.fragment_month_year,null);
			frameLayout = (FrameLayout) v.findViewById(R.id.fragment_month_sample);
			frameLayoutPie = (FrameLayout) v.findViewById(R.id.fragment_month_pie);
			SampleChart chartView = new SampleChart(getActivity());
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			chartView.setW(dm.widthPixels);
			frameLayout.removeAllViews();
			frameLayout.addView(chartView);
			load1m();
		}
		return v;
	}
	
	private void load1m() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 连接webservice，加载数据，数据填到datas里面
				Webservicecanshu c1 = new Webservicecanshu();
				List<Webservicecanshu> list1 = new ArrayList<Webservicecanshu>();
				// Parameter names here are "CityName" and "Index", unlike the week request's
				// "cityName" and "type".
				c1.canshuming = "CityName";
				String cityName = getActivity().getIntent().getStringExtra("cityname");
				c1.value = cityName;
				list1.add(c1);
				
				Webservicecanshu c2 = new Webservicecanshu();
				c2.canshuming = "Index";
				c2.value ="1y";
				list1.add(c2);
				SoapObject s = AndroidWebService.GetWebServiceData(
						"http://tempuri.org/", "GetCityAQIStatic",
						Commons.airstationServer, list1);
				// Assigned from the worker thread; the SUCCESS message is sent only after this
				// assignment.
				YearHistoryFragment.this.datas = FormatWebService.getWeekHistory(s);
				Message msg = new Message();
				msg.what = SUCCESS;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				// Each array holds seven colours, ordered good, fine, mild, moderate, severe,
				// serious, then none, matching the seven-slot length of datas.
				int[] colors2 = new int[]{getActivity().getResources().getColor(R.color.good2),
						getActivity().getResources().getColor(R.color.fine2),
						getActivity().getResources().getColor(R.color.mild2),
						getActivity().getResources().getColor(R.color.moderate2),
						getActivity().getResources().getColor(R.color.severe2),
						getActivity().getResources().getColor(R.color.serious2),
						getActivity().getResources().getColor(R.color.none2)
						};
				int[] colors1 = new int[]{getActivity().getResources().getColor(R.color.good1),
						getActivity().getResources().getColor(R.color.fine1),
						getActivity().getResources().getColor(R.color.mild1),
						getActivity().getResources().getColor(R.color.moderate1),
						getActivity().getResources().getColor(R.color.severe1),
						getActivity().getResources().getColor(R.color.serious1),
						getActivity().getResources().getColor(R.color.none),
						};
				DisplayMetrics dm = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Runs after each successful load, so any earlier pie content is removed.
				frameLayoutPie.removeAllViews();
				break;
			}
		};
	};
	
	
}
