/*
 * Lists the air monitoring stations of one city in an expandable list, and opens a map or data
 * screen for a chosen station. onCreate reads the city, coordinates and time from the launching
 * intent, shows a progress dialog and starts a background thread. That thread calls the
 * selectAirStationByCityName web service and posts the SOAP result to handler as message 1. The
 * handler parses the result into airStationDatelist, sorts it, moves stations whose Aqi is "0" to
 * the end and passes it to initList, which builds the adapter. The long-press menu and
 * onContextItemSelected read stations from airStationDatelist, so that field must first be filled
 * by the handler.
 */
package com.dorsaza.aqi.hebei;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsaza.adapter.ExpandInfoAdapter;
import com.dorsaza.adapter.GetAirStationDateGroupArray;
import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.data.GroupEntity;
import com.dorsaza.utils.ActivityStackControlUtil;
import com.dorsaza.utils.ArrayComparator;
import com.dorsaza.web.AndroidWebService;
import com.dorsaza.web.FormatWebService;
import com.dorsaza.webservice.Commons;
import com.dorsaza.webservice.GetAirStationDate;
import com.dorsaza.webservice.Webservicecanshu;
import com.dorsaza.widget.ProgressDialogView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class MainListActivity extends BaseActivity {

	protected static final String TAG = "MainListActivity";

	private Context context;
	private ExpandableListView mListView;// 主传感器列表视图
	
	
	private Button popupButton;
	private PopupWindow popupWindow;
	private Button but1;
	private Button but2;
	private TextView title;//标题

	private Button viewMap;// 地图查看
	private ProgressDialogView progressDialogView;

	private ExpandInfoAdapter groupAdapter;
	private GetAirStationDateGroupArray groupArray;
	private List<GroupEntity> groupList;
	private String cityName;

	/**
	 * Screen and view-local coordinates of the last ACTION_DOWN, written by onTouchEvent.
	 */
	private int rawX;
	private int rawY;
	private int x;
	private int y;

	private String time="";
	/**
	 * Coordinates read from the launching intent's "weidu" and "jiudu" extras; both stay 0 when no
	 * extras are passed, and the map button forwards them unchanged to MapViewActivity.
	 */
	double weidu = 0, jiudu = 0;
	private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			
			return true;
		}
	};
	/**
	 * Sent to MapViewActivity as the "CanShu" extra by the map button; the Serializable cast
	 * succeeds because the list is an ArrayList.
	 */
	List<GetAirStationDate> Date = new ArrayList<GetAirStationDate>();

	/**
	 * Null until the handler parses the web service reply; after that it is the sorted station
	 * list that initList and onContextItemSelected index into.
	 */
	List<GetAirStationDate> airStationDatelist = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainlist_activity);
		context = this;
		initActivity();
		Bundle bundle = new Bundle();
		// When no extras are present, the coordinates stay 0, cityName stays null and the title
		// keeps its layout text.
		bundle = this.getIntent().getExtras();// 返回Intent对象里面的包裹对象
		// 若传过来的包裹不为空
		if (bundle != null) {
			weidu = bundle.getDouble("weidu");
			jiudu = bundle.getDouble("jiudu");
			cityName = bundle.getString("city");
			time = bundle.getString("time");
			title.setText(cityName + "市空气自动站");
		}
		mListView = (ExpandableListView) findViewById(R.id.zhandian_listview);
		viewMap = (Button) findViewById(R.id.seconde_button_view_map);
		viewMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.putExtra("CanShu", (Serializable) Date);
				Bundle bundle = new Bundle();
				bundle.putDouble("jiudu", jiudu);
				bundle.putDouble("weidu", weidu);
				bundle.putString("time", time);
				bundle.putString("city", cityName);
				it.putExtras(bundle);
				it.setClass(MainListActivity.this, MapViewActivity.class);
				startActivity(it);
			}
		});

		progressDialogView = new ProgressDialogView(context);
		// The handler dismisses this dialog once it has parsed a non-null station list.
		progressDialogView.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the main thread because the SOAP call blocks; it sends a single
				// CityName parameter carrying the cityName read above, so the bundle must be read
				// before this thread starts.
				List<Webservicecanshu> list = new ArrayList<Webservicecanshu>();
				Webservicecanshu canshu = new Webservicecanshu();
				canshu.canshuming = "CityName";
				canshu.value = cityName;
				list.add(canshu);
				SoapObject result = AndroidWebService.GetWebServiceData(
						"http://tempuri.org/", "selectAirStationByCityName",
						Commons.airstationServer, list);
				// The raw SoapObject goes out as msg.obj with what set to 1, so parsing and all
				// view updates happen in handleMessage on the main thread.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();

		// 创建长按上下文菜单
		mListView
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {

						ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;

						int type = ExpandableListView
								.getPackedPositionType(info.packedPosition);
						// Only group rows get a menu; the order values 0 and 1 are what
						// onContextItemSelected switches on, so they must stay in step with its
						// cases.
						if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {// 若为分组项
							menu.add(Menu.NONE, Menu.NONE, 0, "地图查看");
							menu.add(Menu.NONE, Menu.NONE, 1, "数据查看");
						}

					}
				});
	}

	/**
	 * Created while the activity is built on the main thread, so its messages are handled there
	 * and may touch views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				SoapObject result = (SoapObject) msg.obj;
				airStationDatelist = FormatWebService
						.FormatAirStationDate(result);
				// A null parse result only shows a toast, and the list stays without an adapter.
				if (airStationDatelist != null) {

					Comparator comp = new ArrayComparator();
					Collections.sort(airStationDatelist, comp);
					List<GetAirStationDate> lastStation = new ArrayList<GetAirStationDate>();
					// Zero-AQI stations are collected after sorting, then each is removed and
					// appended, so they end up last in their sorted relative order; sorted [A 50,
					// B 0, C 80] becomes [A 50, C 80, B 0].
					lastStation = getIndexZero(airStationDatelist);
					// 把数据为零的放在队尾
					for (GetAirStationDate station : lastStation) {

						airStationDatelist.remove(station);
						airStationDatelist.add(station);
					}
					initList(airStationDatelist);
					progressDialogView.cancel();
				} else {
					Toast.makeText(MainListActivity.this, "获取数据失败，请稍后重试",
							Toast.LENGTH_LONG).show();

				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Does the same reordering in one pass; iterating over a copy lets the loop change the list,
	 * and the list passed in is modified in place and returned.
	 */
	protected List<GetAirStationDate> getLastStationDatelist(
			List<GetAirStationDate> list) {
		// 把数据为零的放在队尾
		for (GetAirStationDate station : new ArrayList<GetAirStationDate>(list)) {
			if (station.Aqi.equals("0")) {
				list.remove(station);
				list.add(station);
			}
		}

		return list;
	}

	private List<GetAirStationDate> getIndexZero(
			List<GetAirStationDate> airStationDatelist) {
		List<GetAirStationDate> lastStation = new ArrayList<GetAirStationDate>();
		for (GetAirStationDate d : airStationDatelist) {
			if (d.Aqi.equals("0")) {
				lastStation.add(d);
			}
		}
		return lastStation;
	}

	/**
	 * Both menu items share one Bundle built from the selected station's fields; order 0 opens
	 * MapViewActivity and order 1 opens QueryDataActivity, each with "select" set to 0 and the
	 * slide-left transition.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item
				.getMenuInfo();
		// 转成ExpandableListContextMenuInfo，可以获取id
		int id = (int) info.id;
		// 得到menuInfo中的id就是在Adapter中索引的索引。根据id取出数据：
		GetAirStationDate model = airStationDatelist.get(id);
		Bundle bundle=new Bundle();
		bundle.putDouble("jiudu", model.JingDu);
		bundle.putDouble("weidu", model.WeiDu);
		bundle.putString("time", model.date_Time);
		bundle.putString("AQI", model.Aqi);
		bundle.putString("city_name", model.ZhanName);
		bundle.putString("list_level", model.QuailtyZhuangKuang);
		bundle.putString("ZhanID", model.ZhanID);
		bundle.putInt("select", 0);
		bundle.putString("city", model.CityName);

		switch (item.getOrder()) {
		case 0:
			Intent it =new Intent();
			it.putExtras(bundle);//将事先封装好数据的Bundle 添加到此Intent
			it.setClass(context, MapViewActivity.class);
			startActivity(it);
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case 1:
			Intent it1 =new Intent();
			it1.putExtras(bundle);//将事先封装好数据的Bundle 添加到此Intent
			it1.setClass(context, QueryDataActivity.class);
			startActivity(it1);
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int eventaction = event.getAction();

		switch (eventaction) {

		case MotionEvent.ACTION_DOWN:

			rawX = (int) event.getRawX();
			rawY = (int) event.getRawY();
			x = (int) event.getX();
			y = (int) event.getY();
			break;

		}

		return super.onTouchEvent(event);
	}

	private void initActivity() {
		title = (TextView) findViewById(R.id.seconde_textview_title);

	}
	/**
	 * Builds groupList and list in parallel, so index i in each refers to the same station; every
	 * GroupEntity takes this page's cityName rather than the station's own CityName.
	 */
	private void initList(List<GetAirStationDate> airStationDates) {
		// 添加数据
		int count = airStationDates.size();
		groupList = new ArrayList<GroupEntity>();
		ArrayList<GetAirStationDate> list = new ArrayList<GetAirStationDate>();
		for (int i = 0; i < count; i++) {
			GetAirStationDate model = airStationDates.get(i);

			GroupEntity _Entity = new GroupEntity();
			_Entity.CityName = cityName;
			_Entity.ZhanName = model.ZhanName;
			_Entity.DateTime = model.date_Time;
			_Entity.QuailtyZhuangKuang = model.QuailtyZhuangKuang;
			_Entity.AQI = model.Aqi;
			_Entity.KongQiQualityLevel = model.KongQiQualityLevel;
			groupList.add(_Entity);
			list.add(model);
		}

		groupArray = new GetAirStationDateGroupArray(groupList, list);

		groupAdapter = new ExpandInfoAdapter(this, groupArray);

		mListView.setGroupIndicator(null);
		mListView.setGroupIndicator(getResources().getDrawable(
				R.drawable.arrow_list2));
		mListView.setAdapter(groupAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}

		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume, so the analytics session and the ActivityStackControlUtil
		// registration cover only the time the activity is resumed.
		MobclickAgent.onPause(this);  
		ActivityStackControlUtil.remove(this);  
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);  
		ActivityStackControlUtil.add(this);  
	}
	
	
}
