/*
 * Shows one city's air quality: AQI score, quality level, primary pollutant, station ranking and
 * release time, switchable between real-time and previous-day values. It also shows a weather
 * forecast, a three-day pollution forecast fetched over HTTP and a downloaded background image.
 * The GetAirStationDate record arrives through the constructor or setAir, and both onStart and
 * setAir run onUpdata. onUpdata fills the AQI views at once, then starts three asynchronous loads
 * whose callbacks write back into the same views. The shared bool flag picks which dataset every
 * view and outgoing Intent uses. Views must be bound by onCreateView before onUpdata runs, and the
 * host is expected to implement GetDate.
 */
package com.dorsaza.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dorsaza.aqi.hebei.AffectDetailActivity;
import com.dorsaza.aqi.hebei.HelpActivity;
import com.dorsaza.aqi.hebei.HistoryActivity;
import com.dorsaza.aqi.hebei.MainListActivity;
import com.dorsaza.aqi.hebei.MapViewActivity;
import com.dorsaza.aqi.hebei.MiaoshuActivity;
import com.dorsaza.aqi.hebei.PollutionDetailActivity;
import com.dorsaza.aqi.hebei.QuanShengGaiKuang;
import com.dorsaza.aqi.hebei.ShiJiaZhuangActivity;
import com.dorsaza.aqi.hebei.SortCityAcyivity;
import com.dorsaza.aqi.hebei.TianQiDialogActivity;
import com.dorsaza.aqi.hebei.YuBaoDetailActivity;
import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.entity.YuBao;
import com.dorsaza.help.DateHelp;
import com.dorsaza.help.WeaterHelp;
import com.dorsaza.intface.GetDate;
import com.dorsaza.utils.AsyncImageLoader;
import com.dorsaza.utils.CityCodeUtils;
import com.dorsaza.weather.AsyncWeather;
import com.dorsaza.weather.Weatherinfo;
import com.dorsaza.web.FormatWebService;
import com.dorsaza.webservice.Commons;
import com.dorsaza.webservice.GetAirStationDate;
import com.dorsaza.widget.ProgressDialogView;
import com.tianditu.android.maps.GeoPoint;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.ksoap2.serialization.SoapObject;

/**
 * The only constructor takes the station record and display mode; the ValidFragment suppression is
 * what lets lint accept a fragment built that way.
 */
@SuppressLint({"CutPasteId", "ValidFragment"})
public class ArrayListFragment extends Fragment {

	// True selects the real-time ("hour") fields of air, false the previous-day ("day") fields. It
	// is set by the constructor, setAir and the two tab listeners, and read by upDateAir, the
	// shared listener and handler case 2.
	private boolean bool = true;

	// Chosen from the city name in upDateAir; a name outside that list leaves the previous value,
	// or null on first use. The station-list, provincial-overview and map cases read its
	// coordinates.
	private GeoPoint cityGP = null;

	private TextView cityName;

	private TextView fenshu;

	private TextView miaoshu;

	private TextView paiming;

	// Holds the " / total" half of the ranking, split off StationOrder.
	private TextView paiming1;

	// Label before the rank; it switches between the real-time and previous-day captions along
	// with bool.
	private TextView paimingText;

	// Bound in initButton rather than initView, so it exists before initView's placeholder steps
	// run.
	private TextView currentTime;

	// Its background colour follows the quality level, and clicking it opens the city sort page
	// through handler message 2.
	private LinearLayout ll_paiming;

	private LinearLayout topText;

	private Button zhandianList;

	private Button qggk;

	private Button qushi;

	private Button help;

	@SuppressWarnings("unused")
	private Button xiangxi;

	private Button refresh;

	private Button btnMap;

	// Expanded forecast panel; showButton, goneButton and a tap on the panel itself toggle it.
	private RelativeLayout threeDayWeather;

	// Receives the downloaded background bitmap from setBackImage.
	RelativeLayout rlMain;

	// Hidden in initView until data is drawn; upDateAir makes it visible and enables it.
	private RelativeLayout rlArea;

	// Gets the weather_bg drawable while the three-day panel is open and none when it is closed.
	private RelativeLayout weatherBack;

	// Last forecast delivered to getCurrentWeater's callback; the weather panel opens
	// TianQiDialogActivity only while this is non-null.
	private Weatherinfo weatherInfo;

	// Starts GONE and becomes visible only when upDateWether receives a non-null forecast.
	private View tianqiView;

	// One Intent kept for the fragment's life and reused by handler case 2. The click listener
	// declares its own local Intent instead.
	private Intent it = new Intent();

	// Replaced by handler message 1 with the list parsed from a SOAP result.
	private List<GetAirStationDate> airStationDatelist = new ArrayList<GetAirStationDate>();

	TextView wendu1;

	TextView wendu2;

	TextView miaoshu1;

	TextView miaoshu2;

	ImageView img1;

	ImageView img2;

	ImageView img3;

	ImageView img4;

	// Primary-pollutant line. upDateAir and the tab listeners write a dash instead of a name when
	// AQI is "0" or the level is "优".
	private TextView sywrw;

	private ProgressDialogView progressDialogView;

	private TextView weather5;

	private TextView weather6;

	private TextView weather7;

	private TextView weather8;

	private TextView weather9;

	private TextView weather10;

	private TextView dayView4;

	private TextView dayView5;

	private ImageView image5;

	private ImageView image6;

	private ImageView image7;

	private ImageView image8;

	private ImageView image9;

	private ImageView image10;

	// Three forecast slots, each a date label, a coloured level and a pollutant. Slot 1 holds
	// today or tomorrow, depending on whether the response contains today's date.
	private TextView yubaoRiQi1;
	private TextView yubaoDengJi1;
	private TextView yubaoWRW1;
	private TextView yubaoRiQi2;
	private TextView yubaoDengJi2;
	private TextView yubaoWRW2;
	private TextView yubaoRiQi3;
	private TextView yubaoDengJi3;
	private TextView yubaoWRW3;
	
	// Container for the forecast slots. getYubao sets its height to 0 before each request and to
	// WRAP_CONTENT only when usable data arrives.
	private View yubaoLayout;
	// Each day layout gets a click listener bound to its own YuBao entry, which opens the detail
	// page.
	private View yubaoLayoutDay1;
	private View yubaoLayoutDay2;
	private View yubaoLayoutDay3;

	// Quality-level icon set by setTextColorOfKongQiQualityLevel; clicking it opens
	// MiaoshuActivity.
	ImageView image;

	// Record for the city on screen; the listener checks it for null before several detail pages.
	private GetAirStationDate air;

	// Copy of air.CityName, used to pick coordinates and to compare against the stored preferred
	// city.
	private String str_city;

