/*
 * Shows a ranked list of cities by daily AQI. onCreateView takes the station records from the
 * fragment arguments or, failing that, from the host activity's intent, copies and sorts them with
 * ArrayComparatorDay, then reverses that order into list1 and turns each record into a row map for
 * MySimpleAdapter. Rows with equal DayAqi share a rank. Tapping a row opens ShiJiaZhuangActivity
 * for that row's city after flagging the host SortCityAcyivity and clearing ShiJiaZhuangActivity's
 * static canExit.
 */
package com.dorsaza.fragment;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorsaza.adapter.MySimpleAdapter;
import com.dorsaza.aqi.hebei.ShiJiaZhuangActivity;
import com.dorsaza.aqi.hebei.SortCityAcyivity;
import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.utils.ArrayComparatorDay;
import com.dorsaza.webservice.GetAirStationDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SortAQIFragmentDay extends Fragment{
	/**
	 * Working copy of the incoming records, sorted in place; it is cleared on every onCreateView
	 * so a recreated view does not append to earlier contents.
	 */
	private List<GetAirStationDate> list = new ArrayList<GetAirStationDate>();
	/**
	 * The sorted records in reverse order; rows are built from this list, so the first row is the
	 * last element after sorting.
	 */
	private List<GetAirStationDate> list1 = new ArrayList<GetAirStationDate>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (container == null) {
			return null;
		}
		// Arguments take precedence; the intent extra "list" is read only when "airList" is
		// absent.
		List<GetAirStationDate> records = (List<GetAirStationDate>) getArguments().getSerializable("airList");
		if (records == null) {
			records = (List<GetAirStationDate>)getActivity().getIntent().getSerializableExtra("list");
		}
		
		list.clear();
		for (int i = 0; i < records.size(); i++) {
			list.add(records.get(i));
		}
		Comparator comp = new ArrayComparatorDay();
		Collections.sort(list, comp);
		list1.clear();
		// Reverse copy: for size 3, i = 0, 1, 2 reads indices 2, 1, 0.
		for (int i = 0; i < list.size(); i++) {
			list1.add(list.get(list.size() - i - 1));
		}
		
		int i = 0;
		View v = inflater.inflate(R.layout.fragment_sort_city, null);	
		final ListView mListView = (ListView)v.findViewById(R.id.fragment_sort_city_list);		
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String,Object>>();
		// If building a row throws, the stack trace is printed and the adapter gets only the rows
		// added before the failure.
		try{	
			for(GetAirStationDate rc:list1){
				HashMap<String, Object> map = new HashMap<String, Object>();		
				String cityName = rc.CityName;
				// Ties share a rank and the next distinct value jumps to its row position, so
				// DayAqi values 50, 50, 60 in that order get ranks "1", "1", "3". The check
				// compares with the previous row's stored CityAQI using equals, so it depends on
				// DayAqi's type.
				if (i == 0 || !listItem.get(i - 1).get("CityAQI").equals(rc.DayAqi)) {
					map.put("sataionOrder", Integer.toString(i + 1));
				} else {
					map.put("sataionOrder", listItem.get(i - 1).get("sataionOrder"));
				}
				
				map.put("CityAQI", rc.DayAqi);
				map.put("City", cityName);
				map.put("sataion", rc.DayQuailtyZhuangKuang);

				listItem.add(map);
				i++;
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		// The key array and view-id array pair up by position: rank, city name, AQI and quality
		// text fill the four item views in that order.
		MySimpleAdapter listItemAdapter = new MySimpleAdapter(getActivity(),listItem,
                R.layout.item_paiming_city,
                new String[] {"sataionOrder","City", "CityAQI", "sataion"},
                new int[] {R.id.city_tv_index,R.id.city_TextView111, R.id.city_TextView222,R.id.city_TextView333},
                0);

		mListView.setAdapter(listItemAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position is used as an index into listItem, the same list handed to the adapter.
				String cityName = (String) listItem.get(position).get("City");
        		// The extras city, bool and fromSort go to ShiJiaZhuangActivity; the host is then
        		// cast to SortCityAcyivity, so this fragment works only under that activity.
        		Intent it = new Intent(getActivity(),ShiJiaZhuangActivity.class);
        		it.putExtra("city", cityName);
        		it.putExtra("bool", true);
        		it.putExtra("fromSort", true);
        		((SortCityAcyivity)getActivity()).isCheckItem = true;
        		ShiJiaZhuangActivity.canExit = false;
        		startActivity(it);
			}
		});
		return v;
	}
}
