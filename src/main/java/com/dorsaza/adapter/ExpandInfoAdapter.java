/*
 * Feeds an ExpandableListView with air-quality rows. Each group row shows a GroupEntity's city and
 * station names, its AQI and a time, over a color chosen by its KongQiQualityLevel. Each child row
 * breaks one GetAirStationDate record into seven pollutant readings. All data is read by group and
 * child index from a GetAirStationDateGroupArray, which setData can replace. Each pollutant
 * arrives as one comma-separated string whose parts supply the IAQI text, the concentration text
 * and a level; level strings "1" to "6" pick colors and icons through the private lookup helpers,
 * and any other value falls back to a default.
 */
package com.dorsaza.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.data.GroupEntity;
import com.dorsaza.help.DateHelp;
import com.dorsaza.webservice.GetAirStationDate;

import java.util.List;

public class ExpandInfoAdapter extends BaseExpandableListAdapter {

	// 1.数据源
	private GetAirStationDateGroupArray mGroupArray;
	/**
	 * Built once from the constructor's context and reused to inflate both group and child rows.
	 */
	private LayoutInflater mLayoutInflater;
	/**
	 * Used only to resolve color resources in the level-to-color helpers.
	 */
	private Context context;

	// 2.构造方法，初始化
	public ExpandInfoAdapter(Context mContext, GetAirStationDateGroupArray list) {
		super();
		this.context = mContext;
		this.mGroupArray = list;
		this.mLayoutInflater = LayoutInflater.from(mContext);
	}

	// 3.设置数据
	public void setData(GetAirStationDateGroupArray groupArray) {

		// Only swaps the reference. The list shows the new data once the caller calls
		// notifyDataSetChanged on this adapter.
		this.mGroupArray = groupArray;

	}

	// 4.获得相应的项
	@Override
	public Object getChild(int groupID, int childPosition) {
		// Uses the same lookup as getChildView, so callers of getChild get the record the child
		// row was drawn from.
		return mGroupArray.getAir(groupID, childPosition);
	}

	// 5.获得项id
	@Override
	public long getChildId(int groupID, int childPosition) {
		// Ids are just positions, which matches hasStableIds returning false.
		return childPosition;
	}

	// 6.绘制item数据项的view
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// 配置convertView
		if (convertView == null) {
			// Inflates a row only when there is no recycled one. Every text and background below
			// is set again on each call, so a reused row keeps nothing from its previous group.
			convertView = mLayoutInflater.inflate(R.layout.listview_child_item,
					null);
		}

		GetAirStationDate model = mGroupArray.getAir(
				groupPosition, childPosition);

		LinearLayout llChildItem = (LinearLayout) convertView
				.findViewById(R.id.ll_child_item);
		// Child rows carry -1 under this key, while getGroupView tags group rows with 1 under
		// ll_group_itme.
		llChildItem.setTag(R.id.ll_child_item, -1);
		llChildItem.setBackgroundColor(getbgColor(model.KongQiQualityLevel));

		// Each pollutant string is split on commas and read by index: [0] is the concentration,
		// [1] is appended after the IAQI, [2] is the IAQI or the full-width dash "－", and [3] is
		// the level passed to getLevelIcon. Every string therefore needs at least four parts.
		String[] _SO2 = model.SO2.split(",");
		boolean SO2b = _SO2[2].equals("－");

		String[] _NO2 = model.NO2.split(",");
		boolean NO2b = _NO2[2].equals("－");

		String[] _PM10 = model.PM10.split(",");
		boolean PM10b = _PM10[2].equals("－");

		String[] _O3 = model.O3.split(",");
		boolean O3b = _O3[2].equals("－");

		String[] _CO = model.CO.split(",");
		boolean COb = _CO[2].equals("－");

