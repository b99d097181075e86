/*
 * Lists one row per HBCityOrderInWholeCountry entry. Each row shows a short month-and-day date,
 * the Hebei_Count text, and either Hebei_Desc or "无" when the count is "0".
 */
package com.dorsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.entity.HBCityOrderInWholeCountry;

import java.util.List;

public class QuanGuoGaiKuangAdapter extends BaseAdapter {

	List<HBCityOrderInWholeCountry> list;
	Context context;

	public QuanGuoGaiKuangAdapter(Context context,
			List<HBCityOrderInWholeCountry> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflates a fresh row on every call instead of reusing convertView, so nothing carries
		// over between rows.
		convertView = inflater.inflate(R.layout.adapter_quanguogaikuang, null);
		TextView gaikuang_riqi = (TextView) convertView
				.findViewById(R.id.gaikuang_riqi);
		TextView gaikuang_shuliang = (TextView) convertView
				.findViewById(R.id.gaikuang_shuliang);
		TextView gaikuang_neirong = (TextView) convertView
				.findViewById(R.id.gaikuang_neirong);

		gaikuang_riqi.setText(getRiQi(list.get(position).DataDate));
		gaikuang_shuliang.setText(list.get(position).Hebei_Count);
		// Compares the count as text, so only the exact string "0" shows "无".
		if (list.get(position).Hebei_Count.equals("0")) {
			gaikuang_neirong.setText("无");
		} else {
			gaikuang_neirong.setText(list.get(position).Hebei_Desc);
		}

		return convertView;
	}

	/**
	 * Takes the part before "T", splits it on "-", and builds month + "月" + day + "日". A month of
	 * "03" becomes "3", because replace drops its zero. "10" is kept whole because its first
	 * character is not '0', which stops its zero from being stripped. The day keeps any leading
	 * zero, so "07" stays "07".
	 */
	private String getRiQi(String dateTime) {
		String[] dateAndTime = dateTime.split("T");
		String[] ymd = dateAndTime[0].split("-");
		if (ymd[1].charAt(0) == '0') {
			return ymd[1].replace("0", "") + "月" + ymd[2] + "日";
		} else {
			return ymd[1] + "月" + ymd[2] + "日";
		}
	}

}