	// Casts the host to GetDate. If the host does not implement it, the exception is swallowed and
	// mCallBack stays null, yet the refresh button and onUpdata's catch still call it.
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallBack = (GetDate) activity;
		} catch (Exception e) {

		}
	}

	// Host callback; GetAirDate on it asks the host to load station data again.
	private GetDate mCallBack;

	// Tab for real-time values; selecting it sets bool to true and redraws from the real-time
	// fields.
	private TextView realTimeAQI;

	// Tab for previous-day values; selecting it sets bool to false and redraws from the Day*
	// fields.
	private TextView yesterdayAQI;

	private TextView day5;

	private TextView day7;

	private TextView day9;

	// Opens the three-day weather panel; goneButton closes it, and only one of the two is visible
	// at a time.
	private Button showButton;

	private Button goneButton;
	
	// Its selected state mirrors whether str_city equals the city stored under "star" in
	// SharedPreferences.
	private Button btnStar;

	// Only stores state, because no views exist until onCreateView. onStart does the first
	// drawing. air must be non-null, since its CityName is read here.
	@SuppressLint("ValidFragment")
	public ArrayListFragment(GetAirStationDate air, boolean bool) {

		this.air = air;
		this.str_city = air.CityName;
		this.bool = bool;
	}

	// Swaps in a new record and redraws at once. Call it only after onCreateView; before that, the
	// first view access throws inside onUpdata, whose catch then asks the host to reload.
	public void setAir(GetAirStationDate air, boolean bool) {
		this.air = air;
		this.str_city = air.CityName;
		this.bool = bool;
		onUpdata();
	}

	// The AQI views are filled synchronously first, then the weather, forecast and background
	// loads start. If any step throws, for example upDateAir on a record with a null field, the
	// later loads are skipped and the host is asked to fetch data again.
	private void onUpdata() {

		try {
			upDateAir();
			String weatherUrl = air.weatherUrl;
			getCurrentWeater(weatherUrl, air.CityName);
			getYubao();
			// The record carries a relative image path, so it is prefixed with the picture server
			// base.
			String backImageUrl = Commons.picUrl_base + air.backImageUrl;
			setBackImage(backImageUrl);
		} catch (Exception e) {
			mCallBack.GetAirDate();
		}
	}

	// Builds yyyyMMdd strings for today through today+3 and asks the server for the city's
	// forecast list. On the handler's thread it then fills three slots. If the list holds today's
	// date, the slots are today, tomorrow and the day after; otherwise they shift one day to
	// tomorrow, day+2 and day+3. A failed or empty request leaves the forecast area collapsed.
	private void getYubao() {

		Calendar instance = Calendar.getInstance();
		instance.setTimeInMillis(System.currentTimeMillis());
		// getShortWeekdays returns an array indexed by the Calendar.DAY_OF_WEEK constants (1 to
		// 7), so week[instance.get(DAY_OF_WEEK)] needs no offset.
		DateFormatSymbols dfs = new DateFormatSymbols(Locale.CHINA);
		final String[] week = dfs.getShortWeekdays();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		final String day0 = sdf.format(instance.getTime());
		// Each add moves the same Calendar one more day forward, so day1, day2 and day3 are
		// today+1, +2 and +3. The callback captures this Calendar and calls setTime on it later.
		instance.add(Calendar.DAY_OF_MONTH, 1);
		final String day1 = sdf.format(instance.getTime());
		final String weekday1 = week[instance.get(Calendar.DAY_OF_WEEK)];

		instance.add(Calendar.DAY_OF_MONTH, 1);
		final String day2 = sdf.format(instance.getTime());
		String weekday2 = week[instance.get(Calendar.DAY_OF_WEEK)];
		// Slots 2 and 3 are pre-labelled with the weekdays of day+2 and day+3, which matches the
		// layout used when today is missing. The callback overwrites them when data arrives.
		yubaoRiQi2.setText(weekday2);

		instance.add(Calendar.DAY_OF_MONTH, 1);
		final String weekday3 = week[instance.get(Calendar.DAY_OF_WEEK)];
		final String day3 = sdf.format(instance.getTime());
		yubaoRiQi3.setText(week[instance.get(Calendar.DAY_OF_WEEK)]);

		String cityName = air.CityName;
		// The code is checked for null only inside the response callback, so a city without a code
		// still sends a request but nothing is drawn.
		String code = CityCodeUtils.getCode(cityName);

		// keep the forecast area collapsed until data arrives
		ViewGroup.LayoutParams params = yubaoLayout.getLayoutParams();
		params.height = 0;
		yubaoLayout.setLayoutParams(params);
		
		// The query carries account parameters and the city code. The body is read as a JSON array
		// of YuBao entries.
		String url = Commons.server + "HBSJ.ashx?userName=YOUR_USER_NAME&password=YOUR_PASSWORD&cityCodes="+code;
		OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder().url(url).get().build();
		Call newCall = client.newCall(request);
		// enqueue runs the callbacks on an OkHttp worker thread, so all view work is posted to
		// handler. handler uses the default Handler constructor and therefore posts to the looper
		// of the thread that created the fragment.
		newCall.enqueue(new okhttp3.Callback() {

			@Override
			public void onFailure(Call call, IOException e) {

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// A non-2xx response becomes an empty string, which the posted runnable treats the
				// same as no data. body().string() reads the whole body and closes it.
				final String string = response.isSuccessful() ? response.body().string() : "";
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Returning here keeps yubaoLayout at zero height, hiding stale or empty
						// slots.
						if(code == null || TextUtils.isEmpty(string)){
							return;
						}
						ViewGroup.LayoutParams params = yubaoLayout.getLayoutParams();
						params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						yubaoLayout.setLayoutParams(params);
						if(!TextUtils.isEmpty(string)){
							GsonBuilder builder = new GsonBuilder();
							Gson gson = builder.generateNonExecutableJson().create();
							Type collectionType = new TypeToken<List<YuBao>>() {}.getType();
							// A TypeToken is needed because a plain List.class would lose the
							// YuBao element type to erasure, and Gson would build maps instead.
							List<YuBao> yubao = gson.fromJson(string, collectionType);
							// Only the presence of today's date decides which of the two slot
							// layouts is used.
							boolean isHasNow = false;
							for (YuBao tmp : yubao) {
								if (TextUtils.equals(day0, tmp.getDataDate())) {
									isHasNow = true;
									break;
								}
							}
							// Today present: slot 1 = today ("今天"), slot 2 = tomorrow ("明天"), slot
							// 3 = day+2 with its weekday. Entries with other dates are ignored.
							if (isHasNow) {
								for (YuBao tmp : yubao) {
									if (TextUtils.equals(day0, tmp.getDataDate())) {
										
										try {
											// If the date fails to parse, a ParseException skips
											// this slot and leaves its views as they were.
											instance.setTime(sdf.parse(tmp.getDataDate()));
											String levelString = tmp.getAqiLevel();
											String level = "";
											// A level may be a range such as "良-轻度". It is split
											// at "-", each half is wrapped in its own coloured
											// font tag, and the halves are rejoined with "-". A
											// single level such as "良" is wrapped whole.
											if(levelString.indexOf("-")!=-1){
												String[] split = levelString.split("-");
												level = getLevelHtml(split[0])+"-";
												level += getLevelHtml(split[1]);
											}else{
												level = getLevelHtml(levelString);
											}
											yubaoDengJi1.setText(Html.fromHtml(level));
											yubaoWRW1.setText(tmp.getPrimaryPol());
											yubaoRiQi1.setText("今天");
											// The enhanced-for variable is effectively final, so
											// each listener captures the entry of its own
											// iteration.
											yubaoLayoutDay1.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													showYubaoDetail(tmp);
												}
											});
										} catch (ParseException e) {

										}
									} else if (TextUtils.equals(day1, tmp.getDataDate())) {
										try {
											instance.setTime(sdf.parse(tmp.getDataDate()));
											String levelString = tmp.getAqiLevel();
											String level = "";
											if(levelString.indexOf("-")!=-1){
												String[] split = levelString.split("-");
												level = getLevelHtml(split[0])+"-";
												level += getLevelHtml(split[1]);
											}else{
												level = getLevelHtml(levelString);
											}
											yubaoDengJi2.setText(Html.fromHtml(level));
											yubaoWRW2.setText(tmp.getPrimaryPol());
											yubaoRiQi2.setText("明天");
											yubaoLayoutDay2.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													showYubaoDetail(tmp);
												}
											});
										} catch (ParseException e) {

										}
									} else if (TextUtils.equals(day2, tmp.getDataDate())) {
										try {
											instance.setTime(sdf.parse(tmp.getDataDate()));
											String levelString = tmp.getAqiLevel();
											String level = "";
											if(levelString.indexOf("-")!=-1){
												String[] split = levelString.split("-");
												level = getLevelHtml(split[0])+"-";
												level += getLevelHtml(split[1]);
											}else{
												level = getLevelHtml(levelString);
											}
											yubaoDengJi3.setText(Html.fromHtml(level));
											yubaoWRW3.setText(tmp.getPrimaryPol());
											yubaoRiQi3.setText(weekday2);
											yubaoLayoutDay3.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													showYubaoDetail(tmp);
												}
											});
										} catch (ParseException e) {

										}
									}
								}
							} else {
								// Today absent: the slots shift by one day, so slot 1 = tomorrow
								// ("明天"), slot 2 = day+2 and slot 3 = day+3, each with its weekday
								// label.
								for (YuBao tmp : yubao) {
									if (TextUtils.equals(day1, tmp.getDataDate())) {
										try {
											instance.setTime(sdf.parse(tmp.getDataDate()));
											String levelString = tmp.getAqiLevel();
											String level = "";
											if(levelString.indexOf("-")!=-1){
												String[] split = levelString.split("-");
												level = getLevelHtml(split[0])+"-";
												level += getLevelHtml(split[1]);
											}else{
												level = getLevelHtml(levelString);
											}
											yubaoDengJi1.setText(Html.fromHtml(level));
											yubaoWRW1.setText(tmp.getPrimaryPol());
											yubaoRiQi1.setText("明天");
											yubaoLayoutDay1.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													showYubaoDetail(tmp);
												}
											});
										} catch (ParseException e) {

										}
									} else if (TextUtils.equals(day2, tmp.getDataDate())) {
										try {
											instance.setTime(sdf.parse(tmp.getDataDate()));
											String levelString = tmp.getAqiLevel();
											String level = "";
											if(levelString.indexOf("-")!=-1){
												String[] split = levelString.split("-");
												level = getLevelHtml(split[0])+"-";
												level += getLevelHtml(split[1]);
											}else{
												level = getLevelHtml(levelString);
											}
											yubaoDengJi2.setText(Html.fromHtml(level));
											yubaoWRW2.setText(tmp.getPrimaryPol());
											yubaoRiQi2.setText(weekday2);
											yubaoLayoutDay2.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													showYubaoDetail(tmp);
												}
											});
										} catch (ParseException e) {

										}
									} else if (TextUtils.equals(day3, tmp.getDataDate())) {
										try {
											instance.setTime(sdf.parse(tmp.getDataDate()));
											String levelString = tmp.getAqiLevel();
											String level = "";
											if(levelString.indexOf("-")!=-1){
												String[] split = levelString.split("-");
												level = getLevelHtml(split[0])+"-";
												level += getLevelHtml(split[1]);
											}else{
												level = getLevelHtml(levelString);
											}
											yubaoDengJi3.setText(Html.fromHtml(level));
											yubaoWRW3.setText(tmp.getPrimaryPol());
											yubaoRiQi3.setText(weekday3);
											yubaoLayoutDay3.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													showYubaoDetail(tmp);
												}
											});
										} catch (ParseException e) {

										}
									}
								}
							}
						}
					}
				});
				
			}
		});
	}

	// Assumes the host is ShiJiaZhuangActivity and dismisses its progress dialog if one exists. It
	// then redraws on every start, so returning from a detail page re-fetches the weather,
	// forecast and background.
	public void onStart() {
		super.onStart();
		if (((ShiJiaZhuangActivity) getActivity()).progressDialogView != null) {
			((ShiJiaZhuangActivity) getActivity()).progressDialogView.dismiss();
		}
		onUpdata();
	}

	public void onPause() {
		super.onPause();
	}

	// A null forecast hides the panel. Otherwise the texts are copied and five icon pairs are set
	// from numeric codes indexing WeaterHelp.weaterImg.
	public void upDateWether(Weatherinfo weatherinfo) {

		if (weatherinfo == null) {
			tianqiView.setVisibility(View.GONE);
		} else {
			tianqiView.setVisibility(View.VISIBLE);
			wendu1.setText(weatherinfo.temp1);
			wendu2.setText(weatherinfo.temp2);
			miaoshu1.setText(weatherinfo.weather1);
			miaoshu2.setText(weatherinfo.weather2);

			weather5.setText(weatherinfo.temp3);
			weather6.setText(weatherinfo.weather3);
			weather7.setText(weatherinfo.temp4);
			weather8.setText(weatherinfo.weather4);
			weather9.setText(weatherinfo.temp5);
			weather10.setText(weatherinfo.weather5);
			dayView4.setText(weatherinfo.day4);
			dayView5.setText(weatherinfo.day5);

			// For each pair, a first code of 53 shows weaterImg[18] in the first view. A second
			// code of 99 puts the first code's icon into the second view and hides the first.
			// Example: img1 "2", img2 "99" gives img2 = weaterImg[2] and hides img1. A non-numeric
			// code or an out-of-range index stops the remaining pairs, and the pairs already set
			// stay.
			try {

				if (Integer.parseInt(weatherinfo.img1) == 53) {
					img1.setBackgroundResource(WeaterHelp.weaterImg[18]);
					if (Integer.parseInt(weatherinfo.img2) == 99) {
						img2.setBackgroundDrawable(getResources().getDrawable(WeaterHelp.weaterImg[Integer.parseInt(weatherinfo.img1)]));
						img1.setVisibility(View.INVISIBLE);
					} else {
						img2.setBackgroundDrawable(getResources().getDrawable(WeaterHelp.weaterImg[Integer.parseInt(weatherinfo.img2)]));
					}
				} else {
					img1.setBackgroundResource(WeaterHelp.weaterImg[Integer.parseInt(weatherinfo.img1)]);
					if (Integer.parseInt(weatherinfo.img2) == 99) {
						img2.setBackgroundDrawable(getResources().getDrawable(WeaterHelp.weaterImg[Integer.parseInt(weatherinfo.img1)]));
						img1.setVisibility(View.INVISIBLE);
					} else {
						img2.setBackgroundDrawable(getResources().getDrawable(WeaterHelp.weaterImg[Integer.parseInt(weatherinfo.img2)]));
					}
				}
				if (Integer.parseInt(weatherinfo.img3) == 53) {
					img3.setBackgroundDrawable(getResources().getDrawable(WeaterHelp.weaterImg[18]));
					if (Integer.parseInt(weatherinfo.img4) == 99) {
						img4.setBackgroundDrawable(getResources().getDrawable(WeaterHelp.weaterImg[Integer.parseInt(weatherinfo.img3)]));
						img3.setVisibility(View.INVISIBLE);
					} else {
						img4.setBackgroundDrawable(getResources().getDrawable(WeaterHelp.weaterImg[Integer.parseInt(weatherinfo.img4)]));
					}
				} else {
					img3.setBackgroundDrawable(getResources().getDrawable(WeaterHelp.weaterImg[Integer.parseInt(weatherinfo.img3)]));
					if (Integer.parseInt(weatherinfo.img4) == 99) {
						img4.setBackgroundDrawable(getResources().getDrawable(WeaterHelp.weaterImg[Integer.parseInt(weatherinfo.img3)]));
						img3.setVisibility(View.INVISIBLE);
					} else {
						img4.setBackgroundDrawable(getResources().getDrawable(WeaterHelp.weaterImg[Integer.parseInt(weatherinfo.img4)]));
					}
				}
				if (Integer.parseInt(weatherinfo.img5) == 53) {
					image5.setBackgroundDrawable(getResources().getDrawable(WeaterHelp.weaterImg[18]));
					if (Integer.parseInt(weatherinfo.img6) == 99) {
						image6.setBackgroundDrawable(getResources().getDrawable(WeaterHelp.weaterImg[Integer.parseInt(weatherinfo.img5)]));
						image5.setVisibility(View.INVISIBLE);
					} else {
						image6.setBackgroundDrawable(getResources().getDrawable(WeaterHelp.weaterImg[Integer.parseInt(weatherinfo.img6)]));
					}
				} else {
					image5.setBackgroundDrawable(getResources().getDrawable(WeaterHelp.weaterImg[Integer.parseInt(weatherinfo.img5)]));
					if (Integer.parseInt(weatherinfo.img6) == 99) {
						image6.setBackgroundDrawable(getResources().getDrawable(WeaterHelp.weaterImg[Integer.parseInt(weatherinfo.img5)]));
						image5.setVisibility(View.INVISIBLE);
					} else {
						image6.setBackgroundDrawable(getResources().getDrawable(WeaterHelp.weaterImg[Integer.parseInt(weatherinfo.img6)]));
					}
				}
				if (Integer.parseInt(weatherinfo.img7) == 53) {
					image7.setBackgroundDrawable(getResources().getDrawable(WeaterHelp.weaterImg[18]));
					if (Integer.parseInt(weatherinfo.img8) == 99) {
						image8.setBackgroundDrawable(getResources().getDrawable(WeaterHelp.weaterImg[Integer.parseInt(weatherinfo.img7)]));
						image7.setVisibility(View.INVISIBLE);
					} else {
						image8.setBackgroundDrawable(getResources().getDrawable(WeaterHelp.weaterImg[Integer.parseInt(weatherinfo.img8)]));
					}
				} else {
					image7.setBackgroundDrawable(getResources().getDrawable(WeaterHelp.weaterImg[Integer.parseInt(weatherinfo.img7)]));
					if (Integer.parseInt(weatherinfo.img8) == 99) {
						image8.setBackgroundDrawable(getResources().getDrawable(WeaterHelp.weaterImg[Integer.parseInt(weatherinfo.img7)]));
						image7.setVisibility(View.INVISIBLE);
					} else {
						image8.setBackgroundDrawable(getResources().getDrawable(WeaterHelp.weaterImg[Integer.parseInt(weatherinfo.img8)]));
					}
				}
				if (Integer.parseInt(weatherinfo.img9) == 53) {
					image9.setBackgroundDrawable(getResources().getDrawable(WeaterHelp.weaterImg[18]));
					if (Integer.parseInt(weatherinfo.img10) == 99) {
						image10.setBackgroundDrawable(getResources().getDrawable(WeaterHelp.weaterImg[Integer.parseInt(weatherinfo.img9)]));
						image9.setVisibility(View.INVISIBLE);
					} else {
						image10.setBackgroundDrawable(getResources().getDrawable(WeaterHelp.weaterImg[Integer.parseInt(weatherinfo.img10)]));
					}
				} else {
					image9.setBackgroundDrawable(getResources().getDrawable(WeaterHelp.weaterImg[Integer.parseInt(weatherinfo.img9)]));
					if (Integer.parseInt(weatherinfo.img10) == 99) {
						image10.setBackgroundDrawable(getResources().getDrawable(WeaterHelp.weaterImg[Integer.parseInt(weatherinfo.img9)]));
						image9.setVisibility(View.INVISIBLE);
					} else {
						image10.setBackgroundDrawable(getResources().getDrawable(WeaterHelp.weaterImg[Integer.parseInt(weatherinfo.img10)]));
					}
				}

			} catch (Exception e) {

			}
		}

	}

	// Hides the weather panel, the same visible result as upDateWether(null).
	public void upDateWeatherEx() {
		tianqiView.setVisibility(View.GONE);
	}

	// Inflates without a parent. Exceptions from binding are swallowed, so a failure leaves later
	// fields null while the view is still returned.
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.shenyang_activity, null);
		try {
			initView(v);
		} catch (Exception e) {
		}
		return v;
	}

	// Picks the city's coordinates by name, then fills the score, pollutant, time, ranking, level
	// text and colours from the fields that bool selects. The tab listeners in initView repeat
	// this logic, so a display change must be made in both places.
	public void upDateAir() {

		cityName.setText(str_city);
		if (str_city.equals("石家庄")) {
			cityGP = Commons.shijiazhuang;
		} else if (str_city.equals("辛集")) {
			cityGP = Commons.xinji;
		} else if (str_city.equals("唐山")) {
			cityGP = Commons.tangshan;
		} else if (str_city.equals("秦皇岛")) {
			cityGP = Commons.qinhuangdao;
		} else if (str_city.equals("邯郸")) {
			cityGP = Commons.handan;
		} else if (str_city.equals("邢台")) {
			cityGP = Commons.xingtai;
		} else if (str_city.equals("保定")) {
			cityGP = Commons.baoding;
		} else if (str_city.equals("张家口")) {
			cityGP = Commons.zhangjiakou;
		} else if (str_city.equals("承德")) {
			cityGP = Commons.chengde;
		} else if (str_city.equals("沧州")) {
			cityGP = Commons.cangzhou;
		} else if (str_city.equals("廊坊")) {
			cityGP = Commons.langfang;
		} else if (str_city.equals("衡水")) {
			cityGP = Commons.hengshui;
		} else if (str_city.equals("定州")) {
			cityGP = Commons.dingzhou;
		} else if (str_city.equals("北京")) {
			cityGP = Commons.beijing;
		}else if (str_city.equals("天津")) {
			cityGP = Commons.tianjin;
		}

		rlArea.setVisibility(View.VISIBLE);
		ll_paiming.setVisibility(View.VISIBLE);
		currentTime.setVisibility(View.VISIBLE);
		if (bool) {
			realTimeAQI.setBackgroundResource(R.drawable.button_select);
			yesterdayAQI.setBackgroundResource(R.drawable.button_right);
			// AQI "0" is treated as no data: the score is blanked and the pollutant and time show
			// dashes, while ranking and level are still drawn.
			if (air.Aqi.equals("0")) {
				fenshu.setText("");
				sywrw.setText("首要污染物：——");
				currentTime.setText("发布时间：—");
			} else {
				if (air.QuailtyZhuangKuang.equals("优")) {
					sywrw.setText("首要污染物：——");
				} else if (air.ShouYaoWRW.equals("PM25")) {
					sywrw.setText("首要污染物：PM2.5");
				} else {
					sywrw.setText("首要污染物：" + air.ShouYaoWRW);
				}
				fenshu.setText(air.Aqi);
				currentTime.setText("发布时间：" + DateHelp.fabuTime(air.date_Time));
			}

			// StationOrder is "rank/total": "3/13" gives paiming "3" and paiming1 " / 13". Without
			// a slash, paiming1 keeps its previous text.
			String[] str = air.StationOrder.split("/");
			paimingText.setText("实时排名：");
			paiming.setText(str[0]);
			if (str.length >= 2) {
				paiming1.setText(" / " + str[1]);
			}
			// Level names longer than two characters wrap after the second, so "轻度污染" becomes
			// "轻度\n污染".
			if (air.QuailtyZhuangKuang.length() < 3) {
				miaoshu.setText(air.QuailtyZhuangKuang);
			} else {
				miaoshu.setText(air.QuailtyZhuangKuang.substring(0, 2) + "\n" + air.QuailtyZhuangKuang.substring(2, air.QuailtyZhuangKuang.length()));
			}
			setTextColorOfKongQiQualityLevel(air.KongQiQualityLevel);
		} else {
			yesterdayAQI.setBackgroundResource(R.drawable.button_select);
			realTimeAQI.setBackgroundResource(R.drawable.button_right);
			if (air.DayAqi.equals("0")) {
				fenshu.setText("");
				sywrw.setText("首要污染物：——");
				currentTime.setText("发布时间：—");
			} else {
				if (air.DayQuailtyZhuangKuang.equals("优")) {
					sywrw.setText("首要污染物：——");
				} else if (air.DayShouYaoWRW.equals("PM25")) {
					sywrw.setText("首要污染物：PM2.5");
				} else {
					sywrw.setText("首要污染物：" + air.DayShouYaoWRW);
				}
				fenshu.setText(air.DayAqi);
				currentTime.setText("发布时间：" + DateHelp.fabuTime(air.DayDate_Time));
			}
			String[] str = air.DayStationOrder.split("/");
			paimingText.setText("昨日排名：");
			paiming.setText(str[0]);
			if (str.length >= 2) {
				paiming1.setText(" / " + str[1]);
			}
			if (air.DayQuailtyZhuangKuang.length() < 3) {
				miaoshu.setText(air.DayQuailtyZhuangKuang);
			} else {
				miaoshu.setText(air.DayQuailtyZhuangKuang.substring(0, 2) + "\n" + air.DayQuailtyZhuangKuang.substring(2, air.DayQuailtyZhuangKuang.length()));
			}
			setTextColorOfKongQiQualityLevel(air.DayKongQiQualityLevel);
		}

		ImageView view = new ImageView(getActivity());
		view.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
		view.setPadding(20, 0, 20, 0);

		// Score, level text, icon and pollutant all route to the shared listener; ll_paiming opens
		// the city sort page.
		ll_paiming.setOnClickListener(listener);
		fenshu.setOnClickListener(listener);
		miaoshu.setOnClickListener(listener);
		image.setOnClickListener(listener);
		sywrw.setOnClickListener(listener);

		view.setBackgroundResource(R.drawable.point_selected);
		// Re-enables the areas that initView and upDateAirEx disable while showing placeholders.
		rlArea.setEnabled(true);
		ll_paiming.setEnabled(true);
	}

	// Binds every view and sets up the tab, weather-panel and star behaviour. initButton must run
	// first because it binds currentTime and btnStar, which later steps use. The placeholder state
	// ("?" and level "7") falls into the grey default colour branch until upDateAir runs.
	private void initView(View view) {

		initButton(view);

		cityName = (TextView) view.findViewById(R.id.view_main_city_name);

		fenshu = (TextView) view.findViewById(R.id.view_main_fenshu);
		ll_paiming = (LinearLayout) view.findViewById(R.id.ll_paiming);
		ll_paiming.setVisibility(View.INVISIBLE);
		paimingText = (TextView) view.findViewById(R.id.tv_p);
		paiming = (TextView) view.findViewById(R.id.view_main_paiming);
		paiming1 = (TextView) view.findViewById(R.id.view_main_paiming_1);
		miaoshu = (TextView) view.findViewById(R.id.shenyang_view_main_miaoshu);
		topText = (LinearLayout) view.findViewById(R.id.shenyang_top_text);
		rlArea = (RelativeLayout) view.findViewById(R.id.main_view_kongqizhishu);
		rlArea.setVisibility(View.INVISIBLE);

		tianqiView = view.findViewById(R.id.view_main_tianqi_layout);
		tianqiView.setVisibility(View.GONE);

		rlMain = (RelativeLayout) view.findViewById(R.id.rlMain);

		wendu1 = (TextView) view.findViewById(R.id.today_tianqi_tem);
		wendu2 = (TextView) view.findViewById(R.id.mingtian_tianqi_tem);
		sywrw = (TextView) view.findViewById(R.id.view_main_fenshu_wrw);
		miaoshu1 = (TextView) view.findViewById(R.id.today_tianqi_text);
		miaoshu2 = (TextView) view.findViewById(R.id.mingtian_tianqi_text);
		img1 = (ImageView) view.findViewById(R.id.today_tianqi_img1);
		img2 = (ImageView) view.findViewById(R.id.today_tianqi_img2);
		img3 = (ImageView) view.findViewById(R.id.mingtian_tianqi_img3);
		img4 = (ImageView) view.findViewById(R.id.mingtian_tianqi_img4);
		image = (ImageView) view.findViewById(R.id.view_main_image);
		realTimeAQI = (TextView) view.findViewById(R.id.shenyang_top_text_day);
		yesterdayAQI = (TextView) view.findViewById(R.id.shenyang_top_text_day1);

		day5 = (TextView) view.findViewById(R.id.view_main_day5);
		day7 = (TextView) view.findViewById(R.id.view_main_mingtian7);
		day9 = (TextView) view.findViewById(R.id.view_main_mingtian9);

		weather5 = (TextView) view.findViewById(R.id.today_tianqi_tem5);
		weather7 = (TextView) view.findViewById(R.id.mingtian_tianqi_tem7);
		weather9 = (TextView) view.findViewById(R.id.mingtian_tianqi_tem9);
		weather6 = (TextView) view.findViewById(R.id.today_tianqi_text5);
		weather8 = (TextView) view.findViewById(R.id.mingtian_tianqi_text7);
		weather10 = (TextView) view.findViewById(R.id.mingtian_tianqi_text9);

		image5 = (ImageView) view.findViewById(R.id.today_tianqi_img5);
		image6 = (ImageView) view.findViewById(R.id.today_tianqi_img6);
		image7 = (ImageView) view.findViewById(R.id.mingtian_tianqi_img7);
		image8 = (ImageView) view.findViewById(R.id.mingtian_tianqi_img8);
		image9 = (ImageView) view.findViewById(R.id.mingtian_tianqi_img9);
		image10 = (ImageView) view.findViewById(R.id.mingtian_tianqi_img10);

		dayView4 = (TextView) view.findViewById(R.id.view_main_mingtian7);
		dayView5 = (TextView) view.findViewById(R.id.view_main_mingtian9);
		
		yubaoRiQi1 = (TextView) view.findViewById(R.id.yubao_riqi_1);
		yubaoDengJi1 = (TextView) view.findViewById(R.id.yubao_dengji_1);
		yubaoWRW1 = (TextView) view.findViewById(R.id.yubao_wry_1);
		yubaoRiQi2 = (TextView) view.findViewById(R.id.yubao_riqi_2);
		yubaoDengJi2 = (TextView) view.findViewById(R.id.yubao_dengji_2);
		yubaoWRW2 = (TextView) view.findViewById(R.id.yubao_wry_2);
		yubaoRiQi3 = (TextView) view.findViewById(R.id.yubao_riqi_3);
		yubaoDengJi3 = (TextView) view.findViewById(R.id.yubao_dengji_3);
		yubaoWRW3 = (TextView) view.findViewById(R.id.yubao_wry_3);
		
		yubaoLayout = view.findViewById(R.id.yubao_layout);
		yubaoLayoutDay1 = view.findViewById(R.id.yubao_layout_day1);
		yubaoLayoutDay2 = view.findViewById(R.id.yubao_layout_day2);
		yubaoLayoutDay3 = view.findViewById(R.id.yubao_layout_day3);
		
		weatherBack = (RelativeLayout) view.findViewById(R.id.view_main_tianqi_back);

		// Real-time tab: sets bool before redrawing, so later intents and the sort page use
		// real-time data too.
		realTimeAQI.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				realTimeAQI.setBackgroundResource(R.drawable.button_select);
				yesterdayAQI.setBackgroundResource(R.drawable.button_right);
				bool = true;
				if (air.Aqi.equals("0")) {
					fenshu.setText("");
					sywrw.setText("首要污染物：——");
					currentTime.setText("发布时间：—");
				} else {
					if (air.QuailtyZhuangKuang.equals("优")) {
						sywrw.setText("首要污染物：——");
					} else if (air.ShouYaoWRW.equals("PM25")) {
						sywrw.setText("首要污染物：PM2.5");
					} else {
						sywrw.setText("首要污染物：" + air.ShouYaoWRW);
					}
					fenshu.setText(air.Aqi);
					currentTime.setText("发布时间：" + DateHelp.fabuTime(air.date_Time));
				}
				if (air.QuailtyZhuangKuang.length() < 3) {
					miaoshu.setText(air.QuailtyZhuangKuang);
				} else {
					miaoshu.setText(air.QuailtyZhuangKuang.substring(0, 2) + "\n" + air.QuailtyZhuangKuang.substring(2, air.QuailtyZhuangKuang.length()));
				}
				setTextColorOfKongQiQualityLevel(air.KongQiQualityLevel);
				paimingText.setText("实时排名：");
				String[] str = air.StationOrder.split("/");
				paiming.setText(str[0]);
				if (str.length >= 2) {
					paiming1.setText(" / " + str[1]);
				}

			}
		});
		// Previous-day tab: the same redraw as the real-time tab, but from the Day* fields.
		yesterdayAQI.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bool = false;
				yesterdayAQI.setBackgroundResource(R.drawable.button_select);
				realTimeAQI.setBackgroundResource(R.drawable.button_left);
				if (air.DayAqi.equals("0")) {
					fenshu.setText("");
					sywrw.setText("首要污染物：——");
					currentTime.setText("发布时间：—");
				} else {
					if (air.DayQuailtyZhuangKuang.equals("优")) {
						sywrw.setText("首要污染物：——");
					} else if (air.DayShouYaoWRW.equals("PM25")) {
						sywrw.setText("首要污染物：PM2.5");
					} else {
						sywrw.setText("首要污染物：" + air.DayShouYaoWRW);
					}
					fenshu.setText(air.DayAqi);
					currentTime.setText("发布时间：" + DateHelp.fabuTime(air.DayDate_Time));
				}
				if (air.DayQuailtyZhuangKuang.length() < 3) {
					miaoshu.setText(air.DayQuailtyZhuangKuang);
				} else {
					miaoshu.setText(air.DayQuailtyZhuangKuang.substring(0, 2) + "\n" + air.DayQuailtyZhuangKuang.substring(2, air.DayQuailtyZhuangKuang.length()));
				}
				setTextColorOfKongQiQualityLevel(air.DayKongQiQualityLevel);
				paimingText.setText("昨日排名：");
				String[] str = air.DayStationOrder.split("/");
				paiming.setText(str[0]);
				if (str.length >= 2) {
					paiming1.setText(" / " + str[1]);
				}
			}
		});
		realTimeAQI.setBackgroundResource(R.drawable.button_select);
		yesterdayAQI.setBackgroundResource(R.drawable.button_right);

		rlArea.setVisibility(View.VISIBLE);
		ll_paiming.setVisibility(View.VISIBLE);

		fenshu.setText("?");
		paiming.setText("?");
		paiming1.setText("");
		miaoshu.setText("");
		ll_paiming.setBackgroundColor(Color.LTGRAY);
		// "7" is outside the 1–6 cases, so this selects the default icon and grey background.
		setTextColorOfKongQiQualityLevel("7");
		rlArea.setEnabled(false);
		ll_paiming.setEnabled(false);

		showButton = (Button) view.findViewById(R.id.weather_show);
		goneButton = (Button) view.findViewById(R.id.weather_gone);
		
		threeDayWeather = (RelativeLayout) view.findViewById(R.id.view_main_tianqi_layout_three);

		// Show and gone buttons swap visibility so that only one is on screen, and the background
		// drawable is set only while the panel is open.
		showButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showButton.setVisibility(View.GONE);
				threeDayWeather.setVisibility(View.VISIBLE);
				weatherBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_bg));
				goneButton.setVisibility(View.VISIBLE);
			}

		});

		goneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				threeDayWeather.setVisibility(View.GONE);
				showButton.setVisibility(View.VISIBLE);
				weatherBack.setBackgroundDrawable(null);
				goneButton.setVisibility(View.GONE);
			}
		});

		// Passes the stored forecast and city name to the dialog page; nothing happens until a
		// forecast has arrived.
		tianqiView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					Intent in = new Intent();
					in.putExtra("weatherInfo", weatherInfo);
					in.putExtra("CityName", air.CityName);
					in.setClass(getActivity(), TianQiDialogActivity.class);
					if (weatherInfo != null) {
						startActivity(in);
					}
				}
			}
		});
		
		threeDayWeather.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				threeDayWeather.setVisibility(View.GONE);
				showButton.setVisibility(View.VISIBLE);
				weatherBack.setBackgroundDrawable(null);
				goneButton.setVisibility(View.GONE);
			}
		});
		
		// Runs after btnStar is bound, so the star reflects the stored preference as soon as the
		// view is built.
		setStar();
	}

	// Returns the AQI area to the placeholder state from initView and also hides the release time.
	public void upDateAirEx() {

		fenshu.setText("?");
		paiming.setText("?");
		paiming1.setText("");
		miaoshu.setText("");
		ll_paiming.setBackgroundColor(Color.LTGRAY);
		setTextColorOfKongQiQualityLevel("7");
		rlArea.setEnabled(false);
		ll_paiming.setEnabled(false);
		currentTime.setVisibility(View.INVISIBLE);

	}

	// Binds the buttons on the main panel. In test mode the refresh button is relabelled.
	private void initButton(View view) {
		xiangxi = (Button) view.findViewById(R.id.shenyang_view_text_xiangxizhishu);
		zhandianList = (Button) view.findViewById(R.id.shenyang_view_text_zhandian_list);
		qushi = (Button) view.findViewById(R.id.shenyang_view_text_qushi);
		refresh = (Button) view.findViewById(R.id.btn_refresh);
		help = (Button) view.findViewById(R.id.btn_help);
		btnMap = (Button) view.findViewById(R.id.shenyang_view_text_map);
		qggk = (Button) view.findViewById(R.id.shenyang_view_text_quanshengaikuang);
		currentTime = (TextView) view.findViewById(R.id.view_current_time);
		if (Commons.isTest){
			refresh.setText("测试");
		}
		
		btnStar = (Button) view.findViewById(R.id.btn_star);

		initListener();
	}

	private void initListener() {
		zhandianList.setOnClickListener(listener);
		qushi.setOnClickListener(listener);
		refresh.setOnClickListener(listener);
		btnMap.setOnClickListener(listener);
		help.setOnClickListener(listener);
		qggk.setOnClickListener(listener);
		btnStar.setOnClickListener(listener);
	}

	// One listener for every button and tappable AQI view, dispatched on view id. Each case builds
	// its own Intent. Most detail pages are refused with a loading toast while air or its city
	// name is missing.
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent it = new Intent();
			switch (v.getId()) {
			case R.id.btn_refresh:
				mCallBack.GetAirDate();
				break;
			case R.id.btn_help:
				startActivity(new Intent(getActivity(), HelpActivity.class));
				break;
			// Toggles the preferred city. A missing or different stored city is replaced by this
			// one. If this city is already stored, putString with null removes the key, so the app
			// falls back to the city open on exit. commit writes synchronously.
			case R.id.btn_star:
				SharedPreferences sharedPreferences = getActivity().getSharedPreferences("star", Context.MODE_PRIVATE);
				String star = sharedPreferences.getString("star", null);
				if (star == null || (!TextUtils.equals(str_city, star))){
					sharedPreferences.edit().putString("star", str_city).commit();
					btnStar.setSelected(true);
					Toast.makeText(getActivity(), str_city+"市已设为首选城市，下次默认显示", Toast.LENGTH_SHORT).show();
				}else{
					sharedPreferences.edit().putString("star", null).commit();
					btnStar.setSelected(false);
					Toast.makeText(getActivity(), "下次进入系统默认显示退出时的城市", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.shenyang_view_text_xiangxizhishu:
				if(air == null){
					Toast.makeText(getActivity(), "正在加载，请稍后再试", Toast.LENGTH_SHORT).show();
					return;
				}
				// Sends both real-time and previous-day pollutant values; DayOrRealTime tells the
				// detail page which set is current.
				it = new Intent();
				it.setClass(getActivity(), PollutionDetailActivity.class);
				if (bool) {
					Log.v("wj", "真");
					it.putExtra("DayOrRealTime", "hour");
				} else {
					Log.v("wj", "假");
					it.putExtra("DayOrRealTime", "day");
				}
				it.putExtra("AQI", air.Aqi);
				it.putExtra("SO2", air.SO2);
				it.putExtra("NO2", air.NO2);
				it.putExtra("PM10", air.PM10.trim());
				it.putExtra("O3", air.O3.trim());
				it.putExtra("PM25", air.PH2_5);
				it.putExtra("CO", air.CO);
				it.putExtra("O3_8", air.O3_8);
				it.putExtra("DAYAQI", air.DayAqi);
				it.putExtra("DAYSO2", air.DaySO2);
				it.putExtra("DAYNO2", air.DayNO2);
				it.putExtra("DAYPM10", air.DayPM10.trim());
				it.putExtra("DAYO3", air.DayO3.trim());
				it.putExtra("DAYPM25", air.DayPM2_5);
				it.putExtra("DAYCO", air.DayCO);
				it.putExtra("DAYO3_8", air.DayO3_8);
				startActivity(it);
				getActivity().overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
				break;
			case R.id.shenyang_view_text_zhandian_list:
				if (air == null || air.CityName == null || air.CityName.equals("")) {
					Toast.makeText(getActivity(), "正在加载，请稍后再试", Toast.LENGTH_SHORT).show();
				} else {
					Bundle _bundle = new Bundle();
					_bundle.putString("city", air.CityName);
					_bundle.putString("time", air.date_Time);
					// Coordinates are stored as integer micro-degrees, so dividing by 1E6 gives
					// degrees; for example 114500000 becomes 114.5.
					_bundle.putDouble("jiudu", cityGP.getLongitudeE6() / 1E6);
					_bundle.putDouble("weidu", cityGP.getLatitudeE6() / 1E6);
					it.putExtras(_bundle);
					it.setClass(getActivity(), MainListActivity.class);
					startActivity(it);
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				break;
			// Province-wide overview: the city extra is the fixed caption "全省概况" instead of the
			// current city, while the coordinates are still this city's.
			case R.id.shenyang_view_text_quanshengaikuang:
				it.putExtra("CanShu", new ArrayList<Weatherinfo>());
				Bundle bundle1 = new Bundle();
				bundle1.putDouble("jiudu", cityGP.getLongitudeE6() / 1E6);
				bundle1.putDouble("weidu", cityGP.getLatitudeE6() / 1E6);
				bundle1.putString("time", air.date_Time);
				bundle1.putString("AQI", air.IsIAQI);
				bundle1.putString("city", "全省概况");
				it.putExtras(bundle1);
				it.setClass(getActivity(), QuanShengGaiKuang.class);
				startActivity(it);
				break;
			case R.id.shenyang_view_text_qushi:
				if (air == null || air.CityName == null || air.CityName.equals("")) {
					Toast.makeText(getActivity(), "正在加载，请稍后再试", Toast.LENGTH_SHORT).show();
				} else {
					it.putExtra("cityname", air.CityName);
					it.putExtra("value", air.Aqi);
					it.putExtra("desc", air.QuailtyZhuangKuang);
					if (bool) {
						Log.v("wj", "真");
						it.putExtra("DayOrRealTime", "hour");
					} else {
						Log.v("wj", "假");
						it.putExtra("DayOrRealTime", "day");
					}
					// replaceAll treats "-1" as a regex and replaces every occurrence with a
					// full-width dash, so a bare "-1" value becomes "－" on the history page.
					it.putExtra("AQI", air.Aqi.replaceAll("-1", "－"));
					it.putExtra("SO2", air.SO2.replaceAll("-1", "－"));
					it.putExtra("NO2", air.NO2.replaceAll("-1", "－"));
					it.putExtra("PM10", air.PM10.trim().replaceAll("-1", "－"));
					it.putExtra("O3", air.O3.trim().replaceAll("-1", "－"));
					it.putExtra("PM25", air.PH2_5.replaceAll("-1", "－"));
					it.putExtra("CO", air.CO.replaceAll("-1", "－"));
					it.putExtra("O3_8", air.O3_8.replaceAll("-1", "－"));
					it.putExtra("DAYAQI", air.DayAqi.replaceAll("-1", "－"));
					it.putExtra("DAYSO2", air.DaySO2.replaceAll("-1", "－"));
					it.putExtra("DAYNO2", air.DayNO2.replaceAll("-1", "－"));
					it.putExtra("DAYPM10", air.DayPM10.trim().replaceAll("-1", "－"));
					it.putExtra("DAYO3", air.DayO3.trim().replaceAll("-1", "－"));
					it.putExtra("DAYPM25", air.DayPM2_5.replaceAll("-1", "－"));
					it.putExtra("DAYCO", air.DayCO.replaceAll("-1", "－"));
					it.putExtra("DAYO3_8", air.DayO3_8.replaceAll("-1", "－"));
					it.setClass(getActivity(), HistoryActivity.class);
					startActivity(it);
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				break;
			case R.id.shenyang_view_text_map:
				if (air == null || air.CityName == null || air.CityName.equals("")) {
					Toast.makeText(getActivity(), "正在加载，请稍后再试", Toast.LENGTH_SHORT).show();
				} else {
					it.putExtra("CanShu", new ArrayList<Weatherinfo>());
					Bundle bundle = new Bundle();
					bundle.putDouble("jiudu", cityGP.getLongitudeE6() / 1E6);
					bundle.putDouble("weidu", cityGP.getLatitudeE6() / 1E6);
					bundle.putString("time", air.date_Time);
					bundle.putString("AQI", air.IsIAQI);
					bundle.putString("city", air.CityName);
					it.putExtras(bundle);
					it.setClass(getActivity(), MapViewActivity.class);
					startActivity(it);
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				break;
			// Score, pollutant and level-text taps share this behaviour: with data present they
			// open the effects page for the real-time level, whatever bool says.
			case R.id.view_main_fenshu:
				if(air == null){
					Toast.makeText(getActivity(), "正在加载，请稍后再试", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!air.Aqi.equals("0")) {
					it = new Intent();
					it.setClass(getActivity(), AffectDetailActivity.class);
					it.putExtra("KongQiQualityLevel", air.KongQiQualityLevel);
					startActivity(it);
					getActivity().overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
				}
				break;
			case R.id.view_main_image:
				startActivity(new Intent(getActivity(), MiaoshuActivity.class));
				getActivity().overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
				break;
			case R.id.view_main_fenshu_wrw:
				if(air == null){
					Toast.makeText(getActivity(), "正在加载，请稍后再试", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!air.Aqi.equals("0")) {
					it = new Intent();
					it.setClass(getActivity(), AffectDetailActivity.class);
					it.putExtra("KongQiQualityLevel", air.KongQiQualityLevel);
					startActivity(it);
					getActivity().overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
				}
				break;
			case R.id.shenyang_view_main_miaoshu:
				if(air == null){
					Toast.makeText(getActivity(), "正在加载，请稍后再试", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!air.Aqi.equals("0")) {
					it = new Intent();
					it.setClass(getActivity(), AffectDetailActivity.class);
					it.putExtra("KongQiQualityLevel", air.KongQiQualityLevel);
					startActivity(it);
					getActivity().overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
				}
				break;
			// Goes through GetAirDate, so the sort page opens from handler message 2 rather than
			// directly.
			case R.id.ll_paiming:
				GetAirDate();
				break;
			}

		};
	};

	public void getList() {

	}

	// Posting message 2 defers starting the sort page to a later message on the handler's looper.
	public void GetAirDate() {
		handler.sendEmptyMessage(2);
	}

	// Message 1 turns a SOAP result into the station list; message 2 opens the city sort page with
	// the current mode and city, reusing the it field.
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:

				SoapObject result = (SoapObject) msg.obj;
				airStationDatelist = FormatWebService.FormatAirStationDate(result);
				break;

			case 2:
				it.setClass(getActivity(), SortCityAcyivity.class);
				it.putExtra("bool", bool);
				it.putExtra("city", air.CityName);
				startActivity(it);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			default:
				break;
			}
		}
	};

	// Parses the level string, so a non-numeric value throws NumberFormatException. Levels 1–6
	// each choose their own icon and background colour; any other number gets icon 6 with a light
	// grey background.
	private void setTextColorOfKongQiQualityLevel(String kongQiQualityLevel) {
		switch (Integer.parseInt(kongQiQualityLevel)) {

		case 1:
			image.setBackgroundResource(R.drawable.wuranl_1);
			ll_paiming.setBackgroundColor(getResources().getColor(R.color.textview_color_you));
			break;
		case 2:
			image.setBackgroundResource(R.drawable.wuranl_2);
			ll_paiming.setBackgroundColor(getResources().getColor(R.color.textview_color_liang));
			break;
		case 3:
			image.setBackgroundResource(R.drawable.wuranl_3);
			ll_paiming.setBackgroundColor(getResources().getColor(R.color.textview_color_qingdu));
			break;
		case 4:
			image.setBackgroundResource(R.drawable.wuranl_4);
			ll_paiming.setBackgroundColor(getResources().getColor(R.color.textview_color_zhongdu));
			break;
		case 5:
			image.setBackgroundResource(R.drawable.wuranl_5);
			ll_paiming.setBackgroundColor(getResources().getColor(R.color.textview_color_double_zhongdu));
			break;
		case 6:
			image.setBackgroundResource(R.drawable.wuranl_6);
			ll_paiming.setBackgroundColor(getResources().getColor(R.color.textview_color_yanzhong));
			break;
		default:
			image.setBackgroundResource(R.drawable.wuranl_6);
			ll_paiming.setBackgroundColor(Color.LTGRAY);
			break;
		}
	}

	// Loads the forecast from the record's URL with the application context. The callback stores
	// the result for the dialog page and redraws the weather panel, including hiding it when the
	// result is null.
	private void getCurrentWeater(String weatherUrl, String cityName) {
		AsyncWeather loader = new AsyncWeather(getActivity().getApplicationContext());
		loader.getWeather(weatherUrl, new AsyncWeather.WeatherCallback() {

			@Override
			public void onGetWeather(Weatherinfo weatherinfo, String cityName) {
				ArrayListFragment.this.weatherInfo = weatherinfo;
				upDateWether(weatherinfo);
			}
		});
	}

	// Downloads the background with caching to files in the app cache directory. A null bitmap
	// leaves the current background unchanged.
	private void setBackImage(String backImageUrl) {
		AsyncImageLoader loader = new AsyncImageLoader(getActivity().getApplicationContext());
		loader.setCache2File(true);
		loader.setCachedDir(getActivity().getCacheDir().getAbsolutePath());
		loader.downloadImage(backImageUrl, true, new AsyncImageLoader.ImageCallback() {

			@SuppressWarnings("deprecation")
			@Override
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				if (bitmap != null) {
					rlMain.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
			}
		});
	}
	
	// Public and tolerant of a detached fragment or an unbound button. It only syncs the star's
	// selected state with the stored preference.
	public void setStar(){
		if (getActivity() != null){
			SharedPreferences sharedPreferences = getActivity().getSharedPreferences("star", Context.MODE_PRIVATE);
			String star = sharedPreferences.getString("star", null);
			boolean isCurrentStar = TextUtils.equals(star, str_city);
			if (btnStar != null){
				btnStar.setSelected(isCurrentStar);
			}
		}
	}
	
	// Wraps a level name in a font tag. getColor returns a packed ARGB int, so the attribute holds
	// decimal text: "优" gives 0xFF07FD04, written as -16253692.
	private static String getLevelHtml(String str){
		return "<font color = '"+getColor(str)+"'>"+str+"</font>";
	}
	
	// Maps the six level names to fixed colours; any other text, including an unsplit range, gets
	// #EEEEEE.
	private static int getColor(String airQuality){
		return "优".equals(airQuality)?Color.parseColor("#07FD04"):
			"良".equals(airQuality)?Color.parseColor("#F8FA1D"):
				"轻度".equals(airQuality)?Color.parseColor("#FD8002"):
					"中度".equals(airQuality)?Color.parseColor("#FD0002"):
						"重度".equals(airQuality)?Color.parseColor("#9C0050"):
							"严重".equals(airQuality)?Color.parseColor("#7D001E"):Color.parseColor("#EEEEEE");
	}
	
	// The YuBao entry travels as a Serializable extra, so YuBao must implement Serializable for
	// putSerializable to accept it.
	private void showYubaoDetail(YuBao data){
		Intent intent = new Intent(getActivity(), YuBaoDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", data);
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
	}
}
