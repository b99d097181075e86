/*
 * Fetches a city's year-on-year air quality breakdown and draws it as a chart. onCreateView
 * inflates the layout and starts load1m, which calls the CityTongBiAnalysis web method on a
 * background thread for the city in the host intent's "cityname" extra, stores the parsed rows in
 * dataList, passes them to the host through SaveHistroyData and posts SUCCESS to the handler. The
 * handler then runs addChart, which shows a placeholder text when there are no rows and otherwise
 * builds a TongBiChart over six quality categories. The host must implement SaveHistroyData, which
 * onAttach captures before the view is created.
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
import android.widget.TextView;

import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.chart.TongBiChart;
import com.dorsaza.entity.CityTongBiAnalysis;
import com.dorsaza.intface.SaveHistroyData;
import com.dorsaza.parsesaop.DataTableResultInfo;
import com.dorsaza.parsesaop.ParseSoapDataTableResultInfo;
import com.dorsaza.web.AndroidWebService;
import com.dorsaza.webservice.Commons;
import com.dorsaza.webservice.Webservicecanshu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class TongBiFragment extends Fragment {
	
	/**
	 * Container that receives either the chart or the no-data text.
	 */
	private FrameLayout chart;
	/**
	 * Message code shared by load1m and the handler.
	 */
	private final int SUCCESS = 1;
	/**
	 * Written on the worker thread in load1m and read by addChart once SUCCESS arrives; the write
	 * happens before sendMessage.
	 */
	private List<CityTongBiAnalysis> dataList = new ArrayList<CityTongBiAnalysis>();
	private int[] colors = {Color.parseColor("#3386C2"), Color.parseColor("#4EE800")};
	private SaveHistroyData mCallBack;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (container == null) {
			return null;
		}
		View v = inflater.inflate(R.layout.fragment_tongbi, null);
		chart = (FrameLayout) v.findViewById(R.id.chart);
		load1m();
		return v;
	}

	// 开启线程去获取同比数据
		private void load1m() {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The web method takes a single parameter, CityName, whose value is the
					// intent's "cityname" extra.
					Webservicecanshu canshu = new Webservicecanshu();
					List<Webservicecanshu> list = new ArrayList<Webservicecanshu>();
					canshu.canshuming = "CityName";
					String cityName = getActivity().getIntent().getStringExtra(
							"cityname");
					canshu.value = cityName;
					list.add(canshu);
					// 获取soap对象
					SoapObject result = AndroidWebService.GetWebServiceData(
							"http://tempuri.org/", "CityTongBiAnalysis",
							Commons.airstationServer, list);
					// 从soap对象解析返回数据，保存在DataTableResultInfo<CityTongBiAnalysis>对象中
					DataTableResultInfo<CityTongBiAnalysis> parse = ParseSoapDataTableResultInfo
							.parse(result,
									CityTongBiAnalysis.class);
					// parse.Data replaces the list wholesale; if it is null, addChart treats it
					// the same as an empty list.
					dataList = parse.Data;
					// 通知activity保存数据
					mCallBack.saveTongbi(dataList);

					// 获取完毕发送信息给handler
					Message msg = new Message();
					msg.what = SUCCESS;
					// Posting to the handler moves drawing off this worker thread, since Android
					// views may only be touched from the thread that owns them.
					handler.sendMessage(msg);
				}
			}).start();
		}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A failed cast is swallowed and mCallBack stays null; load1m calls it, so the host
			// must implement SaveHistroyData.
			mCallBack = (SaveHistroyData) activity;
		} catch (Exception e) {

		}
	}
	/**
	 * Built with the no-argument Handler constructor when the fragment object is created, so it is
	 * bound to the creating thread's looper and handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			//数据获取完毕，绘制同比图
			case SUCCESS:
				try {
					// Failures in addChart, such as a non-numeric count, are only printed, leaving
					// the container empty.
					addChart();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	//绘制同比图的方法
	private void addChart() {
		// 得到屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		// dm.widthPixels is passed to TongBiChart as the screen width.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 如果请求到的数据为空
		if (dataList == null || dataList.size() == 0) {
			TextView textView = new TextView(getActivity());
			textView.setText("暂无数据");
			chart.addView(textView);
		} else{
			//得到X轴值
			String[] xVauv = {"优", "良", "轻度", "中度", "重度", "严重"};
			//写入一个数组，用来得到最大Y轴值
			int [] tmp = new int[dataList.size()*6];
			// Each record fills six slots, i*6 to i*6+5, in the order You, Liang, QingDu, ZhongDu,
			// ZhonggDu, YanZhong, matching the six labels in xVauv.
			for (int i = 0; i < dataList.size(); i++) {
				tmp [i*6+0] = Integer.valueOf(dataList.get(i).You);
				tmp [i*6+1] = Integer.valueOf(dataList.get(i).Liang);
				tmp [i*6+2] = Integer.valueOf(dataList.get(i).QingDu);
				tmp [i*6+3] = Integer.valueOf(dataList.get(i).ZhongDu);
				tmp [i*6+4] = Integer.valueOf(dataList.get(i).ZhonggDu);
				tmp [i*6+5] = Integer.valueOf(dataList.get(i).YanZhong);
			}
			//排序得到Y轴最大值
			Arrays.sort(tmp);
			// After sorting, the last element is the largest count of any category in any record,
			// and the axis top is that plus 10, so a maximum of 37 gives 47; the 6 is the number
			// of categories.
			TongBiChart tongBiChart = new TongBiChart(getActivity(), dataList, 6, (tmp[tmp.length-1]+10), dm.widthPixels);
			tongBiChart.setxValues(xVauv);
			chart.addView(tongBiChart);
		}
	}
}
