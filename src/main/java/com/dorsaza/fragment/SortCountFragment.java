/*
 * Shows cities ranked by their zhzs value. The record list comes from the "airList" argument or
 * the host intent's "list" extra, is sorted in place with ZHZSComparator, and each record becomes
 * a row map of rank, city and zhzs for MySimpleAdapter. Ranks run 1, 2, 3 by position with no tie
 * handling. Tapping a row opens no screen; it hands the city name back as the host activity's
 * result and finishes the host.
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
import android.widget.TextView;

import com.dorsaza.adapter.MySimpleAdapter;
import com.dorsaza.aqi.hebei.ShiJiaZhuangActivity;
import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.utils.ZHZSComparator;
import com.dorsaza.webservice.GetAirStationDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SortCountFragment extends Fragment{
	private TextView tv;
	private List<GetAirStationDate> list = new ArrayList<GetAirStationDate>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (container == null) {
			return null;
		}
		// Unlike the daily fragment, the list read here is sorted directly rather than copied
		// first.
		list = (List<GetAirStationDate>) getArguments().getSerializable("airList");
		if (list == null) {
			list = (List<GetAirStationDate>)getActivity().getIntent().getSerializableExtra("list");
		}
		
		// Sorting is skipped when neither source supplies a list.
		if (list != null) {
			Comparator comp = new ZHZSComparator();
			Collections.sort(list, comp);
		}
		
		View v = inflater.inflate(R.layout.fragment_sort_city, null);	
		tv = (TextView) v.findViewById(R.id.city_list_head_biaozhun);
		// The header label is replaced so the value column is titled for the composite index shown
		// instead of AQI.
		tv.setText("综合指数");
		final ListView mListView = (ListView)v.findViewById(R.id.fragment_sort_city_list);		
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String,Object>>();
		try{	
			int i = 1;
			for(GetAirStationDate rc:list){
				HashMap<String, Object> map = new HashMap<String, Object>();		
				String cityName = rc.CityName;
				// Ranks are strictly positional: equal zhzs values still get consecutive numbers
				// such as 1 and 2.
				map.put("sataionOrder", Integer.toString(i));
				map.put("CityAQI", rc.zhzs);
				map.put("City", cityName);				
				listItem.add(map);
				i++;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
				
		// Only three key/view pairs are bound, rank, city and zhzs; no quality text is passed.
		MySimpleAdapter listItemAdapter = new MySimpleAdapter(getActivity(), listItem, R.layout.item_paiming_city, new String[]{"sataionOrder","City", "CityAQI" }, 
				new int[]{R.id.city_tv_index,R.id.city_TextView111, R.id.city_TextView222 },0);
		mListView.setAdapter(listItemAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String cityName = (String) listItem.get(position).get("City");
				Intent it = new Intent(getActivity(),ShiJiaZhuangActivity.class);
				it.putExtra("city", cityName);
				// The city rides in the result intent with result code 0, and finish closes the
				// host so the result goes back to the activity that started it for a result.
				getActivity().setResult(0,it);
				getActivity().finish();
			}
		});
		return v;
	}
}
