/*
 * Shows a grid of station records for one fixed county group and lets the user star it as the
 * start page. The record list lives in deleteAirList, which the adapter reads directly, so new
 * data from the constructor or setDelete is copied into that same list and the adapter is
 * notified. The first record's date_Time feeds the publish-time header. The star button toggles a
 * SharedPreferences entry between cityCounty and absent, and refresh hands the reload back to the
 * host activity through GetDate.
 */
package com.dorsaza.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsaza.adapter.CountyFragmentAdapter;
import com.dorsaza.aqi.hebei.HelpActivity;
import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.help.DateHelp;
import com.dorsaza.intface.GetDate;
import com.dorsaza.webservice.GetAirStationDate;

import java.util.ArrayList;
import java.util.List;

/**
 * The system recreates fragments with the no-argument constructor, which leaves deleteAirList
 * empty until setDelete is called.
 */
@SuppressLint("ValidFragment")
public class CountyFragment extends Fragment implements OnClickListener {
	private GridView view_county_gridview;
	private CountyFragmentAdapter countyFragmentAdapter;
	/**
	 * Shared by reference with the adapter, so it is only ever cleared and refilled, never
	 * reassigned.
	 */
	private List<GetAirStationDate> deleteAirList = new ArrayList<GetAirStationDate>();
	private TextView currentTime;
	private Button btnStar, help, refresh;
	/**
	 * Value written under the "star" key when this page is starred, and compared against it to
	 * decide the button state.
	 */
	public static String cityCounty = "省直管县(市)";
	private GetDate mCallBack;

	public CountyFragment(List<GetAirStationDate> deleteAir) {
		deleteAirList.clear();
		deleteAirList.addAll(deleteAir);
	}

	public CountyFragment() {
	}

	/**
	 * The host must implement GetDate; if the cast fails the exception is swallowed and mCallBack
	 * stays null for the refresh button.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallBack = (GetDate) activity;
		} catch (Exception e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_county, null);
		view_county_gridview = (GridView) v.findViewById(R.id.view_county_gridview);
		countyFragmentAdapter = new CountyFragmentAdapter(getActivity(), deleteAirList);
		view_county_gridview.setAdapter(countyFragmentAdapter);
		btnStar = (Button) v.findViewById(R.id.btn_star);
		help = (Button) v.findViewById(R.id.btn_help);
		refresh = (Button) v.findViewById(R.id.btn_refresh);
		currentTime = (TextView) v.findViewById(R.id.view_current_time);
		btnStar.setOnClickListener(this);
		help.setOnClickListener(this);
		refresh.setOnClickListener(this);
		// With an empty list the header keeps whatever text it already had.
		if (deleteAirList.size() != 0) {
			currentTime.setText("发布时间：" + DateHelp.fabuTime(deleteAirList.get(0).date_Time));
		}
		setStar();
		return v;
	}

	/**
	 * Before onCreateView has built the adapter this call does nothing, so the passed list is not
	 * kept.
	 */
	public void setDelete(List<GetAirStationDate> deleteAir) {
		if (countyFragmentAdapter != null) {
			deleteAirList.clear();
			deleteAirList.addAll(deleteAir);
			countyFragmentAdapter.notifyDataSetChanged();
			if (deleteAir.size() != 0) {
				currentTime.setText("发布时间：" + DateHelp.fabuTime(deleteAir.get(0).date_Time));
			}
			setStar();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_star:
			// Both the preferences file and the key are named "star"; a null default means nothing
			// is starred.
			SharedPreferences preferences = getActivity().getSharedPreferences("star", Context.MODE_PRIVATE);
			String star = preferences.getString("star", null);
			if (star != null && TextUtils.equals(cityCounty, star)) {
				// Putting null for a key removes it, so no page is the default afterwards; commit
				// writes synchronously.
				preferences.edit().putString("star", null).commit();
				btnStar.setSelected(false);
				Toast.makeText(getActivity(), "下次进入系统默认显示退出时的城市", Toast.LENGTH_LONG).show();
			} else {
				preferences.edit().putString("star", cityCounty).commit();
				btnStar.setSelected(true);
				Toast.makeText(getActivity(), "已设为首选页，下次默认显示", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_help:
			Intent intent = new Intent(getActivity(), HelpActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_refresh:
			mCallBack.GetAirDate();
			break;
		default:
			break;
		}
	}

	/**
	 * Guards against a detached fragment and against being called before btnStar is inflated.
	 */
	public void setStar() {
		if (getActivity() != null) {
			SharedPreferences preferences = getActivity().getSharedPreferences("star", Context.MODE_PRIVATE);
			String star = preferences.getString("star", null);
			boolean isStar = TextUtils.equals(star, cityCounty);
			if (btnStar != null) {
				btnStar.setSelected(isStar);
			}
		}
	}

}
