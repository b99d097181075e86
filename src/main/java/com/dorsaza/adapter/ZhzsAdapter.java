/*
 * Backs a ranking list view with a list of composite-index records. Each row shows its one-based
 * rank, the city name, the index value and the primary pollutant. Rows alternate between two
 * background colours. The list is kept by reference, so the caller's order of items sets the
 * ranks.
 */
package com.dorsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.entity.ZongHezhiDate;

import java.util.List;

/**
 * 综合指数排名列表：排名、城市、综合指数、首要污染物（按服务端返回的顺序排名）
 */
public class ZhzsAdapter extends BaseAdapter {

	private Context context;
	private List<ZongHezhiDate> list;

	public ZhzsAdapter(Context context, List<ZongHezhiDate> list) {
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
		// The row id is just the position, so an id only names the same record while the list
		// order stays the same.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when the list view offers no recycled one. A recycled row keeps
		// its old texts and colour until the lines below overwrite them all.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_zhzs, null);
		}
		// The rank is the position plus one, so position 0 shows "1".
		ZongHezhiDate item = list.get(position);
		((TextView) convertView.findViewById(R.id.zhzs_index)).setText(Integer.toString(position + 1));
		((TextView) convertView.findViewById(R.id.zhzs_city)).setText(item.CityName);
		((TextView) convertView.findViewById(R.id.zhzs_value)).setText(item.ZHZS);
		((TextView) convertView.findViewById(R.id.zhzs_pollutant)).setText(item.PrimaryPollutant);
		// Even positions are white and odd ones blue: position 0 (rank 1) is white and position 1
		// (rank 2) is blue.
		convertView.setBackgroundResource(position % 2 == 0 ? R.color.white : R.color.item_blue3);
		return convertView;
	}
}
