/*
 * Shows yesterday's city AQI ranking, loaded from the YesterdaySelectCityAqi SOAP call when the
 * hosting SortCityAcyivity calls setDate. The request runs through the han Handler in three steps.
 * Message 2 shows a progress dialog and starts the worker thread, message 3 receives and parses
 * the reply, and message 1 renders it. There are no scope or order options: rows are always the
 * reverse of the ArrayComparator order.
 */
package com.dorsaza.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsaza.adapter.MySimpleAdapter;
import com.dorsaza.aqi.hebei.SortCityAcyivity;
import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.help.DateHelp;
import com.dorsaza.utils.ArrayComparator;
import com.dorsaza.utils.SharedPreferencesMy;
import com.dorsaza.web.AndroidWebService;
import com.dorsaza.web.FormatWebService;
import com.dorsaza.webservice.Commons;
import com.dorsaza.webservice.GetAirStationDate;
import com.dorsaza.widget.ProgressDialogView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class PaimingFragmentZuoRi extends Fragment implements SortCityAcyivity.ZuoRiPaiHan {
	private ProgressDialogView progressDialogView;
	private String cityName;
	private int position = 0;
	private String date_Time = "2013-01-01 23:00:00";
	private ListView mListView;
	private TextView toast;
	List<GetAirStationDate> Date = new ArrayList<GetAirStationDate>();
	List<GetAirStationDate> Date1 = new ArrayList<GetAirStationDate>();
	/**
	 * Parsed reply of the last fetch; setDateZuoTian copies it into Date before sorting.
	 */
	private List<GetAirStationDate> airStationDatelist = new ArrayList<GetAirStationDate>();

	/**
	 * Message codes: 2 starts a fetch, 3 carries its result, and 1 renders the stored list.
	 */
	Handler han = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				setDateZuoTian();
				break;
			case 2:
				progressDialogView = new ProgressDialogView(getActivity());
				if(progressDialogView != null){
					progressDialogView.show();
				}
				((SortCityAcyivity)getActivity()).isZuoTian = false;
				// isZuoTian is cleared just before the request; a reply that arrives after the
				// activity has set the flag true is dropped in message 3.
				new Thread(new Runnable() {
					@Override
					public void run() {
						SoapObject result = AndroidWebService.GetWebServiceData("http://tempuri.org/",
								"YesterdaySelectCityAqi", Commons.airstationServer,null);
						Message msg = new Message();
						msg.what = 3;
						msg.obj = result;
						han.sendMessage(msg);
					}
				}).start();
				break;
			case 3:
				if (progressDialogView != null && progressDialogView.isShowing()) {
					progressDialogView.dismiss();
				}
				if(!((SortCityAcyivity)getActivity()).isZuoTian){
					if (msg != null) {
						SoapObject result = (SoapObject) msg.obj;
						airStationDatelist = FormatWebService.FormatAirStationDate(result);
						// The reply is parsed before the null check. A non-null result queues
						// message 1 to render, while a null one shows the timeout toast with no
						// retry.
						if (result != null) {
							han.sendEmptyMessage(1);
						} else {
							Toast.makeText(getActivity(), "获取数据超时", Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registers itself as the activity's zuotian callback even when container is null; in that
		// case null is returned and mListView stays unset.
		super.onCreateView(inflater, container, savedInstanceState);
		((SortCityAcyivity) getActivity()).zuotian = this;
		View v = null;
		if (container != null) {
			v = inflater.inflate(R.layout.fragment_paiming_list, null);
			mListView = (ListView) v.findViewById(R.id.paiming_sort_listview);
			toast = (TextView) v.findViewById(R.id.toast);
		}
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Copies, sorts and reverses the fetched stations, then builds ranked rows in which a row with
	 * the same AQI as the previous one repeats its rank. The try spans the whole build, so an
	 * exception leaves listItem partly filled, yet the adapter is still set. An empty list also
	 * replaces the previous one.
	 */
	private void setDateZuoTian() {
		cityName = getArguments().getString("city");
		if (cityName == null) {
			cityName = getActivity().getIntent().getStringExtra("cityName");
		}
		// 生成动态数组，加入数据
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		try {
			int i;
			Date.clear();
			Date1.clear();
			for (i = 0; i < airStationDatelist.size(); i++) {
				Date.add(airStationDatelist.get(i));
			}
			
			if (Date != null) {
				@SuppressWarnings("unchecked")
				Comparator<Object> comp = new ArrayComparator();
				Collections.sort(Date, comp);
			}
			for (i = 0; i < Date.size(); i++) {
				Date1.add(Date.get(Date.size() - i - 1));
			}
			// 生成动态数组，加入数据
			i = 0;
			for (GetAirStationDate getAirStationDate : Date1) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				String _CityName = getAirStationDate.CityName;
				if (i != 0 && listItem.get(i - 1).get("CityAQI")
						.equals(getAirStationDate.Aqi)) {
					map.put("sataionOrder", listItem.get(i - 1)
							.get("sataionOrder"));
				} else {
					 map.put("sataionOrder", Integer.toString(i + 1));
				}
				map.put("CityAQI", getAirStationDate.Aqi);
				map.put("City", _CityName);

				String time = DateHelp.fabuTime(getAirStationDate.date_Time);
				if (DateHelp.CompareTime(date_Time, time) == -1) {
					date_Time = time;
				}
				if (_CityName.equals(cityName)) {
					position = i;
				}
				i++;
				listItem.add(map);
			}
			SharedPreferencesMy.putInfo(getActivity(), DateHelp.fabuTime(Date1.get(0).date_Time));
			((SortCityAcyivity) getActivity()).setTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		MySimpleAdapter listItemAdapter = new MySimpleAdapter(getActivity(),listItem, R.layout.item_paiming,
				new String[] { "sataionOrder", "City", "CityAQI" },
				new int[] { R.id.tv_index, R.id.TextView111, R.id.TextView222 }, 1);
		mListView.setAdapter(listItemAdapter);
	}

	@Override
	public void setDate(boolean qiangzhi) {
		han.sendEmptyMessage(2);//网络请求
	}

}
