/*
 * Shows a dialog-styled screen with a line chart of one day's AQI readings for the morning or
 * afternoon. onCreate reads the reading list, half-day label and current hour from the launching
 * Intent, parses each reading's Aqi into an int, and groups the ints with getMapData into runs of
 * zero and non-zero values. Those runs and the screen width go to NewLineDayChart, which becomes
 * the frame's only child; the confirm button closes the screen.
 */
package com.dorsaza.aqi.hebei;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.chart.NewLineDayChart;
import com.dorsaza.webservice.GetAirStationDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChartDialogActivity extends BaseActivity {
	
	private TextView title;
	private Button button;
	private FrameLayout frameLayout;
	private List<GetAirStationDate> airStationDatelist1d;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dialog_chart);
		frameLayout = (FrameLayout) findViewById(R.id.activity_dialog_chart);
		button = (Button) findViewById(R.id.activity_dialog_btn_confirm);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		title = (TextView) findViewById(R.id.activity_dialog_chart_title);
		
		Intent intent = this.getIntent();
		// Each element's Aqi must be an integer string, since parseInt below throws
		// NumberFormatException otherwise.
		airStationDatelist1d = (List<GetAirStationDate>) intent.getSerializableExtra("1d");
		String halfDayLabel = "(" + intent.getStringExtra("time") + ")";
		// Defaults to -1 when no "currentTime" extra is sent; only the AM branch reads it.
		int currentHour = intent.getIntExtra("currentTime", -1);
		
		title.append(halfDayLabel);
		int[] values = new int[airStationDatelist1d.size()];
		for (int i = 0; i < airStationDatelist1d.size(); i++) {
			values[i] = Integer.parseInt(airStationDatelist1d.get(i).Aqi);
		}
		Map<Integer,List<Integer>> chartData = new HashMap<>();
		chartData = getMapData(values);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
				
		int width = dm.widthPixels;
		
		// Number of readings, used as the chart's current-time point, e.g. 9 readings give 9.
		int currentTime = airStationDatelist1d.size();
		NewLineDayChart chart = null;
		String t = intent.getStringExtra("time");
		if(t.equals("AM")){
			// After noon the morning is over, so the point is capped at 12 even if more than 12
			// readings arrived.
			if(currentHour > 12 ){
				currentTime = 12;
				chart = new NewLineDayChart(this, chartData, 12, currentTime, "AM");
				chart.setW(width);
			}else{
			    chart = new NewLineDayChart(this, chartData, 12,  currentTime, "AM");
			    chart.setW(width);
			}
		}else if(t.equals("PM")){
		    chart = new NewLineDayChart(this, chartData, 12,  currentTime, "PM");
		    chart.setW(width);
		}
		// Clears earlier children so the frame shows only this chart.
		frameLayout.removeAllViews();
		frameLayout.addView(chart);
	}
	
	/**
	 * Splits the values into consecutive segments, starting a new segment
	 * whenever the values switch between zero and non-zero.
	 */
	 private static  Map<Integer,List<Integer>> getMapData(int[] values){
			Map<Integer,List<Integer>> data = new HashMap<Integer, List<Integer>>();
			List<Integer> initNum = new ArrayList<Integer>();
			// i is the next index to read, k is always i - 1, m is where the open segment starts
			// in initNum, and n is the next map key; needs at least one value, as an empty array
			// makes values[0] out of range.
			int i = 1, k = 0, n = 0;
			int m = 0;
			boolean flag = true;
			while(flag){
				// Tail: e.g. {0,0,5,7,0} yields {0:[0,0], 1:[5,7], 2:[0]}; a single value yields
				// {0:[v]}.
				if(i == values.length){
					initNum.add(values[i - 1]);
					List<Integer> temp = new ArrayList<Integer>();
					temp.addAll(initNum.subList(m, i));
					data.put(n++, temp);
					break;
				}
				// A segment is closed only when values[k] and values[i] differ in being zero.
				if(values[k] == 0){
					initNum.add(values[k]);
					if(values[i] == 0){
						k = i;
						i++;
					}else{
						List<Integer> temp = new ArrayList<Integer>();
						temp.addAll(initNum.subList(m, i));
						data.put(n++, temp);
						m = i;
						k = i;
						i++;
					}
				}else{
					initNum.add(values[k]);
					if(values[i] == 0){
						List<Integer> temp = new ArrayList<Integer>();
						temp.addAll(initNum.subList(m, i));
						data.put(n++, temp);
						m = i;
						k = i;
						i++;
					}else{
						k = i;
						i++;
					}
				}
			}
			return data;
		}

}