		String[] _PH2_5 = model.PH2_5.split(",");
		boolean PH2_5b = _PH2_5[2].equals("－");
		String[] _O3_8;
		// When O3_8 is exactly "无节点" it is not split, and a fixed four-part placeholder takes its
		// place. Its [2] of "0" is not the dash, so the row shows "IAQI：0无数据" and "浓度：0.00mg/m3",
		// and level "0" falls through getLevelIcon to cion_0.
		if (model.O3_8.equals("无节点")) {
			_O3_8 = new String[4];
			_O3_8[0] = "0.00mg/m3";
			_O3_8[1] = "无数据";
			_O3_8[2] = "0";
			_O3_8[3] = "0";
		} else {
			_O3_8 = model.O3_8.split(",");
		}
		boolean O3_8b = _O3_8[2].equals("－");
		TextView tvPH2_5 = (TextView) convertView
				.findViewById(R.id.tv_PH2_5);
		TextView tvconcentrationPH2_5 = (TextView) convertView
				.findViewById(R.id.tv_concentration_PH2_5);
		TextView tvexplainPH2_5 = (TextView) convertView
				.findViewById(R.id.tv_explain_PH2_5);
		tvPH2_5.setText("PM2.5");
		// With a dash IAQI, [1] is left out and the concentration gets a leading "—". For example,
		// "35,x,－,2" shows "IAQI：－" and "浓度：—35", while "35,x,48,1" shows "IAQI：48x" and "浓度：35".
		// The blocks below repeat this pattern for each pollutant.
		if (PH2_5b) {
			tvconcentrationPH2_5.setText("IAQI：" + _PH2_5[2]);
			tvexplainPH2_5.setText("浓度：—" + _PH2_5[0]);
		} else {
			tvconcentrationPH2_5.setText("IAQI：" + _PH2_5[2] + _PH2_5[1]);
			tvexplainPH2_5.setText("浓度：" + _PH2_5[0]);
		}
		LinearLayout ll_PH2_5 = (LinearLayout) convertView
				.findViewById(R.id.ll_PH2_5);
		LinearLayout tubiaoPM2_5 = (LinearLayout) convertView
				.findViewById(R.id.tubiao_PM2_5);
		// The icon comes from part [3]. The block background is reset to white, so only the row
		// itself carries the level color.
		tubiaoPM2_5.setBackgroundResource(getLevelIcon(_PH2_5[3]));
		ll_PH2_5.setBackgroundColor(Color.WHITE);

		TextView tvPM10 = (TextView) convertView.findViewById(R.id.tv_PM10);
		TextView tvconcentrationPM10 = (TextView) convertView
				.findViewById(R.id.tv_concentration_PM10);
		TextView tvexplainPM10 = (TextView) convertView
				.findViewById(R.id.tv_explain_PM10);
		tvPM10.setText("PM10");
		if (PM10b) {
			tvconcentrationPM10.setText("IAQI：" + _PM10[2]);
			tvexplainPM10.setText("浓度：—" + _PM10[0]);
		} else {
			tvconcentrationPM10.setText("IAQI：" + _PM10[2] + _PM10[1]);
			tvexplainPM10.setText("浓度：" + _PM10[0]);
		}
		LinearLayout ll_PM10 = (LinearLayout) convertView
				.findViewById(R.id.ll_PM10);
		LinearLayout tubiaoPM10 = (LinearLayout) convertView
				.findViewById(R.id.tubiao_PM10);
		tubiaoPM10.setBackgroundResource(getLevelIcon(_PM10[3]));
		ll_PM10.setBackgroundColor(Color.WHITE);

		TextView tvSO2 = (TextView) convertView.findViewById(R.id.tv_SO2);
		TextView tvconcentrationSO2 = (TextView) convertView
				.findViewById(R.id.tv_concentration_SO2);
		TextView tvexplainSO2 = (TextView) convertView
				.findViewById(R.id.tv_explain_SO2);
		tvSO2.setText("SO2");
		if (SO2b) {
			tvconcentrationSO2.setText("IAQI：" + _SO2[2]);
			tvexplainSO2.setText("浓度：—" + _SO2[0]);
		} else {
			tvconcentrationSO2.setText("IAQI：" + _SO2[2] + _SO2[1]);
			tvexplainSO2.setText("浓度：" + _SO2[0]);
		}
		LinearLayout ll_SO2 = (LinearLayout) convertView
				.findViewById(R.id.ll_SO2);
		LinearLayout tubiaoSO2 = (LinearLayout) convertView
				.findViewById(R.id.tubiao_SO2);
		tubiaoSO2.setBackgroundResource(getLevelIcon(_SO2[3]));
		ll_SO2.setBackgroundColor(Color.WHITE);

		TextView tvNO2 = (TextView) convertView.findViewById(R.id.tv_NO2);
		TextView tvconcentrationNO2 = (TextView) convertView
				.findViewById(R.id.tv_concentration_NO2);
		TextView tvexplainNO2 = (TextView) convertView
				.findViewById(R.id.tv_explain_NO2);
		tvNO2.setText("NO2");
		if (NO2b) {
			tvconcentrationNO2.setText("IAQI：" + _NO2[2]);
			tvexplainNO2.setText("浓度：—" + _NO2[0]);
		} else {
			tvconcentrationNO2.setText("IAQI：" + _NO2[2] + _NO2[1]);
			tvexplainNO2.setText("浓度：" + _NO2[0]);
		}
		tvexplainNO2.setText("浓度：" + _NO2[0]);
		LinearLayout ll_NO2 = (LinearLayout) convertView
				.findViewById(R.id.ll_NO2);
		LinearLayout tubiaoNO2 = (LinearLayout) convertView
				.findViewById(R.id.tubiao_NO2);
		tubiaoNO2.setBackgroundResource(getLevelIcon(_NO2[3]));
		ll_NO2.setBackgroundColor(Color.WHITE);

