/*
 * Shows air-quality monitoring stations as coloured markers on a Tianditu map and lets the user
 * switch the pollutant shown, the map type and jump to the device position. onCreate builds the
 * map and a hidden detail popup, reads optional extras (coordinates, station name, city) that set
 * the target point and zoom, then calls LoadData. LoadData gets a station list either from a SOAP
 * call on a worker thread or from the service's stored copy, and both paths deliver it as message
 * 2 to the handler. The handler finds the requested station, calls AddOverlayItem and then starts
 * a one-shot location request. Marker taps reach showPop through callOnTap, and the fields
 * selected, sListOptions, mGeoList and airStationDatelist are shared by these steps.
 */
package com.dorsaza.aqi.hebei;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsaza.app.ActivityManageUtils;
import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.baidu.MyLocationOver;
import com.dorsaza.baidu.OnTap;
import com.dorsaza.baidu.OverlayMain;
import com.dorsaza.entity.AirAutomaticStation;
import com.dorsaza.help.DateHelp;
import com.dorsaza.parsesaop.ParseSoapDataTable;
import com.dorsaza.service.GetAirStationLiveHeBeiAroundService;
import com.dorsaza.utils.ActivityStackControlUtil;
import com.dorsaza.utils.BitmapUtil;
import com.dorsaza.utils.DrivingOverlay;
import com.dorsaza.utils.HebeiBianJieHelper;
import com.dorsaza.web.AndroidWebService;
import com.dorsaza.webservice.Commons;
import com.dorsaza.webservice.GetAirStationDate;
import com.dorsaza.widget.ProgressDialogView;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tianditu.android.maps.GeoPoint;
import com.tianditu.android.maps.MapController;
import com.tianditu.android.maps.MapView;
import com.tianditu.android.maps.OverlayItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class MapViewActivity extends BaseActivity implements OnTap {
	MapView mMapView = null;
	Button SelectZhiBiaoBtn;
	MapController mMapController;
	/**
	 * Label of the current pollutant; it is written onto SelectZhiBiaoBtn, and MyAdapter compares
	 * it with aSelectList entries to mark the chosen row.
	 */
	private String sListOptions = "AQI";// 当前选择的污染指标
	/**
	 * Set to 1 when the extras carry "list_level"; AddOverlayItem then opens the popup for the
	 * station at currentIndex once and sets it back to 0.
	 */
	private int list_biaoqian = 0;
	/**
	 * Order matters: the position of each entry is the value stored in selected, so index 0 is
	 * AQI, 1 is PM2.5 and so on up to 7 for O3(8h), matching the switches in AddOverlayItem and
	 * itemClickListener.
	 */
	final String[] aSelectList = {"AQI","PM2.5", "PM10", "SO2","NO2","CO","O3","O3(8h)"};
	
	/**
	 * Replaced by the handler with each loaded list and reused by itemClickListener to redraw
	 * markers for another pollutant without reloading.
	 */
	List<AirAutomaticStation> airStationDatelist = new ArrayList<AirAutomaticStation>();
	private ProgressDialogView progressDialogView;

	private Context context;
	private TextView timeText;// 显示数据更新的时间
	private OverlayMain overlay;// 定义图层

	private DrivingOverlay drivingOverlay;  //河北边界图层
	private TextView site;
	private TextView aqi;
	private TextView level;// popview 显示数据的控件
	private TextView tVCityName; //城市名称
	private View popView;// 覆盖物的图层
	private PopupWindow popupMenu;
	private TencentLocationManager mLocationManager;
	private TencentLocationListener locationListener;
	LocationListener locationlistener;
	
	private  ImageButton btnPosition;//定位按钮
	
	GetAirStationDate getAirStationDate;
	private MyLocationOver myLocationOver;
	// 定义itemlist 用于指示地图上的图标
	private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	/**
	 * Starts as Commons.mGeoPint and is overwritten by the first location fix; the position button
	 * animates to it.
	 */
	private GeoPoint currentGP = null;//设备当前的位置
	/**
	 * Point the map animates to after markers are drawn; taken from the "weidu"/"jiudu" extras
	 * when present, otherwise Commons.mGeoPint.
	 */
	private GeoPoint pGP = null;
	private MyAdapter myAdapter;
	private String city;
	private String zhandianName;//搜索进来
	/**
	 * Index of the station named in the extras; it stays 0 when no station matches, so the
	 * auto-popup then shows the first station.
	 */
	private int currentIndex;
	/**
	 * Message 0 reports a failed load; message 2 carries the station list in obj. In case 2 a
	 * station matches when its name starts with zhandianName and, if a city was passed, its
	 * CityName equals it; if zhandianName is null, startsWith throws and the empty catch leaves
	 * currentIndex unchanged.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				progressDialogView.dismiss();
				Toast.makeText(getApplicationContext(), "获取数据失败！", Toast.LENGTH_LONG).show();
				break;
			case 2:
				progressDialogView.dismiss();
				airStationDatelist = (List<AirAutomaticStation>) msg.obj;
				try {
					for(int i = 0; i < airStationDatelist.size(); i ++) {
						if(airStationDatelist.get(i).ZhanName.startsWith(zhandianName) && (city == null || city.equals(airStationDatelist.get(i).CityName))) {
							currentIndex = i;
							break;
						}
					}
				}catch (Exception e) {
				}
				AddOverlayItem(airStationDatelist);	
				// Location is requested only after the markers exist, as a separate queued task on
				// this handler.
				post(new Runnable() {
					
					@Override
					public void run() {
						initLocation();
					}
				});
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManageUtils.addActivity(this);
		setContentView(R.layout.activity_map);
		context = this;
		// currentGP is still null here; the overlay gets its real position later through
		// setMyLocation.
		myLocationOver = new MyLocationOver(context, currentGP);
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapView.setBuiltInZoomControls(true);
		
		mMapController = mMapView.getController();
		GeoPoint point = new GeoPoint(38030000, 114480000);	// 石家庄市中心位置
		  currentGP = Commons.mGeoPint;
		  pGP = Commons.mGeoPint;
		// 用给定的经纬度构造一个GeoPoint，单位是微度 (度 * 1E6)
		mMapController.setCenter(point);// 设置地图中心点
		mMapController.setZoom(9);// 设置地图zoom级别
		mMapView.setBuiltInZoomControls(true);
		popView = getLayoutInflater().inflate(R.layout.popview, null);
		// The popup is added to the map once and kept hidden; showPop moves it onto a station with
		// updateViewLayout instead of adding new views.
		mMapView.addView(popView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null,
				Gravity.TOP | Gravity.LEFT));
		site = (TextView) popView.findViewById(R.id.tv_site);
		aqi = (TextView) popView.findViewById(R.id.tv_aqi);
		tVCityName = (TextView) popView.findViewById(R.id.tv_cityName);
		level = (TextView) popView.findViewById(R.id.tv_level);
		popView.setVisibility(View.GONE);
		initActivity();
		Bundle bundle = new Bundle();
		bundle = this.getIntent().getExtras();
		// The extras come from a caller that passes a station's position and name; with no extras
		// the map keeps the centre above and pGP stays Commons.mGeoPint.
		if (bundle != null) {// 接受主页面传参，来定位地图的位置现实当前选择的城市的位置信息
			double weidu = bundle.getDouble("weidu");// 纬度
			double jiudu = bundle.getDouble("jiudu");// 经度
			String times = bundle.getString("time"); // 时间
			zhandianName = bundle.getString("city_name"); // 站点名称
			if(zhandianName!=null) {
				// Every "*" is removed so the name can be prefix-matched against ZhanName in the
				// handler.
				zhandianName = zhandianName.replaceAll("\\*", "");
			}
			String AQI = bundle.getString("AQI"); // AQI
			city = bundle.getString("city");  //搜索过来的城市传值
			
			String list_lel = bundle.getString("list_level");
			// Only the presence of "list_level" matters here: it switches on the automatic popup
			// for the matched station.
			if (list_lel != null) {
				String cityname = bundle.getString("city_name"); //站点名称
				String MapAQI = bundle.getString("AQI"); //AQI
				String MaplistLevel = bundle.getString("list_level"); //空气质量状况
				list_biaoqian = 1;
			}
			// Degrees become microdegrees, e.g. 38.03 gives 38030000. Missing keys read as 0.0
			// from the Bundle, so pGP would then be (0, 0).
			pGP = new GeoPoint((int) (weidu * 1E6), (int) (jiudu * 1E6));
		}
		
		//走到这里是因为搜索过来的
		if(city!=null){
			if(city.indexOf("石家庄")!=-1) {
				mMapController.setZoom(9);
			}else if(city.indexOf("辛集")!=-1) {
				mMapController.setZoom(12);
			}else if(city.indexOf("唐山")!=-1) {
				mMapController.setZoom(8);
			}else if(city.indexOf("秦皇岛")!=-1) {
				mMapController.setZoom(8);
			}else if(city.indexOf("邯郸")!=-1) {
				mMapController.setZoom(8);
			}else if(city.indexOf("邢台")!=-1) {
				mMapController.setZoom(10);
			}else if(city.indexOf("保定")!=-1) {
				mMapController.setZoom(9);
			}else if(city.indexOf("张家口")!=-1) {
				mMapController.setZoom(8);
			}else if(city.indexOf("承德")!=-1) {
				mMapController.setZoom(8);
			}else if(city.indexOf("沧州")!=-1) {
				mMapController.setZoom(8);
			}else if(city.indexOf("廊坊")!=-1) {
				mMapController.setZoom(8);
			}else if(city.indexOf("衡水")!=-1) {
				mMapController.setZoom(9);
			}else if(city.indexOf("定州")!=-1) {
				mMapController.setZoom(11);
			}		
			else if(city.indexOf("北京")!=-1) {
				mMapController.setZoom(10);
			}	
			else if(city.indexOf("天津")!=-1) {
				mMapController.setZoom(9);
			}	
		}
		// Runs last because it uses SelectZhiBiaoBtn and timeText from initActivity and the map
		// view set up above.
		LoadData();
	}

	private void initActivity() {
		btnPosition = (ImageButton)findViewById(R.id.btnPosition);
		SelectZhiBiaoBtn = (Button) findViewById(R.id.main_aqi_button);
		timeText = (TextView) findViewById(R.id.main_current_time);
		initListener();
	}


	private void initListener() {//设置监听
		findViewById(R.id.btn_tuceng).setOnClickListener(listener);
		SelectZhiBiaoBtn.setOnClickListener(listener);
		btnPosition.setOnClickListener(listener);
	}
	
	/**
	 * Requests WGS84 fixes with cache allowed. The first non-null fix sets currentGP, adds the
	 * location overlay if absent, redraws and removes the listener, so only one fix is used. The
	 * listener is kept in a field so onDestroy can remove it if no fix ever arrived; the request's
	 * return code is only logged.
	 */
	private void initLocation() {

		mLocationManager = TencentLocationManager
				.getInstance(MapViewActivity.this);

		mLocationManager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_WGS84);
		
		TencentLocationRequest request = TencentLocationRequest.create();
		request.setAllowCache(true);
		int error = mLocationManager.requestLocationUpdates(request, locationListener = new TencentLocationListener() {

					@Override
					public void onStatusUpdate(String name,  int status, String desc) {
					}

					@Override
					public void onLocationChanged(TencentLocation location,
							int error, String reason) {

						if (location != null) { // 位置信息对象

							currentGP = new GeoPoint(
									(int) (location.getLatitude()* 1e6),
									(int) (location.getLongitude() * 1e6));

							myLocationOver.setMyLocation(currentGP);
							if(!mMapView.getOverlays().contains(myLocationOver)){
								mMapView.getOverlays().add(myLocationOver);
							}

							mMapView.postInvalidate();
							  //停止locate
							mLocationManager.removeUpdates(this);
							
						}
					}
		});
		Log.i("腾讯定位", error+"");
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		super.addContentView(view, params);
	}
	/**
	 *为图层增加OverlayItem，mGeoList中的数据均为OverlayItem， 几个格点，循环几次 
	 * @param list
	 *            <代表获得的空气质量数据的列表>
	 */
	public void AddOverlayItem(final List<AirAutomaticStation> list) {
		Drawable marker;
		//添加边界图层
		drivingOverlay = new DrivingOverlay(HebeiBianJieHelper.geoPoints, "#8DC41F", 6, "",false);
		marker = getResources().getDrawable(R.drawable.l0); // 得到需要标在地图上的资源
		overlay = new OverlayMain(marker, this, mMapView, list,this,popView);
		try {
			//添加站点
			mMapView.getOverlays().add(overlay);
			//添加边界线
			mMapView.getOverlays().add(drivingOverlay);
		} catch (Exception e) {
			return;
		}
		// 用于实现地图和界面popwindow之间的事件相响应
		overlay.setOnTapLis(this);
		Drawable l0 = getResources().getDrawable(R.drawable.l0);
		Drawable l1 = getResources().getDrawable(R.drawable.l1);
		Drawable l2 = getResources().getDrawable(R.drawable.l2);
		Drawable l3 = getResources().getDrawable(R.drawable.l3);
		Drawable l4 = getResources().getDrawable(R.drawable.l4);
		Drawable l5 = getResources().getDrawable(R.drawable.l5);
		Drawable l6 = getResources().getDrawable(R.drawable.l6);
		
		for (AirAutomaticStation station : list) {
			String qzk = null, aqi = null;
			int level = 0;
			String aqiData = null;
			switch (selected) {
			case 0:
				level = Integer.parseInt(station.KongQiQualityLevel);
				aqi = station.Aqi;
				qzk  = station.QuailtyZhuangKuang;
				break;
			case 1:
				aqiData =  station.PH2_5;
				break;
			case 2:
				aqiData =  station.PM10;
				break;
			case 3:
				aqiData =  station.SO2;
				break;
			case 4:
				aqiData =  station.NO2;
				break;
			case 5:
				aqiData =  station.CO;
				break;
			case 6:
				aqiData =  station.O3;
				break;
			case 7:
				aqiData =  station.O3_8;
				break;
			}
			if(selected != 0) {
				
				String[] ss = aqiData.split(",");
				if(ss.length == 4) {
					aqi = ss[2];
					level = Integer.parseInt(ss[3]);
					qzk = ss[1].replaceAll("\\(","").replaceAll("\\)", "");
					// A level of -1 or 0 means no valid reading, so the status text becomes "-".
					if(level == -1 || level == 0) {
						qzk = "-";
					}
				}
			}
			// showPop reads these select fields, so they must be refreshed each time the pollutant
			// changes.
			station.selectAQI = aqi;
			station.selectKongQiQualityLevel = level + "";
			station.selectQuailtyZhuangKuang = qzk;
			String stationName = station.ZhanName;
			String snippet = aqi + "\n等级：" + qzk;
			// WeiDu is latitude and JingDu longitude; a non-numeric value throws out of this
			// method and the remaining stations are not drawn.
			double mLat1 = Double.parseDouble(station.WeiDu);
			double mLon1 = Double.parseDouble(station.JingDu);
			GeoPoint p1 = new GeoPoint((int) (mLat1 * 1E6), (int) (mLon1 * 1E6));
			OverlayItem item1 = new OverlayItem(p1, stationName, snippet);
			//按照自定义的显示
			View popView = getLayoutInflater().inflate(R.layout.pop_simple, null);
			TextView tv = (TextView) popView.findViewById(R.id.pop_aqi);
			tv.setText(aqi);

			switch (level) {

			case -1:
				popView.setBackgroundDrawable(l0);
				Bitmap ct00 = BitmapUtil.convertViewToBitMap(popView);
				BitmapDrawable bd00 = new BitmapDrawable(getResources(),ct00);
				tv.setText("-");
				item1.setMarker(bd00);
				break;
			case 1:

				popView.setBackgroundDrawable(l1);
				Bitmap ct1 = BitmapUtil.convertViewToBitMap(popView);
				BitmapDrawable bd1 = new BitmapDrawable(getResources(),
						ct1);
				item1.setMarker(bd1);
				break;
			case 2:

				popView.setBackgroundDrawable(l2);
				Bitmap ct2 = BitmapUtil.convertViewToBitMap(popView);
				BitmapDrawable bd2 = new BitmapDrawable(getResources(),
						ct2);
				item1.setMarker(bd2);
				break;
			case 3:

				popView.setBackgroundDrawable(l3);
				Bitmap ct3 = BitmapUtil.convertViewToBitMap(popView);
				BitmapDrawable bd3 = new BitmapDrawable(getResources(),
						ct3);
				item1.setMarker(bd3);
				break;
			case 4:

				popView.setBackgroundDrawable(l4);
				Bitmap ct4 = BitmapUtil.convertViewToBitMap(popView);
				BitmapDrawable bd4 = new BitmapDrawable(getResources(),
						ct4);
				item1.setMarker(bd4);
				break;
			case 5:

				popView.setBackgroundDrawable(l5);
				Bitmap ct5 = BitmapUtil.convertViewToBitMap(popView);
				BitmapDrawable bd5 = new BitmapDrawable(getResources(),
						ct5);
				item1.setMarker(bd5);
				break;
			case 6:

				popView.setBackgroundDrawable(l6);
				Bitmap ct6 = BitmapUtil.convertViewToBitMap(popView);
				BitmapDrawable bd6 = new BitmapDrawable(getResources(),
						ct6);
				item1.setMarker(bd6);
				break;
			default:
				tv.setText("-");
				popView.setBackgroundDrawable(l0);
				Bitmap ct0 = BitmapUtil.convertViewToBitMap(popView);
				BitmapDrawable bd0 = new BitmapDrawable(getResources(),
						ct0);
				item1.setMarker(bd0);

				break;

			}
			// mGeoList is only appended to, so callers clear it first (LoadData and
			// itemClickListener do) or earlier markers would be added again.
			mGeoList.add(item1);
		}
		overlay.addItem(mGeoList);
		// Recentres on pGP each time markers are rebuilt, including after a pollutant change.
		mMapController.animateTo(pGP);
		
		if(list_biaoqian == 1) {
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Uses currentIndex from the handler; the station's coordinates are converted
					// to microdegrees the same way as the markers.
					AirAutomaticStation station = list.get(currentIndex);
					showPop(station, new GeoPoint((int) (Double.parseDouble(station.WeiDu) * 1E6),
							(int) (Double.parseDouble(station.JingDu) * 1E6)));
				}
			});
			list_biaoqian = 0;
		}
		
		
	}

	/**
	 * Handles the pollutant button, the position button and the map-type button.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_aqi_button: // 选择污染指标
				initPopupMenu();
				break;
			case R.id.btnPosition:
				// Before any fix arrives, currentGP is still Commons.mGeoPint from onCreate, so
				// the map moves there.
				myLocationOver.setMyLocation(currentGP);
				if (!mMapView.getOverlays().contains(myLocationOver)) {
					mMapView.getOverlays().add(myLocationOver);
				}
				mMapView.postInvalidate();
				mMapView.getController().animateTo(currentGP);
				break;
			case R.id.btn_tuceng: // 一个button用来切换地图类型的，这里直接添加监听了
				AlertDialog.Builder builder = new AlertDialog.Builder(MapViewActivity.this);
				builder.setTitle("请选择地图类型").setSingleChoiceItems(
				new String[] { "矢量图", "地形图", "影像图" }, which,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Stored so the dialog opens with this choice checked next time. Choice 0
						// sets map type 2, choice 1 type 3, choice 2 type 1; zoom and centre are
						// read before the switch and restored after it so the view does not jump.
						MapViewActivity.this.which = which;
						int zoomLevel = mMapView.getZoomLevel();
						GeoPoint gp = mMapView.getMapCenter();
						switch (which) {
						case 0:
							mMapView.setMapType(2);
							break;

						case 1:
							mMapView.setMapType(3);
							break;

						case 2:
							mMapView.setMapType(1);
							break;

						default:
							break;
						}

						mMapController.setZoom(zoomLevel);
						mMapController.setCenter(gp);

						dialog.dismiss();
					}
				}).create().show();
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Checked item of the map-type dialog, starting at the first choice.
	 */
	protected int which = 0;

	@Override
	protected void onDestroy() {
		ActivityManageUtils.reMoveActivity(this);
		// Removes the listener in case no fix arrived and it is still registered.
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(locationListener);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The activity is listed in ActivityStackControlUtil only while resumed.
		ActivityStackControlUtil.remove(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ActivityStackControlUtil.add(this);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map view's own state is saved and restored together with the activity's.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 污染指标选择弹出菜单
	 */
	private void initPopupMenu() {
		if (popupMenu == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(
					R.layout.popup_menu, null);
			ListView list = (ListView) layout.findViewById(R.id.lv_menu);
			myAdapter = new MyAdapter(this);
			list.setAdapter(myAdapter);
			list.setOnItemClickListener(itemClickListener);
			popupMenu = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		popupMenu.setBackgroundDrawable(new BitmapDrawable());
		popupMenu.setFocusable(true);
		popupMenu.setOutsideTouchable(true);
		popupMenu.setAnimationStyle(R.style.AnimTop2);
		popupMenu.update();
		popupMenu.showAsDropDown(SelectZhiBiaoBtn);
	}
	/**
	 * 选择不同的指标，会重新显示地图
	 *
	 * PM2.5, PM10, SO2,NO2,CO,O3,O3(8h)
	 */
	private int selected = 0;
	/**
	 * 选择污染指标
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			popupMenu.dismiss();
			selected = position;
			switch (position) {
			case 0:
				sListOptions = "AQI";
				break;
			case 1:
				sListOptions = "PM2.5";

				break;
			case 2:
				sListOptions = "PM10";

				break;
			case 3:
				sListOptions = "SO2";

				break;
			case 4:
				sListOptions = "NO2";

				break;
			case 5:
				sListOptions = "CO";

				break;
			case 6:
				sListOptions = "O3";

				break;
			case 7:
				sListOptions = "O3(8h)";

				break;
			default:
				break;
			}
			SelectZhiBiaoBtn.setText(sListOptions);
			if (airStationDatelist==null || airStationDatelist.size()==0) {
				LoadData();
			} else {
				mGeoList.clear();
				mMapView.getOverlays().clear();
				AddOverlayItem(airStationDatelist);
			}
		}
	};

	/**
	 * Rows come from aSelectList; getItem and getItemId return placeholders because the click
	 * listener uses only the position.
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return aSelectList.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_menu_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.iv_mark);
				holder.title = (TextView) convertView.findViewById(R.id.tv_item);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 判断是否选中
			holder.img
					.setBackgroundResource(R.drawable.sortbyname_section_text_bg_for_widget);
			if (sListOptions.equals(aSelectList[position])) {
				holder.img.setBackgroundResource(R.drawable.sorttype_selecting_tag);
			}

			holder.title.setText(aSelectList[position]);
			return convertView;
		}
	}

	/**
	 * Caches a row's image and title in the view tag so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public ImageView img;
		public TextView title;

	}

	/**
	 * @Title: LoadData
	 * @Description: 获取空气质量数据，如果在指定时间已经获取了数据那么就去取数据，
	 *               如果在这段时间 还没有情况下，便会再去另开一个线程 跟服务器获取数据，然后在显示。
	 */
	private void LoadData() {
		progressDialogView = new ProgressDialogView(context, "数据查询中，请稍候...");
		progressDialogView.show();
		SelectZhiBiaoBtn.setText(sListOptions);
		mGeoList.clear();
		mMapView.getOverlays().clear();
		if (GetAirStationLiveHeBeiAroundService.isOutSide(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {

					SoapObject mSoapObject = AndroidWebService.GetWebServiceData("http://tempuri.org/", "GetAirStationLiveHeBeiAround ",
							Commons.airstationServer, null);

					try {
						final List<AirAutomaticStation> list = ParseSoapDataTable.parse(mSoapObject,
								AirAutomaticStation.class);
						GetAirStationLiveHeBeiAroundService.saveData(MapViewActivity.this, list);

						timeText.post(new Runnable() {
							@Override
							public void run() {
								String tt = list.get(0).date_Time;
								tt = DateHelp.fabuTime(tt);
								timeText.setText("更新时间：" + tt);

							}
						});
						Message message = new Message();
						message.what = 2;
						message.obj = list;
						handler.sendMessage(message);

					} catch (Exception e) {
						handler.sendEmptyMessage(0);
					}

				}
			}).start();

		} else {

			String tt = GetAirStationLiveHeBeiAroundService
					.getTime(MapViewActivity.this);

			tt = DateHelp.fabuTime(tt);
			timeText.setText("更新时间：" + tt);
			List<AirAutomaticStation> list = GetAirStationLiveHeBeiAroundService
					.getData(MapViewActivity.this);
			Message message = new Message();
			message.what = 2;
			message.obj = list;
			// handleMessage is called directly, so the stored list is processed at once on the
			// calling thread rather than queued.
			handler.handleMessage(message);

		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and the event still goes to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Fills the popup from the select fields set in AddOverlayItem. The label reads "AQI" when the
	 * button shows AQI and "IAQI" for any pollutant; a value of "0" or "-1" shows the no-data
	 * text. The popup is then anchored at geoPoint and made visible.
	 */
	private void showPop(final AirAutomaticStation airStationDate,GeoPoint geoPoint) {
		level.setText("等级：" + airStationDate.selectQuailtyZhuangKuang);
		site.setText(airStationDate.ZhanName);
		tVCityName.setText("城市：" + airStationDate.CityName);
		// 显示达到的AQI

		if (SelectZhiBiaoBtn.getText().toString().equals("AQI")) {
			if (airStationDate.selectAQI.equals("0") || airStationDate.selectAQI.equals("-1")) {
				aqi.setText("AQI：无数据");
			} else {
				aqi.setText("AQI：" + airStationDate.selectAQI);
			}
		} else {
			if (airStationDate.selectAQI.equals("0") || airStationDate.selectAQI.equals("-1")) {
				aqi.setText("IAQI：无数据");
			} else {
				aqi.setText("IAQI：" + airStationDate.selectAQI);
			}
		}
		//带了经纬度的视图，放在点的下面
		mMapView.updateViewLayout(popView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, geoPoint,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		popView.setVisibility(View.VISIBLE);
		
		// Clicking the popup hides it and opens QueryDataActivity with the station's position,
		// time, AQI, name, status and ID. "select" is written twice: the later putInt replaces the
		// string, so the extra holds the index in selected.
		popView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//隐藏小视图
				
				if(popView!=null){
					popView.setVisibility(View.GONE);
				}
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				
				bundle.putDouble("jiudu", Double.parseDouble(airStationDate.JingDu));
				bundle.putDouble("weidu", Double.parseDouble(airStationDate.WeiDu));

				bundle.putString("time", airStationDate.date_Time);
				bundle.putString("AQI", airStationDate.Aqi);
				bundle.putString("city_name", airStationDate.ZhanName);
				bundle.putString("list_level", airStationDate.selectQuailtyZhuangKuang);
				bundle.putString("select", sListOptions);
				bundle.putString("ZhanID", airStationDate.ZhanID);
				bundle.putInt("select", selected);
				intent.putExtras(bundle);
				intent.setClass(context, QueryDataActivity.class);
				context.startActivity(intent);
			}
		});

	}
	@Override
	public void callOnTap(AirAutomaticStation airStationDate, GeoPoint geoPoint) {
		showPop(airStationDate, geoPoint);
	}

}
