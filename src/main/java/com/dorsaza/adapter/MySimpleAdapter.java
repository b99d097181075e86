/*
 * Extends SimpleAdapter to stripe list rows and optionally highlight chosen cities. Rows alternate
 * between white and item_blue3 backgrounds by position. When highlight is nonzero, a row whose
 * TextView111 text is one of fifteen listed city names gets item_current instead.
 */
package com.dorsaza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorsaza.aqi.shijiazhuang.R;

import java.util.List;
import java.util.Map;

public class MySimpleAdapter extends SimpleAdapter {

	private static final String TAG = "MySimpleAdapter";
	/**
	 * These are color resource ids, not color values, since getView passes them to
	 * setBackgroundResource. Positions 0, 2, 4 get white and 1, 3, 5 get item_blue3.
	 */
	private static int[]         mColors                   = {
			R.color.white, R.color.item_blue3
													};
	/**
	 * Zero turns the city highlight off, and any other value turns it on.
	 */
	private int 				 highlight				   = 0;

	public MySimpleAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, int highlight) {
		super(context, data, resource, from, to);
		this.highlight = highlight;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 这里可以对itme进行单独设置

		int backgroundRes = mColors[position % mColors.length];

		View view = super.getView(position, convertView, parent);

		// The stripe is applied after super.getView has bound the data, so the check below can
		// read the bound text and override the stripe.
		view.setBackgroundResource(backgroundRes);

		if (highlight != 0) {
			TextView tv = (TextView) view.findViewById(R.id.TextView111);
			// Rows whose layout lacks TextView111 are only striped.
			if (tv != null) {
				if (tv.getText().toString().equals("石家庄")
						|| tv.getText().toString().equals("辛集")
						|| tv.getText().toString().equals("唐山")
						|| tv.getText().toString().equals("邯郸")
						|| tv.getText().toString().equals("邢台")
						|| tv.getText().toString().equals("保定")
						|| tv.getText().toString().equals("定州")
						|| tv.getText().toString().equals("张家口")
						|| tv.getText().toString().equals("承德")
						|| tv.getText().toString().equals("沧州")
						|| tv.getText().toString().equals("廊坊")
						|| tv.getText().toString().equals("衡水")
						|| tv.getText().toString().equals("秦皇岛")
						|| tv.getText().toString().equals("北京")
						|| tv.getText().toString().equals("天津")) {
					view.setBackgroundResource(R.color.item_current);
				}
			}
		}

		return view;
	}

}