		// The CO reading is drawn into views whose ids say CO2, while the label and the data are
		// CO.
		TextView tvCO2 = (TextView) convertView.findViewById(R.id.tv_CO2);
		TextView tvconcentrationCO2 = (TextView) convertView
				.findViewById(R.id.tv_concentration_CO2);
		TextView tvexplainCO2 = (TextView) convertView
				.findViewById(R.id.tv_explain_CO2);
		tvCO2.setText("CO");
		if (COb) {
			tvconcentrationCO2.setText("IAQI：" + _CO[2]);
			tvexplainCO2.setText("浓度：—" + _CO[0]);
		} else {
			tvconcentrationCO2.setText("IAQI：" + _CO[2] + _CO[1]);
			tvexplainCO2.setText("浓度：" + _CO[0]);
		}
		LinearLayout ll_CO = (LinearLayout) convertView.findViewById(R.id.ll_CO2);
		LinearLayout tubiaoCO2 = (LinearLayout) convertView
				.findViewById(R.id.tubiao_CO2);
		tubiaoCO2.setBackgroundResource(getLevelIcon(_CO[3]));
		ll_CO.setBackgroundColor(Color.WHITE);

		TextView tvO3 = (TextView) convertView.findViewById(R.id.tv_O3);
		TextView tvconcentrationO3 = (TextView) convertView
				.findViewById(R.id.tv_concentration_O3);
		TextView tvexplainO3 = (TextView) convertView
				.findViewById(R.id.tv_explain_O3);
		tvO3.setText("O3");
		if (O3b) {
			tvconcentrationO3.setText("IAQI：" + _O3[2]);
			tvexplainO3.setText("浓度：—" + _O3[0]);
		} else {
			tvconcentrationO3.setText("IAQI：" + _O3[2] + _O3[1]);
			tvexplainO3.setText("浓度：" + _O3[0]);
		}
		LinearLayout ll_O3 = (LinearLayout) convertView.findViewById(R.id.ll_O3);
		LinearLayout tubiaoO3 = (LinearLayout) convertView
				.findViewById(R.id.tubiao_O3);
		tubiaoO3.setBackgroundResource(getLevelIcon(_O3[3]));
		ll_O3.setBackgroundColor(Color.WHITE);

		// Uses the lowercase o3_8 ids and the placeholder-or-split array built above.
		TextView tvO3_8 = (TextView) convertView.findViewById(R.id.tv_o3_8);
		TextView tvconcentrationO3_8 = (TextView) convertView
				.findViewById(R.id.tv_concentration_o3_8);
		TextView tvexplainO3_8 = (TextView) convertView
				.findViewById(R.id.tv_explain_o3_8);
		tvO3_8.setText("O3(8h)");
		if (O3_8b) {
			tvconcentrationO3_8.setText("IAQI：" + _O3_8[2]);
			tvexplainO3_8.setText("浓度：—" + _O3_8[0]);
		} else {
			tvconcentrationO3_8.setText("IAQI：" + _O3_8[2] + _O3_8[1]);
			tvexplainO3_8.setText("浓度：" + _O3_8[0]);
		}
		LinearLayout ll_O3_8 = (LinearLayout) convertView
				.findViewById(R.id.ll_o3_8);
		LinearLayout tubiaoO3_8 = (LinearLayout) convertView
				.findViewById(R.id.tubiao_o3_8);
		tubiaoO3_8.setBackgroundResource(getLevelIcon(_O3_8[3]));
		ll_O3_8.setBackgroundColor(Color.WHITE);

		// Stores the group position on the row under the ll_SO2 key, so it can be read back with
		// getTag(R.id.ll_SO2).
		convertView.setTag(R.id.ll_SO2, groupPosition);

