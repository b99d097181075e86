/*
 * Shows one station's history chart for a chosen pollutant index, comparing Today rows against
 * Yesterday rows from the GetStationHistory SOAP call. onCreate shows a progress dialog and reads
 * the starting extras; initView then builds the layout, the index spinner and the map button, and
 * starts the first request for the index at position select. Every request runs on a worker thread
 * and posts its SoapObject as what 1. The handler splits the parsed rows into two float arrays and
 * replaces the frame's content with a new QueryChart. Picking another index repeats the request,
 * and the map button passes the stored extras to MapViewActivity.
 */
package com.dorsaza.aqi.hebei;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.chart.CustomCurve;
import com.dorsaza.chart.QueryChart;
import com.dorsaza.web.AndroidWebService;
import com.dorsaza.web.FormatWebService;
import com.dorsaza.webservice.Commons;
import com.dorsaza.webservice.GetAirStationDate;
import com.dorsaza.webservice.Webservicecanshu;
import com.dorsaza.widget.ProgressDialogView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class QueryDataActivity extends BaseActivity {
	CustomCurve mMyCustomCurve;
	private TextView title; 
	private Button mapButton;
	private Spinner spinner;
	
	private FrameLayout frameLayout;	
	private int width , height ;
	SurfaceView surfaceView1;	
	private GetAirStationDate model ; 
	private List<GetAirStationDate> Date = new ArrayList<GetAirStationDate>();
	private ProgressDialogView progressDialogView;
	private String list_level;  //点击可用城市列表在地图显示传过来的等级
	private String list_AQI;  //点击可用城市列表在地图显示传过来的AQI
	private String list_cityname;  //点击可用城市列表在地图显示传过来的城市名称
	/**
	 * getData sets this to 1 when a list_level extra is present; otherwise it stays 0.
	 */
	private int list_biaoqian = 0 ;   //判断是点击那个城市列表
	/**
	 * Comes from the select extra and serves both as the spinner's starting position and as the
	 * index into indexNames for the first request, so it must lie in 0..7.
	 */
	private int  selected;
	private String name , AQI , ZhanID , city ,  time = "" ;
	private double weidu = 0 , jiudu = 0;
	
	
	/**
	 * Each reply replaces this list, and oldList and newList are cleared and refilled from it.
	 */
	List<GetAirStationDate> airStationDatelist = new ArrayList<GetAirStationDate>();
	List<String> oldList = new ArrayList<String>();
	List<String> newList = new ArrayList<String>();
	
	
	// 查询历史数据handler
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every reply closes the dialog, whatever its what; onCreate creates the dialog
				// before any request starts.
				if (progressDialogView.isShowing()) {
					progressDialogView.dismiss();
				}
	
				switch (msg.what) {
				// 数据更新
				case 1:
					// The chart is rebuilt only when the parsed list is non-null; otherwise the
					// previous chart stays.
					SoapObject result = (SoapObject) msg.obj;
					airStationDatelist = FormatWebService.getData(result);
					oldList.clear();
					newList.clear();
					if (airStationDatelist != null) {
						for (GetAirStationDate model : airStationDatelist) {
							// Rows are split by QuailtyZhuangKuang, with Yesterday going to
							// oldList and Today to newList, and any other value dropped; each
							// series keeps the service's row order.
							if (model.QuailtyZhuangKuang.equals("Yesterday")) {
								oldList.add(model.vel);
							} else if (model.QuailtyZhuangKuang.equals("Today")) {
								newList.add(model.vel);
							}
						}
						// The arrays are sized from the lists, so the two series may differ in
						// length, e.g. 24 Today rows and 20 Yesterday rows give arrays of 24 and
						// 20. Every vel must parse as a float, since Float.parseFloat throws
						// otherwise.
						float[] newData = new float[newList.size()];
						float[] oldData = new float[oldList.size()];
						for(int i = 0; i < newList.size(); i++) {
							newData[i] = Float.parseFloat(newList.get(i));
						}
						for(int i = 0; i < oldList.size(); i++) {
							oldData[i] = Float.parseFloat(oldList.get(i));
						}
						
						QueryChart chart = new QueryChart(QueryDataActivity.this,
							newData, oldData);
						// Clearing first keeps a single chart in the frame when the index changes.
						frameLayout.removeAllViews();
						frameLayout.addView(chart, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
					}
					break;
				default:
					break;
				}
			}
		};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;	
		// Shown before any request so the first GetStationHistory call is covered; the handler
		// dismisses it.
		progressDialogView = new ProgressDialogView( QueryDataActivity.this);
		progressDialogView.show();

        Bundle bundle=new Bundle();               
        // getExtras returns null when the intent carries no extras, so this activity has to be
        // started with a bundle.
        bundle=this.getIntent().getExtras();
        selected = bundle.getInt("select");
		// getData must run before initView, because the first request's worker thread reads
		// ZhanID.
		getData();
		initView();
		if (name != null) {
			title.setText(name+ "空气自动站");
		} else {
			title.setText(list_cityname+"空气自动站");
		}

	}

	/**
	 * getDouble returns 0 for missing coordinates, and getString returns null for missing strings.
	 */
	private void getData() {

		Bundle bundle=new Bundle();               
		bundle=this.getIntent().getExtras();
		weidu = bundle.getDouble("weidu");
		jiudu = bundle.getDouble("jiudu");
		time  = bundle.getString("time");
		name = bundle.getString("city_name");
		AQI = bundle.getString("AQI");
		ZhanID = bundle.getString("ZhanID");
		city = bundle.getString("city");
		
		
		// A list_level extra marks a start from the city list, so city_name and AQI are also
		// copied into the list_ fields.
		if (bundle.getString("list_level") != null) {
			list_cityname = bundle.getString("city_name");
			list_AQI = bundle.getString("AQI");
			list_level = bundle.getString("list_level");
			list_biaoqian = 1;
		}
	}

	// 画表
	private void onDrawLine() {		
		mMyCustomCurve = new CustomCurve(this,surfaceView1);
		mMyCustomCurve.setResult(new float[]{1,30,50,40,30,5,15,35,20,3,12,15,31,30,50,40,30,5,15,35,20,3,12,15,15});

		// 设置滑动到尽头时监听
		mMyCustomCurve.setScrollToEndListener(new CustomCurve.ScrollToEndListener() {
			public void onScrollToEnd() {

			}
		});
	}

	private void initView() {
		// The layout is set here, so every findViewById call below must stay after it.
		setContentView(R.layout.activity_querydata);
		spinner = (Spinner) findViewById(R.id.activity_query_data_spinner);
		// spinner显示之前先指定数据源
		List<String> list = new ArrayList<String>();
		list.add("AQI");
		list.add("IAQI");
		list.add("PH");
		// These are the spinner entries and also the Index values sent to the service, so the
		// spinner's selected text always matches an entry here.
		final String indexNames [] = {"AQI","PM2.5", "PM10","SO2","NO2" , "CO", "O3", "O3(8h)"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, Arrays.asList(indexNames));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(selected, true);
		
		//默认赋值使用
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Webservicecanshu> params = new ArrayList<Webservicecanshu>();
				Webservicecanshu w1 = new Webservicecanshu();
				w1.canshuming = "StationName";
				w1.value = ZhanID;
				params.add(w1);
				Webservicecanshu w2 = new Webservicecanshu();
				w2.canshuming = "Index";
				w2.value = indexNames[selected];
				params.add(w2);
				SoapObject result = AndroidWebService.GetWebServiceData(
						"http://tempuri.org/", "GetStationHistory",
						Commons.airstationServer, params);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
		
		// 监听事件
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Every selection shows the dialog and starts its own request; replies can arrive
				// in any order, and the last one handled sets the chart.
				progressDialogView.show();
				new Thread(new Runnable() {

					@Override
					public void run() {
						List<Webservicecanshu> params = new ArrayList<Webservicecanshu>();
						Webservicecanshu w1 = new Webservicecanshu();
						w1.canshuming = "StationName";
						w1.value = ZhanID;
						params.add(w1);
						Webservicecanshu w2 = new Webservicecanshu();
						w2.canshuming = "Index";
						// Sends the text of the selected item, not its position.
						w2.value = spinner.getSelectedItem().toString();
						params.add(w2);
						SoapObject result = AndroidWebService.GetWebServiceData(
								"http://tempuri.org/", "GetStationHistory",
								Commons.airstationServer, params);
						Message msg = new Message();
						msg.what = 1;
						msg.obj = result;
						handler.sendMessage(msg);
					}
				}).start();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
			
		
		// Assigned after the first request starts, but the handler runs on the main thread, which
		// is still inside onCreate, so this line always runs before the first reply is handled.
		frameLayout =(FrameLayout)findViewById(R.id.activity_query_data_tu);	

		title = (TextView) findViewById(R.id.activity_query_data_title);
		mapButton = (Button) findViewById(R.id.activity_query_data_map);
		// Passes the stored extras to MapViewActivity; list_level is null unless the activity was
		// opened from the city list.
		mapButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				Bundle bundle = new Bundle();
				bundle.putDouble("jiudu", jiudu);
				bundle.putDouble("weidu", weidu);
				bundle.putString("time", time);
				bundle.putString("AQI", AQI);
				bundle.putString("city_name", name);
				bundle.putString("list_level", list_level);
				bundle.putString("city", city);
				it.putExtras(bundle);
				it.setClass( QueryDataActivity.this,MapViewActivity.class);
				QueryDataActivity.this.startActivity(it);
			}
		});
	}
}
