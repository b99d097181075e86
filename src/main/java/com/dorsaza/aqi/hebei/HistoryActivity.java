/*
 * Shows one city's air-quality history: a 24-slot overlay of coloured images for the past day
 * across two frames, and four swipeable tabs for longer periods. On creation it shows a progress
 * dialog, fills header text from the launching intent, and starts a background web-service fetch
 * of the "1d" history. The worker posts each entry to a main-thread handler, which stacks a
 * level-coloured image into the morning or afternoon frame and re-adds the current-hour marker.
 * Tapping either frame opens a chart for that half of the list. The SaveHistroyData methods hold
 * the tab data lists so they can be read back later.
 */
package com.dorsaza.aqi.hebei;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsaza.adapter.TabsAdapter;
import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.chart.AQIChart;
import com.dorsaza.entity.CityAQIStatic;
import com.dorsaza.entity.CityTongBiAnalysis;
import com.dorsaza.fragment.MonthHistoryFragment;
import com.dorsaza.fragment.TongBiFragment;
import com.dorsaza.fragment.TwoDayHistroyFragment;
import com.dorsaza.fragment.WeekHistoryFragment;
import com.dorsaza.intface.SaveHistroyData;
import com.dorsaza.web.AndroidWebService;
import com.dorsaza.web.FormatWebService;
import com.dorsaza.webservice.Commons;
import com.dorsaza.webservice.GetAirStationDate;
import com.dorsaza.webservice.Webservicecanshu;
import com.dorsaza.widget.ProgressDialogView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class HistoryActivity extends BaseFragmentActivity implements SaveHistroyData{
	private FrameLayout frameLayout1,frameLayout2;
	private TabHost mTabHost;
	private ViewPager mViewPager;
	private TabsAdapter mTabsAdapter;
	private TextView cityNameView,activity_history_shishinongdu;
	private TextView value,desc;
	private String cityName;
	private static final int EMPTY_MSG = 202;
	/**
	 * Twelve rows by seven columns: the row is the slot within a half (entry index mod 12) and the
	 * column is the parsed KongQiQualityLevel, so levels must be 0 to 6.
	 */
	private int[][] timeColor={{R.drawable.gr1,R.drawable.cg1,R.drawable.cy1,R.drawable.co1,R.drawable.cr1,R.drawable.cp1,R.drawable.cs1},
			{R.drawable.gr2,R.drawable.cg2,R.drawable.cy2,R.drawable.co2,R.drawable.cr2,R.drawable.cp2,R.drawable.cs2},
			{R.drawable.gr3,R.drawable.cg3,R.drawable.cy3,R.drawable.co3,R.drawable.cr3,R.drawable.cp3,R.drawable.cs3},
			{R.drawable.gr4,R.drawable.cg4,R.drawable.cy4,R.drawable.co4,R.drawable.cr4,R.drawable.cp4,R.drawable.cs4},
			{R.drawable.gr5,R.drawable.cg5,R.drawable.cy5,R.drawable.co5,R.drawable.cr5,R.drawable.cp5,R.drawable.cs5},
			{R.drawable.gr6,R.drawable.cg6,R.drawable.cy6,R.drawable.co6,R.drawable.cr6,R.drawable.cp6,R.drawable.cs6},
			{R.drawable.gr7,R.drawable.cg7,R.drawable.cy7,R.drawable.co7,R.drawable.cr7,R.drawable.cp7,R.drawable.cs7},
			{R.drawable.gr8,R.drawable.cg8,R.drawable.cy8,R.drawable.co8,R.drawable.cr8,R.drawable.cp8,R.drawable.cs8},
			{R.drawable.gr9,R.drawable.cg9,R.drawable.cy9,R.drawable.co9,R.drawable.cr9,R.drawable.cp9,R.drawable.cs9},
			{R.drawable.gr10,R.drawable.cg10,R.drawable.cy10,R.drawable.co10,R.drawable.cr10,R.drawable.cp10,R.drawable.cs10},
			{R.drawable.gr11,R.drawable.cg11,R.drawable.cy11,R.drawable.co11,R.drawable.cr11,R.drawable.cp11,R.drawable.cs11},
			{R.drawable.gr12,R.drawable.cg12,R.drawable.cy12,R.drawable.co12,R.drawable.cr12,R.drawable.cp12,R.drawable.cs12}};
	/**
	 * Hour-marker drawables, indexed by the hour within its half, so 0 to 11.
	 */
	private int[] time={R.drawable.cz1,R.drawable.cz2,R.drawable.cz3,R.drawable.cz4,R.drawable.cz5,R.drawable.cz6,R.drawable.cz7,R.drawable.cz8,
			R.drawable.cz9,R.drawable.cz10,R.drawable.cz11,R.drawable.cz12};

    /**
     * Labels indexed 0 to 3 in the same order the tabs are added in onCreate.
     */
    private static String[] tabText = new String[] {"近72小时","近7天","近30天","同比分析"};
	
	/**
	 * Written by the background thread once the fetch returns; it stays null until then, which the
	 * click handlers check for.
	 */
	private List<GetAirStationDate> airStationDatelist1d;
	private List<GetAirStationDate> twoDayList;
	private List<GetAirStationDate> weekList;
	private List<CityAQIStatic> monthList;
	private List<CityTongBiAnalysis> tongbi;
	private List<GetAirStationDate> dateList = new ArrayList<GetAirStationDate>();
	
	GetAirStationDate getAirStationDate1;
	int j=0;
	private ProgressDialogView progressDialogView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The progress dialog is shown before the fetch starts and is dismissed by the handler,
		// either on the first entry or on EMPTY_MSG.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		progressDialogView=new ProgressDialogView(this, "正在加载，请稍候...");
		progressDialogView.show();
		initView();
		load1d();
		loadTime();
		frameLayout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until the background fetch has assigned the list, there is nothing to chart yet.
				if(airStationDatelist1d==null){
					Toast.makeText(HistoryActivity.this, "请等待仪表盘显示数据", Toast.LENGTH_LONG).show();
				}else{
					Intent it=new Intent();
					it.setClass(HistoryActivity.this, ChartDialogActivity.class);
					int count=airStationDatelist1d.size();
					int time=getCurrentTime();
					 List<GetAirStationDate> tempList = new ArrayList<GetAirStationDate>();
					 // The morning chart takes at most the first 12 entries; with 20 entries it
					 // gets indices 0 to 11.
					 if(count>12){
						 for(int i=0;i<12;i++){
	        				 tempList.add(airStationDatelist1d.get(i));
	        			 }
						 it.putExtra("1d", (Serializable) tempList);
						 it.putExtra("time", "AM");
						 it.putExtra("currentTime", time);
						 startActivity(it);
					 }else if(count>0&&count<=12){
	        			 for(int i=0;i<count;i++){
	        				 tempList.add(airStationDatelist1d.get(i));
	        			 }
	        			 it.putExtra("1d", (Serializable) tempList);
	        			 it.putExtra("time", "AM");
	        			 it.putExtra("currentTime", time);
						 startActivity(it);
	        		 }else{
	        			 Toast.makeText(HistoryActivity.this, "暂无数据", Toast.LENGTH_LONG).show();
	        		 }
				}
			}
		});
		frameLayout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same wait-for-data check as the morning frame.
				if(airStationDatelist1d==null){
					Toast.makeText(HistoryActivity.this, "请等待仪表盘显示数据", Toast.LENGTH_LONG).show();
				}else{
					Intent it=new Intent();
					List<GetAirStationDate> tempList = new ArrayList<GetAirStationDate>();
					int count=airStationDatelist1d.size();
					it.setClass(HistoryActivity.this, ChartDialogActivity.class);
					int time=getCurrentTime();
					// The afternoon chart gets only entries from index 12 on, so with 20 entries
					// it gets indices 12 to 19, and with 12 or fewer there is nothing to show.
					if(count>12){
						for(int i=12;i<count;i++){
	        				 tempList.add(airStationDatelist1d.get(i));
	        			 }
	        			 it.putExtra("1d", (Serializable) tempList);
	        			 it.putExtra("time", "PM");
	        			 it.putExtra("currentTime", time);
						 startActivity(it);
					}else{
	        			 Toast.makeText(HistoryActivity.this, "暂无数据", Toast.LENGTH_LONG).show();
	        		 }
					
				}
			}
		});
		mTabHost = (TabHost)findViewById(android.R.id.tabhost);
        mTabHost.setup();

		mViewPager = (ViewPager) findViewById(R.id.history_data);

        // TabsAdapter ties the TabHost to the ViewPager, so each tab has a fragment page; the tags
        // "72", "week", "month" and "tongbi" identify the tabs for restoring.
        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
        mTabsAdapter.addTab(mTabHost.newTabSpec("72").setIndicator(getTabView(0)),
                TwoDayHistroyFragment.class, null);
        mTabsAdapter.addTab(mTabHost.newTabSpec("week").setIndicator(getTabView(1)),
                WeekHistoryFragment.class, null);
        mTabsAdapter.addTab(mTabHost.newTabSpec("month").setIndicator(getTabView(2)),
                MonthHistoryFragment.class, null);
        mTabsAdapter.addTab(mTabHost.newTabSpec("tongbi").setIndicator(getTabView(3)),
                TongBiFragment.class, null);
        //计算每个tab的宽度
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay() ;
		int width = display.getWidth();
		// Four tabs share the screen width equally; on a 1080-pixel display each indicator is set
		// to 270 pixels.
		int TabWidgetWidth=width/4;
		TabWidget tw = mTabHost.getTabWidget();
		for(int i = 0; i < tw.getChildCount(); i++){
			ViewGroup.LayoutParams params = tw.getChildAt(i).getLayoutParams();
			params.width = TabWidgetWidth;
			tw.getChildAt(i).setLayoutParams(params);
			getTabView(i);
		}
        // After recreation, reselects the tab whose tag was stored under the "tab" key.
        if (savedInstanceState != null) {
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
   }
	
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);

	}
	/**
	 * Inflates a fresh indicator for tab i. Only tab 0 gets the blue text colour, and all others
	 * get black, so the first tab starts out looking selected.
	 */
	private View getTabView(int i){
        View v = getLayoutInflater().inflate(R.layout.tab_indicator, null);
        TextView tv = (TextView)v.findViewById(R.id.tab_text);
        tv.setText(tabText[i]);
        if(i==0){
        	tv.setTextColor(Color.rgb(0x3b, 0x89, 0xc0));
        }else{
        	tv.setTextColor(Color.BLACK);
        }
        v.setBackgroundResource(R.drawable.tab_selector);
        return v;
	}
	/**
	 * Binds the header views and copies the city name, value and description from the launching
	 * intent.
	 */
	private void initView() {
		cityNameView=(TextView) findViewById(R.id.activity_history_city_name);
		activity_history_shishinongdu=(TextView) findViewById(R.id.activity_history_shishinongdu);
		// The pollution detail screen gets the intent's real-time and daily pollutant strings
		// passed through unchanged.
		activity_history_shishinongdu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it=new Intent();
				it.setClass(HistoryActivity.this, PollutionDetailActivity.class);
				it.putExtra("DayOrRealTime", getIntent().getStringExtra("DayOrRealTime"));
				it.putExtra("AQI", getIntent().getStringExtra("AQI"));
				it.putExtra("SO2", getIntent().getStringExtra("SO2"));
				it.putExtra("NO2", getIntent().getStringExtra("NO2"));
				it.putExtra("PM10", getIntent().getStringExtra("PM10"));
				it.putExtra("O3", getIntent().getStringExtra("O3"));
				it.putExtra("PM25", getIntent().getStringExtra("PM25"));
				it.putExtra("CO", getIntent().getStringExtra("CO"));
				it.putExtra("O3_8", getIntent().getStringExtra("O3_8"));
				it.putExtra("DAYAQI", getIntent().getStringExtra("DAYAQI"));
				it.putExtra("DAYSO2", getIntent().getStringExtra("DAYSO2"));
				it.putExtra("DAYNO2", getIntent().getStringExtra("DAYNO2"));
				it.putExtra("DAYPM10", getIntent().getStringExtra("DAYPM10"));
				it.putExtra("DAYO3", getIntent().getStringExtra("DAYO3"));
				it.putExtra("DAYPM25", getIntent().getStringExtra("DAYPM25"));
				it.putExtra("DAYCO", getIntent().getStringExtra("DAYCO"));
				it.putExtra("DAYO3_8", getIntent().getStringExtra("DAYO3_8"));
				startActivity(it);
			}
		});
		value=(TextView) findViewById(R.id.activity_history_wuran_value);
		desc=(TextView) findViewById(R.id.activity_history_wuran_desc);
		frameLayout1=(FrameLayout) findViewById(R.id.activity_history_framelayout_1);
		frameLayout2=(FrameLayout) findViewById(R.id.activity_history_framelayout_2);
		
		Intent it=getIntent();
		
		cityName=it.getStringExtra("cityname");
		cityNameView.setText(it.getStringExtra("cityname"));
		// The suffix 市 is appended unless the name already ends in 县. A null or empty name skips
		// the check, which would otherwise fail on substring.
		if(cityName!=null&&!cityName.equals("")){
			if(!cityName.substring(cityName.length()-1).equals("县")){
				cityNameView.append("市");
			}
		}
		value.setText(it.getStringExtra("value"));
		desc.setText(it.getStringExtra("desc"));
	}
	
	
	
	/**
	 * Adds the current-hour marker. The morning frame covers hours 0 to 11, and the afternoon
	 * frame covers 12 to 23 with the index shifted down; at 15:00, for example, time[3] goes into
	 * frameLayout2.
	 */
	private void loadTime(){
		ImageView imageView=new ImageView(this);
		String t=Integer.toString(getCurrentTime());
		if(getCurrentTime()<12){
			imageView.setBackgroundResource(time[getCurrentTime()]);
			frameLayout1.addView(imageView);
		}else{
			imageView.setBackgroundResource(time[getCurrentTime()-12]);
			frameLayout2.addView(imageView);
		}
	}

	/**
	 * Fetches the past-day history for cityName from the CityAqiHistory SOAP method off the main
	 * thread, then posts one what=1 message per entry with its index in arg1.
	 */
	private void load1d(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Webservicecanshu canshu=new Webservicecanshu();
				List<Webservicecanshu> list=new ArrayList<Webservicecanshu>();
				canshu.canshuming="cityName";
				canshu.value=cityName;
				list.add(canshu);
				canshu=new Webservicecanshu();
				canshu.canshuming="type";
				canshu.value="1d";
				list.add(canshu);
				SoapObject result = AndroidWebService.GetWebServiceData("http://tempuri.org/","CityAqiHistory", Commons.airstationServer, list);
				airStationDatelist1d=FormatWebService.getHistory(result);
				// A null or empty result only sends EMPTY_MSG, so the dialog closes and no images
				// are added.
				if(airStationDatelist1d==null||airStationDatelist1d.size()==0){
					handler.sendEmptyMessage(EMPTY_MSG);
					return;
				}
					for(int i=0;i<airStationDatelist1d.size();i++){
						Message msg=new Message();
						msg.what=1;
						msg.obj=airStationDatelist1d.get(i);
						msg.arg1=i;
						handler.sendMessage(msg);
						try {
							// Spacing the posts 250 ms apart makes the images appear one at a
							// time; with 24 entries the last one arrives about 5.75 seconds after
							// the first.
							Thread.sleep(250);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
			}
		}).start();
	}
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread and may touch views posted from the worker.
	 */
	private Handler handler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
				getAirStationDate1=(GetAirStationDate) msg.obj;
				int j=msg.arg1;
				ImageView imageView1=new ImageView(HistoryActivity.this);
				// Entries 0 to 11 go to the morning frame and 12 on go to the afternoon frame, one
				// row of timeColor per slot; index 17 uses timeColor[5] in frameLayout2. The
				// indexing assumes at most 24 entries.
				if(j<12){
					imageView1.setBackgroundResource(timeColor[j][Integer.parseInt(getAirStationDate1.KongQiQualityLevel)]);
					frameLayout1.addView(imageView1);
				}else{
					imageView1.setBackgroundResource(timeColor[j-12][Integer.parseInt(getAirStationDate1.KongQiQualityLevel)]);
					frameLayout2.addView(imageView1);
				}
				// FrameLayout draws later children on top, so re-adding the hour marker after each
				// level image keeps a marker above the newest image.
				loadTime();
				// The dialog is dismissed on the first entry, so the remaining images keep
				// appearing after it closes.
				progressDialogView.dismiss();
				break;
			case 2:
				List<GetAirStationDate> dateStationList=new ArrayList<GetAirStationDate>();
				dateStationList=(List<GetAirStationDate>) msg.obj;
				// Each entry's Aqi string must parse as an integer. The values become the float
				// series for an AQIChart sized to the screen width in pixels.
				float f[]=new float[dateStationList.size()];
				for(int i=0;i<dateStationList.size();i++){
					f[i]=Integer.parseInt(dateStationList.get(i).Aqi);
				}
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				AQIChart chartView=new AQIChart(HistoryActivity.this, f, 7, -2);
				chartView.setW(dm.widthPixels);
				break;
			case EMPTY_MSG:
				progressDialogView.dismiss();
				break;
			}
		}
	};
	/**
	 * Returns the current local hour of day, 0 to 23, which selects both the marker image and the
	 * frame it goes into.
	 */
	private int getCurrentTime(){
		Calendar c=Calendar.getInstance();
		int year=c.get(Calendar.YEAR);
		int month=c.get(Calendar.MONTH)+1;
		int day=c.get(Calendar.DATE);
		int time=c.get(Calendar.HOUR_OF_DAY);
		if(time==24){
			time=0;
		}
		int minute=c.get(Calendar.MINUTE);
		return time;
	}
	/**
	 * The save and get pairs below store and return each list by reference; every getter returns
	 * null until its matching save call has run.
	 */
	@Override
	public void saveMonth(List<CityAQIStatic> list) {
		this.monthList=list;
	}
	@Override
	public void saveTwoDay(List<GetAirStationDate> list) {
		this.twoDayList=list;
	}
	@Override
	public void saveWeek(List<GetAirStationDate> list) {
		this.weekList=list;
	}
	@Override
	public List<CityAQIStatic> getMonth() {
		return monthList;
	}
	@Override
	public List<GetAirStationDate> getTwoDay() {
		return twoDayList;
	}
	@Override
	public List<GetAirStationDate> getWeek() {
		return weekList;
	}
	@Override
	public void saveTongbi(List<CityTongBiAnalysis> tongbi) {
		this.tongbi=tongbi;
	}
	@Override
	public List<CityTongBiAnalysis> getTongbi() {
		return tongbi;
	}
}
