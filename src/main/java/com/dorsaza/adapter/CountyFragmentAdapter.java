/*
 * Lists the entries of deleteAirList as rows, each showing its AQI in a RoundView tinted by the
 * entry's quality level, the city name in bold and a status text. Tapping a row opens
 * HistoryActivity for that entry. Rows are recycled by the list, so getView refills every field
 * and rebinds the click listener on each call.
 */
package com.dorsaza.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsaza.aqi.hebei.HistoryActivity;
import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.webservice.GetAirStationDate;
import com.dorsaza.widget.RoundView;

import java.util.List;

public class CountyFragmentAdapter extends BaseAdapter {

	Context context;

	/**
	 * getCount and getView read this list on every call, so its owner must call
	 * notifyDataSetChanged after changing it.
	 */
	private List<GetAirStationDate> deleteAirList;

	public CountyFragmentAdapter(Context context,
			List<GetAirStationDate> deleteAirList) {
		super();
		this.context = context;
		this.deleteAirList = deleteAirList;
	}

	@Override
	public int getCount() {
		return deleteAirList.size();
	}

	@Override
	public Object getItem(int position) {
		return deleteAirList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever entries are added or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent only when no recycled row is offered; recycled rows keep
			// their views and have every field overwritten below.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adpter_county_item, null);
		}
		RoundView adpter_county_citywuranzhishu = (RoundView) convertView
				.findViewById(R.id.adpter_county_citywuranzhishu);
		TextView adpter_county_cityname = (TextView) convertView
				.findViewById(R.id.adpter_county_cityname);
		TextView adpter_county_citywuranchengdu = (TextView) convertView
				.findViewById(R.id.adpter_county_citywuranchengdu);

		adpter_county_citywuranzhishu
				.setTextString(deleteAirList.get(position).Aqi);
		// KongQiQualityLevel must hold a decimal integer; a null or non-numeric value makes
		// parseInt throw NumberFormatException.
		int num = Integer
				.parseInt(deleteAirList.get(position).KongQiQualityLevel);

		// Levels 1 to 6 each get a fixed background colour; any other number falls back to light
		// gray.
		switch (num) {
		case 1:
			adpter_county_citywuranzhishu.setRoundview_bg_color(Color
					.parseColor("#009966"));
			break;
		case 2:
			adpter_county_citywuranzhishu.setRoundview_bg_color(Color
					.parseColor("#F0CB0B"));
			break;
		case 3:
			adpter_county_citywuranzhishu.setRoundview_bg_color(Color
					.parseColor("#FF9933"));
			break;
		case 4:
			adpter_county_citywuranzhishu.setRoundview_bg_color(Color
					.parseColor("#CC0033"));
			break;
		case 5:
			adpter_county_citywuranzhishu.setRoundview_bg_color(Color
					.parseColor("#660099"));

			break;

		case 6:
			adpter_county_citywuranzhishu.setRoundview_bg_color(Color
					.parseColor("#6E281A"));

			break;

		default:
			adpter_county_citywuranzhishu.setRoundview_bg_color(Color.LTGRAY);
			break;
		}
		
		
		adpter_county_cityname.setText(deleteAirList.get(position).CityName);
		adpter_county_cityname.getPaint().setFakeBoldText(true);
		String cityzhuangkuang = deleteAirList.get(position).QuailtyZhuangKuang;
		// substring(0) returns the whole string, so only a status of exactly "优" or "良" is
		// replaced by its two-character form; other values, including null, pass through
		// unchanged.
		if (cityzhuangkuang != null && !cityzhuangkuang.equals("")
				&& cityzhuangkuang.substring(0).equals("优")) {
			cityzhuangkuang = "优良";
		} else if (cityzhuangkuang != null && !cityzhuangkuang.equals("")
				&& cityzhuangkuang.substring(0).equals("良")) {
			cityzhuangkuang = "良好";
		}
		adpter_county_citywuranchengdu
				.setText(cityzhuangkuang);

		// Set on every call so a recycled row opens the entry it now shows; the final position is
		// captured for this binding.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				// HistoryActivity receives the city name, the AQI and the day status under the
				// keys cityname, value and desc.
				it.putExtra("cityname", deleteAirList.get(position).CityName);
				it.putExtra("value", deleteAirList.get(position).Aqi);
				it.putExtra("desc", deleteAirList.get(position).DayQuailtyZhuangKuang);
				it.setClass(context, HistoryActivity.class);
				context.startActivity(it);
			}
		});

		return convertView;
	}

}
