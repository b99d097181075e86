/*
 * Shows a month view with a full-width SampleChart and a pie built from per-status day counts. The
 * counts come first from the host's SaveHistroyData cache; if that returns null, a background
 * thread calls the GetCityAQIStatic web service with the intent's "cityname" and Index "1m",
 * parses the reply into CityAQIStatic items, stores them back in the host, and posts SUCCESS. The
 * handler then draws the pie on the thread that owns its Looper, so later views reuse the cached
 * list without another request.
 */
package com.dorsaza.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.chart.PieView;
import com.dorsaza.chart.SampleChart;
import com.dorsaza.entity.CityAQIStatic;
import com.dorsaza.help.AirStationHelp;
import com.dorsaza.intface.SaveHistroyData;
import com.dorsaza.web.AndroidWebService;
import com.dorsaza.web.FormatWebService;
import com.dorsaza.webservice.Commons;
import com.dorsaza.webservice.Webservicecanshu;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Marks that a non-default fragment constructor warning is deliberately ignored.
 */
@SuppressLint("ValidFragment")
public class MonthHistoryFragment extends Fragment {
   private  FrameLayout frameLayout;
   private FrameLayout frameLayoutPie;
	/**
	 * Initial size is irrelevant; DrawPie replaces the array with one sized to dataList.
	 */
	private int[] datas = new int[7];;
	private List<CityAQIStatic> dataList = new ArrayList<CityAQIStatic>();
	private SaveHistroyData mCallBack;
	private final int SUCCESS = 1;
	/**
	 * Created without a Looper argument, so it binds to the thread that builds the fragment and
	 * DrawPie runs there, not on the worker.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				try {
					DrawPie();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = null;
		// With no container nothing is inflated and null is returned, so no chart or request
		// happens.
		if (container != null) {
			v = inflater.inflate(R.layout.fragment_month_year, null);
			frameLayout =(FrameLayout) v.findViewById(R.id.fragment_month_sample);
			frameLayoutPie =(FrameLayout) v.findViewById(R.id.fragment_month_pie);
			SampleChart chartView = new SampleChart(getActivity());
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			chartView.setW(dm.widthPixels);
			frameLayout.removeAllViews();
			frameLayout.addView(chartView);
			// Null means the host has no month data yet; an empty non-null list still draws an
			// empty pie.
			dataList = mCallBack.getMonth();
			if (dataList != null) {
				try {
					DrawPie();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				load1m();
			}
		}
		return v;
	}

	private void load1m() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Webservicecanshu canshu = new Webservicecanshu();
				List<Webservicecanshu> listZhanDian = new ArrayList<Webservicecanshu>();
				canshu.canshuming = "CityName";
				// Runs on the worker thread, so the fragment must still be attached or getActivity
				// returns null.
				String cityname = getActivity().getIntent().getStringExtra("cityname");
				canshu.value = cityname;
				listZhanDian.add(canshu);
				canshu = new Webservicecanshu();
				canshu.canshuming = "Index";
				canshu.value = "1m";
				listZhanDian.add(canshu);
				// Blocking SOAP call; it must stay off the main thread.
				SoapObject dateSourseSoap = AndroidWebService.GetWebServiceData("http://tempuri.org/", "GetCityAQIStatic",
						Commons.airstationServer, listZhanDian);
				dataList = FormatWebService.getDatasHistory(dateSourseSoap);
				// Hands the parsed list to the host so recreating this view skips the network.
				mCallBack.saveMonth(dataList);
				Message msg = new Message();
				msg.what = SUCCESS;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement SaveHistroyData; a failed cast leaves mCallBack null.
			mCallBack = (SaveHistroyData) activity;
		} catch (Exception e) {
		}
	}

	private void DrawPie() throws Exception {
		// Seven colours in a fixed order; slice i takes colour i, so dataList order decides each
		// slice's colour.
		int[] shade_colors = new int[] { getActivity().getResources().getColor(R.color.good2),
				getActivity().getResources().getColor(R.color.fine2),
				getActivity().getResources().getColor(R.color.mild2),
				getActivity().getResources().getColor(R.color.moderate2),
				getActivity().getResources().getColor(R.color.severe2),
				getActivity().getResources().getColor(R.color.serious2),
				getActivity().getResources().getColor(R.color.none2) };
		int[] colors = new int[] { getActivity().getResources().getColor(R.color.good1),
				getActivity().getResources().getColor(R.color.fine1),
				getActivity().getResources().getColor(R.color.mild1),
				getActivity().getResources().getColor(R.color.moderate1),
				getActivity().getResources().getColor(R.color.severe1),
				getActivity().getResources().getColor(R.color.serious1),
				getActivity().getResources().getColor(R.color.none) };
		datas = new int[dataList.size()];
		for (int i = 0; i < dataList.size(); i++) {
			// Each COUNT must be an integer string, e.g. "12","8","3" gives {12,8,3}; a null or
			// non-numeric value throws and the callers' catch leaves the pie undrawn.
			datas[i] = Integer.parseInt(dataList.get(i).COUNT);
		}
		PieView pieView = new PieView(getActivity(), colors, shade_colors,
				AirStationHelp.getPieData(datas),null, "");
		pieView.setList(dataList);
		// Clears the previous pie so a second draw replaces rather than stacks.
		frameLayoutPie.removeAllViews();
		frameLayoutPie.addView(pieView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
}
