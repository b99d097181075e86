/*
 * Shows a ranked list of cities with their AQI values, fetched from a SOAP web service. onCreate
 * binds the views and starts the first load, and the refresh button repeats that load. The SOAP
 * call runs on a background thread, and a handler then parses the result and builds the rows.
 * While building rows it also tracks the latest publish time for the header and the row index of
 * the requested city.
 */
package com.dorsaza.aqi.hebei;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsaza.adapter.MySimpleAdapter;
import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.help.DateHelp;
import com.dorsaza.utils.ActivityStackControlUtil;
import com.dorsaza.web.AndroidWebService;
import com.dorsaza.web.FormatWebService;
import com.dorsaza.webservice.Commons;
import com.dorsaza.webservice.GetAirStationDate;
import com.dorsaza.widget.ProgressDialogView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 污染排名列表界面
 * 
 */
public class PaimingActivity extends BaseActivity {

	private static final String TAG = "PaimingActivity";
	private Context context;

	private TextView timeText;
	private ImageButton btnRefresh;// 刷新按钮

	private ListView mListView;// 主传感器列表视图

	private ProgressDialogView progressDialogView;

	private String cityName;
	/**
	 * Index of the matching row; it is not reset, so a refresh with no match keeps the earlier
	 * index.
	 */
	private int position = 0;
	List<GetAirStationDate> Date;
	/**
	 * Starting floor for the header time, kept across refreshes and replaced only by a
	 * later-ranked row time.
	 */
	private String date_Time="2013-01-01 23:00:00";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paiming_list);
		context = this;
		initActivity();
		// 获取Intent对象
		Intent _Intent = getIntent();
		if (_Intent != null) {
			// 获取intent传进来的数据
			cityName = _Intent.getStringExtra("city");
		} else {
			finish();
		}
		//第一次加载
		loadData();
	}

	private void initActivity() {
		timeText = (TextView) findViewById(R.id.main_current_time);
		mListView = (ListView) findViewById(R.id.paiming_zhandian_listview);
		btnRefresh = (ImageButton) findViewById(R.id.ibtn_refresh);
		initListener();

	}

	private void initListener() {
		btnRefresh.setOnClickListener(listener);
	}

	private void loadData() {
		progressDialogView = new ProgressDialogView(context);
		progressDialogView.show();
		// The web call runs off the main thread, and its result comes back through handler with
		// what = 1.
		new Thread(new Runnable() {

			@Override
			public void run() {

				SoapObject result = AndroidWebService.GetWebServiceData(
						"http://tempuri.org/", "SelectCityAqi",
						Commons.airstationServer, null);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * Created on the main thread during construction, so handleMessage runs there and may update
	 * views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				progressDialogView.dismiss();
				SoapObject result = (SoapObject) msg.obj;
				List<GetAirStationDate> airStationDatelist = new ArrayList<GetAirStationDate>();
				airStationDatelist = FormatWebService.FormatAirStationDate(result);
				
				initList(airStationDatelist);

				break;
			default:
				break;
			}
		}
	};

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ibtn_refresh:
				loadData();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Adapter keys and view ids pair by position: sataionOrder to tv_index, City to TextView111,
	 * CityAQI to TextView222.
	 */
	private void initList(List<GetAirStationDate> airStationDatelist) {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

		// Any exception, such as a null list, stops row building, but the adapter is still set
		// with the rows gathered so far.
		try {
			Date = airStationDatelist;

			int i = 0;
			for (GetAirStationDate getAirStationDate : Date) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				String _CityName = getAirStationDate.CityName;
				map.put("sataionOrder", getAirStationDate.StationOrder);
				map.put("CityAQI", getAirStationDate.Aqi);
				map.put("City", _CityName);
				String time=DateHelp.fabuTime(getAirStationDate.date_Time);
				// 判断哪一个时间最新
				if(DateHelp.CompareTime(date_Time, time)==-1){
					date_Time=time;
				}
				// 找到当前城市
				if (_CityName.equals(cityName)) {
					position = i;
				}
				i++;
				listItem.add(map);

			}
		
			timeText.setText("更新时间："+date_Time);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// 生成适配器的Item和动态数组对应的元素
		MySimpleAdapter listItemAdapter = new MySimpleAdapter(

				this,

				listItem,// 数据源

				R.layout.item_paiming,// ListItem的XML实现

				new String[] { "sataionOrder", "City", "CityAQI" },

				new int[] { R.id.tv_index, R.id.TextView111, R.id.TextView222 }
, 1);

		mListView.setAdapter(listItemAdapter);
		// Offsets the selection by ten so the matched city sits about ten rows below the top; for
		// example, index 25 selects row 15.
		mListView.setSelection(position - 10);

	}

	  @Override
	    protected void onPause() {
	        super.onPause();
	        MobclickAgent.onPause(this);  
	        // The screen stays in the shared activity stack only between onResume and onPause.
	        ActivityStackControlUtil.remove(this);  
	    }
	    @Override
	    protected void onResume() {
	        super.onResume();
	        MobclickAgent.onResume(this);  
	        ActivityStackControlUtil.add(this);  
	    }
}