		return convertView;
	}

	// 7.获取item中项的个数
	@Override
	public int getChildrenCount(int groupID) {
		// The list built by GetAirStationDateGroupArray.getGroup holds a single station, so this
		// returns 1 for every group index in range.
		return mGroupArray.getGroup(groupID).size();
	}

	// 8.获得该项的值
	@Override
	public List<GetAirStationDate> getGroup(int groupID) {
		// Returns a list freshly built on each call, not a stored one.
		return mGroupArray.getGroup(groupID);
	}

	// 9.获得要展示的总的项数
	@Override
	public int getGroupCount() {
		return mGroupArray.getGroupCount();
	}

	// 10.获得项id
	@Override
	public long getGroupId(int groupID) {
		return groupID;
	}

	// 11.绘制非item数据项的view
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Follows the same recycling rule as child rows, and every field below is rewritten on
		// each call.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.listview_group_item,
					null);
		}

		// The group entity shares its index with the station record shown as its only child.
		GroupEntity model = mGroupArray.getGroupEntity(groupPosition);

		LinearLayout llGroupItme = (LinearLayout) convertView
				.findViewById(R.id.ll_group_itme);
		llGroupItme.setTag(R.id.ll_group_itme, 1);
		// Uses the same level-to-color mapping as the child row background.
		llGroupItme.setBackgroundColor(getLevelColor(model.KongQiQualityLevel));

		TextView tvCityName = (TextView) convertView
				.findViewById(R.id.tv_cityName);
		tvCityName.setText(model.CityName);

		TextView tvZhanName = (TextView) convertView.findViewById(R.id.tv_name);
		tvZhanName.setText(model.ZhanName);

		TextView tvAQI = (TextView) convertView.findViewById(R.id.tv_aqi);
		// Shows "AQI：", then the AQI value, then QuailtyZhuangKuang in parentheses.
		tvAQI.setText("AQI：" + model.AQI + " (" + model.QuailtyZhuangKuang + ")");

		TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
		tvTime.setText(DateHelp.fabuTime(model.DateTime));

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so the list must not treat an id as pointing at the same row after
		// the data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows accept selection, so child click listeners on the list receive their taps.
		return true;
	}

	/**
	 * Maps level strings "1" to "6" onto the good, fine, mild, moderate, severe and serious
	 * colors. Any other value, such as "0", keeps the none color. Used for child row backgrounds.
	 */
	private int getbgColor(String KongQiQualityLevel) {
		int color = context.getResources().getColor(R.color.none);
		if (KongQiQualityLevel.equals("1")) {
			color = context.getResources().getColor(R.color.good);
		} else if (KongQiQualityLevel.equals("2")) {
			color = context.getResources().getColor(R.color.fine);
		} else if (KongQiQualityLevel.equals("3")) {
			color = context.getResources().getColor(R.color.mild);
		} else if (KongQiQualityLevel.equals("4")) {
			color = context.getResources().getColor(R.color.moderate);
		} else if (KongQiQualityLevel.equals("5")) {
			color = context.getResources().getColor(R.color.severe);
		} else if (KongQiQualityLevel.equals("6")) {
			color = context.getResources().getColor(R.color.serious);
		}
		return color;
	}

	/**
	 * Same mapping as getbgColor, used for group row backgrounds.
	 */
	private int getLevelColor(String Level) {
		int color = context.getResources().getColor(R.color.none);
		if (Level.equals("1")) {
			color = context.getResources().getColor(R.color.good);
		} else if (Level.equals("2")) {
			color = context.getResources().getColor(R.color.fine);
		} else if (Level.equals("3")) {
			color = context.getResources().getColor(R.color.mild);
		} else if (Level.equals("4")) {
			color = context.getResources().getColor(R.color.moderate);
		} else if (Level.equals("5")) {
			color = context.getResources().getColor(R.color.severe);
		} else if (Level.equals("6")) {
			color = context.getResources().getColor(R.color.serious);
		}
		return color;
	}

	/**
	 * Levels "1" to "6" pick cion_1 to cion_6. Any other string, including the placeholder's "0",
	 * gives cion_0.
	 */
	private int getLevelIcon(String Level) {
		int icon = R.drawable.cion_0;
		if (Level.equals("1")) {
			icon = R.drawable.cion_1;
		} else if (Level.equals("2")) {
			icon = R.drawable.cion_2;
		} else if (Level.equals("3")) {
			icon = R.drawable.cion_3;
		} else if (Level.equals("4")) {
			icon = R.drawable.cion_4;
		} else if (Level.equals("5")) {
			icon = R.drawable.cion_5;
		} else if (Level.equals("6")) {
			icon = R.drawable.cion_6;
		}
		return icon;
	}

	private int getLevelColor(int AQI_num) {
		int color = context.getResources().getColor(R.color.good);
		if (AQI_num > 50 && AQI_num < 101) {
			color = context.getResources().getColor(R.color.fine);
		} else if (AQI_num > 100 && AQI_num < 151) {
			color = context.getResources().getColor(R.color.mild);
		} else if (AQI_num > 150 && AQI_num < 201) {
			color = context.getResources().getColor(R.color.moderate);
		} else if (AQI_num > 200 && AQI_num < 251) {
			color = context.getResources().getColor(R.color.severe);
		} else if (AQI_num > 250 && AQI_num < 301) {
			color = context.getResources().getColor(R.color.serious);
		}
		return color;
	}

}
