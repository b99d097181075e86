/*
 * Shows a five-row weather forecast for one city, using a serialized Weatherinfo and a city name
 * taken from the launching Intent. onCreate inflates the layout, initView binds every view into
 * fields, and setInfo then fills the title, temperatures, weather text, two day labels and the
 * paired icons. setInfo runs only when both extras are present. setWeek fills the weekday labels
 * from the current day of week in GMT+8, not from the forecast data. initView must run before
 * setInfo, because setInfo writes through the view fields that initView assigns.
 */
package com.dorsaza.aqi.hebei;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.help.WeaterHelp;
import com.dorsaza.weather.Weatherinfo;

import java.util.Calendar;
import java.util.TimeZone;

public class TianQiDialogActivity extends BaseActivity  {


	/**
	 * Forecast data from the "weatherInfo" extra; it stays null when the extra is missing, and
	 * onCreate then skips setInfo.
	 */
	Weatherinfo weatherinfo;
	/**
	 * First icon of each row: row 1 takes code img1, row 2 img3, row 3 img5, row 4 img7, row 5
	 * img9.
	 */
	ImageView today_tianqi_img1;
	ImageView today_tianqi_img12;
	ImageView today_tianqi_img13;
	ImageView today_tianqi_img14;
	ImageView today_tianqi_img15;

	/**
	 * Second icon of each row, taking codes img2, img4, img6, img8 and img10 in row order.
	 */
	ImageView today_tianqi_img2;
	ImageView today_tianqi_img22;
	ImageView today_tianqi_img23;
	ImageView today_tianqi_img24;
	ImageView today_tianqi_img25;

	/**
	 * Root layout; its background is changed only in setBack.
	 */
	RelativeLayout dialog_activity_beijing;

	/**
	 * Day labels for rows 2 to 5, bolded in initView; setInfo sets text only on rows 4 and 5, from
	 * day4 and day5.
	 */
	TextView view_main_today2;
	TextView view_main_today3;
	TextView view_main_today4;
	TextView view_main_today5;

	TextView view_main_today;
	TextView view_main_wendu;
	TextView view_main_wendu2;
	TextView view_main_wendu3;
	TextView view_main_wendu4;
	TextView view_main_wendu5;

	/**
	 * Weather description per row, filled from weather1 to weather5.
	 */
	TextView view_main_zhuanyin;
	TextView view_main_zhuanyin2;
	TextView view_main_zhuanyin3;
	TextView view_main_zhuanyin4;
	TextView view_main_zhuanyin5;

	/**
	 * Weekday labels, filled by setWeek starting from today and counting forward.
	 */
	TextView view_main_xingqi2;
	TextView view_main_xingqi3;
	TextView view_main_xingqi4;
	TextView view_main_xingqi5;
	TextView view_main_xingqi;


	TextView view_main_title;
	
	/**
	 * City name from the "CityName" extra, used only to build the title.
	 */
	String cityName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dilog_tianqi);
		Intent in = getIntent();
		// A missing or differently typed extra makes this null, or fails the cast, before any view
		// is touched.
		weatherinfo = (Weatherinfo) in.getSerializableExtra("weatherInfo");
		cityName = in.getStringExtra("CityName");
		// Views must be bound before setInfo, which writes through these fields without null
		// checks.
		initView();
		if (weatherinfo!=null&&cityName!=null) {
			setInfo();
		}
	}

	private void initView() {
		dialog_activity_beijing = (RelativeLayout) findViewById(R.id.dialog_activity_beijing);

		view_main_title = (TextView) findViewById(R.id.view_main_title);

		// Fake bold thickens the glyph strokes when drawing, so the text looks bold without
		// loading a bold typeface.
		TextPaint tp0 = view_main_title.getPaint();
		tp0.setFakeBoldText(true);
		
		view_main_today = (TextView) findViewById(R.id.view_main_today);
		TextPaint tp1 = view_main_today.getPaint();
		tp1.setFakeBoldText(true);

		view_main_xingqi = (TextView) findViewById(R.id.view_main_xingqi);

		view_main_wendu = (TextView) findViewById(R.id.view_main_wendu);

		view_main_zhuanyin = (TextView) findViewById(R.id.view_main_zhuanyin);
		today_tianqi_img1 = (ImageView) findViewById(R.id.today_tianqi_img1);
		today_tianqi_img2 = (ImageView) findViewById(R.id.today_tianqi_img2);

		view_main_today2 = (TextView) findViewById(R.id.view_main_today2);
		TextPaint tp2 = view_main_today2.getPaint();
		tp2.setFakeBoldText(true);
		view_main_xingqi2 = (TextView) findViewById(R.id.view_main_xingqi2);

		view_main_wendu2 = (TextView) findViewById(R.id.view_main_wendu2);

		view_main_zhuanyin2 = (TextView) findViewById(R.id.view_main_zhuanyin2);
		today_tianqi_img12 = (ImageView) findViewById(R.id.today_tianqi_img12);
		today_tianqi_img22 = (ImageView) findViewById(R.id.today_tianqi_img22);

		view_main_today3 = (TextView) findViewById(R.id.view_main_today3);
		TextPaint tp3 = view_main_today3.getPaint();
		tp3.setFakeBoldText(true);
		view_main_xingqi3 = (TextView) findViewById(R.id.view_main_xingqi3);

		view_main_wendu3 = (TextView) findViewById(R.id.view_main_wendu3);

		view_main_zhuanyin3 = (TextView) findViewById(R.id.view_main_zhuanyin3);
		today_tianqi_img13 = (ImageView) findViewById(R.id.today_tianqi_img13);
		today_tianqi_img23 = (ImageView) findViewById(R.id.today_tianqi_img23);

		
		view_main_today4= (TextView) findViewById(R.id.view_main_today4);
		TextPaint tp4 = view_main_today4.getPaint();
		tp4.setFakeBoldText(true);
		view_main_xingqi4 = (TextView) findViewById(R.id.view_main_xingqi4);

		view_main_wendu4 = (TextView) findViewById(R.id.view_main_wendu4);

		view_main_zhuanyin4 = (TextView) findViewById(R.id.view_main_zhuanyin4);
		today_tianqi_img14 = (ImageView) findViewById(R.id.today_tianqi_img14);
		today_tianqi_img24 = (ImageView) findViewById(R.id.today_tianqi_img24);

		view_main_today5= (TextView) findViewById(R.id.view_main_today5);
		TextPaint tp5 = view_main_today5.getPaint();
		tp5.setFakeBoldText(true);
		view_main_xingqi5 = (TextView) findViewById(R.id.view_main_xingqi5);

		view_main_wendu5 = (TextView) findViewById(R.id.view_main_wendu5);

		view_main_zhuanyin5 = (TextView) findViewById(R.id.view_main_zhuanyin5);
		today_tianqi_img15 = (ImageView) findViewById(R.id.today_tianqi_img15);
		today_tianqi_img25 = (ImageView) findViewById(R.id.today_tianqi_img25);

	}

	
	private void setInfo() {
		view_main_title.setText(cityName+"市天气预报");
		
		// Only the first ℃ is removed, so the trailing unit stays; for example "25℃~15℃" becomes
		// "25~15℃" and then "25/15℃".
		view_main_wendu.setText(weatherinfo.temp1.replaceFirst("℃", "").replace("~", "/"));
		view_main_wendu2.setText(weatherinfo.temp2.replaceFirst("℃", "").replace("~", "/"));
		view_main_wendu3.setText(weatherinfo.temp3.replaceFirst("℃", "").replace("~", "/"));
		view_main_wendu4.setText(weatherinfo.temp4.replaceFirst("℃", "").replace("~", "/"));
		view_main_wendu5.setText(weatherinfo.temp5.replaceFirst("℃", "").replace("~", "/"));

		view_main_zhuanyin.setText(weatherinfo.weather1);
		view_main_zhuanyin2.setText(weatherinfo.weather2);
		view_main_zhuanyin3.setText(weatherinfo.weather3);
		view_main_zhuanyin4.setText(weatherinfo.weather4);
		view_main_zhuanyin5.setText(weatherinfo.weather5);
		
		
		
		view_main_today4.setText(weatherinfo.day4);
		view_main_today5.setText(weatherinfo.day5);

		// Weekday labels come from the device clock, so they do not depend on any date in
		// weatherinfo.
		setWeek();

		// Code 53 uses icon 18 for the first image; code 99 for the second image means
		// "no change", so the first icon moves to the second slot and the first is hidden.
		if (Integer.parseInt(weatherinfo.img1) == 53) {
			// Every code goes through Integer.parseInt and is used as an index into
			// WeaterHelp.weaterImg, so each code must be numeric and within that array's bounds.
			today_tianqi_img1
					.setBackgroundResource(WeaterHelp.weaterImg[18]);
			if (Integer.parseInt(weatherinfo.img2) == 99) {

				// The second slot shows the first code's icon; in this branch that is index 53,
				// not 18. For example, img1 = 53 and img2 = 99 set img1 to weaterImg[18] and then
				// hide it, while img2 shows weaterImg[53].
				today_tianqi_img2
						.setBackgroundDrawable(getResources()
								.getDrawable(
										WeaterHelp.weaterImg[Integer
												.parseInt(weatherinfo.img1)]));
				// INVISIBLE keeps the view's space in the layout, so the other views in the row
				// keep their positions.
				today_tianqi_img1.setVisibility(View.INVISIBLE);
			} else
				today_tianqi_img2
						.setBackgroundDrawable(getResources()
								.getDrawable(
										WeaterHelp.weaterImg[Integer
												.parseInt(weatherinfo.img2)]));
		} else {
			// Any code other than 53 indexes the icon table directly; for example, img1 = "7"
			// gives weaterImg[7].
			today_tianqi_img1
					.setBackgroundResource(WeaterHelp.weaterImg[Integer
							.parseInt(weatherinfo.img1)]);
			if (Integer.parseInt(weatherinfo.img2) == 99) {

				today_tianqi_img2
						.setBackgroundDrawable(getResources()
								.getDrawable(
										WeaterHelp.weaterImg[Integer
												.parseInt(weatherinfo.img1)]));
				today_tianqi_img1.setVisibility(View.INVISIBLE);
			} else
				today_tianqi_img2
						.setBackgroundDrawable(getResources()
								.getDrawable(
										WeaterHelp.weaterImg[Integer
												.parseInt(weatherinfo.img2)]));
		}
		// Row 2 applies the same 53 and 99 rules, using codes img3 and img4 on today_tianqi_img12
		// and today_tianqi_img22.
		if (Integer.parseInt(weatherinfo.img3) == 53) {
			today_tianqi_img12.setBackgroundDrawable(getResources()
					.getDrawable(WeaterHelp.weaterImg[18]));
			if (Integer.parseInt(weatherinfo.img4) == 99) {

				today_tianqi_img22.setBackgroundDrawable(getResources()
						.getDrawable(
								WeaterHelp.weaterImg[Integer
										.parseInt(weatherinfo.img3)]));
				today_tianqi_img12.setVisibility(View.INVISIBLE);
			} else {
				today_tianqi_img22.setBackgroundDrawable(getResources()
						.getDrawable(
								WeaterHelp.weaterImg[Integer
										.parseInt(weatherinfo.img4)]));
			}
		} else {
			today_tianqi_img12.setBackgroundDrawable(getResources()
					.getDrawable(
							WeaterHelp.weaterImg[Integer
									.parseInt(weatherinfo.img3)]));
			if (Integer.parseInt(weatherinfo.img4) == 99) {

				today_tianqi_img22.setBackgroundDrawable(getResources()
						.getDrawable(
								WeaterHelp.weaterImg[Integer
										.parseInt(weatherinfo.img3)]));
				today_tianqi_img12.setVisibility(View.INVISIBLE);
			} else {
				today_tianqi_img22.setBackgroundDrawable(getResources()
						.getDrawable(
								WeaterHelp.weaterImg[Integer
										.parseInt(weatherinfo.img4)]));
			}
		}

		// Row 3 applies the same rules, using codes img5 and img6.
		if (Integer.parseInt(weatherinfo.img5) == 53) {
			today_tianqi_img13.setBackgroundDrawable(getResources()
					.getDrawable(WeaterHelp.weaterImg[18]));
			if (Integer.parseInt(weatherinfo.img6) == 99) {

				today_tianqi_img23.setBackgroundDrawable(getResources()
						.getDrawable(
								WeaterHelp.weaterImg[Integer
										.parseInt(weatherinfo.img5)]));
				today_tianqi_img13.setVisibility(View.INVISIBLE);

			} else {
				today_tianqi_img23.setBackgroundDrawable(getResources()
						.getDrawable(
								WeaterHelp.weaterImg[Integer
										.parseInt(weatherinfo.img6)]));
			}

		} else {
			today_tianqi_img13.setBackgroundDrawable(getResources()
					.getDrawable(
							WeaterHelp.weaterImg[Integer
									.parseInt(weatherinfo.img5)]));
			if (Integer.parseInt(weatherinfo.img6) == 99) {

				today_tianqi_img23.setBackgroundDrawable(getResources()
						.getDrawable(
								WeaterHelp.weaterImg[Integer
										.parseInt(weatherinfo.img5)]));
				today_tianqi_img13.setVisibility(View.INVISIBLE);

			} else {

				today_tianqi_img23.setBackgroundDrawable(getResources()
						.getDrawable(
								WeaterHelp.weaterImg[Integer
										.parseInt(weatherinfo.img6)]));

			}
		}
		
		// Row 4 applies the same rules, using codes img7 and img8.
		if (Integer.parseInt(weatherinfo.img7) == 53) {
			today_tianqi_img14.setBackgroundDrawable(getResources()
					.getDrawable(WeaterHelp.weaterImg[18]));
			if (Integer.parseInt(weatherinfo.img8) == 99) {

				today_tianqi_img24.setBackgroundDrawable(getResources()
						.getDrawable(
								WeaterHelp.weaterImg[Integer
										.parseInt(weatherinfo.img7)]));
				today_tianqi_img14.setVisibility(View.INVISIBLE);
			} else {
				today_tianqi_img24.setBackgroundDrawable(getResources()
						.getDrawable(
								WeaterHelp.weaterImg[Integer
										.parseInt(weatherinfo.img8)]));
			}
		} else {
			today_tianqi_img14.setBackgroundDrawable(getResources()
					.getDrawable(
							WeaterHelp.weaterImg[Integer
									.parseInt(weatherinfo.img7)]));
			if (Integer.parseInt(weatherinfo.img8) == 99) {

				today_tianqi_img24.setBackgroundDrawable(getResources()
						.getDrawable(
								WeaterHelp.weaterImg[Integer
										.parseInt(weatherinfo.img7)]));
				today_tianqi_img14.setVisibility(View.INVISIBLE);
			} else {
				today_tianqi_img24.setBackgroundDrawable(getResources()
						.getDrawable(
								WeaterHelp.weaterImg[Integer
										.parseInt(weatherinfo.img8)]));
			}
		}
		
		
		// Row 5 applies the same rules, using codes img9 and img10.
		if (Integer.parseInt(weatherinfo.img9) == 53) {
			today_tianqi_img15.setBackgroundDrawable(getResources()
					.getDrawable(WeaterHelp.weaterImg[18]));
			if (Integer.parseInt(weatherinfo.img10) == 99) {

				today_tianqi_img25.setBackgroundDrawable(getResources()
						.getDrawable(
								WeaterHelp.weaterImg[Integer
										.parseInt(weatherinfo.img9)]));
				today_tianqi_img15.setVisibility(View.INVISIBLE);
			} else {
				today_tianqi_img25.setBackgroundDrawable(getResources()
						.getDrawable(
								WeaterHelp.weaterImg[Integer
										.parseInt(weatherinfo.img10)]));
			}
		} else {
			today_tianqi_img15.setBackgroundDrawable(getResources()
					.getDrawable(
							WeaterHelp.weaterImg[Integer
									.parseInt(weatherinfo.img9)]));
			if (Integer.parseInt(weatherinfo.img10) == 99) {

				today_tianqi_img25.setBackgroundDrawable(getResources()
						.getDrawable(
								WeaterHelp.weaterImg[Integer
										.parseInt(weatherinfo.img9)]));
				today_tianqi_img15.setVisibility(View.INVISIBLE);
			} else {
				today_tianqi_img25.setBackgroundDrawable(getResources()
						.getDrawable(
								WeaterHelp.weaterImg[Integer
										.parseInt(weatherinfo.img10)]));
			}
		}

	}

	/**
	 * Returns today's Calendar day of week as a string from "1" (Sunday) to "7" (Saturday).
	 * Because DAY_OF_WEEK is always 1 to 7, the chain maps each value to itself.
	 */
	public static String StringData() {
		Calendar c = Calendar.getInstance();
		// Setting the zone makes the Calendar recompute its fields, so the weekday follows GMT+8
		// whatever the device's own zone is.
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
		if ("1".equals(mWay)) {
			mWay = "1";
		} else if ("2".equals(mWay)) {
			mWay = "2";
		} else if ("3".equals(mWay)) {
			mWay = "3";
		} else if ("4".equals(mWay)) {
			mWay = "4";
		} else if ("5".equals(mWay)) {
			mWay = "5";
		} else if ("6".equals(mWay)) {
			mWay = "6";
		} else if ("7".equals(mWay)) {
			mWay = "7";
		} else {
			mWay = "";
		}
		return mWay;
	}

	/**
	 * Maps Calendar numbering to Chinese weekday names starting from Sunday; any input other than
	 * "1" to "7" gives an empty string.
	 */
	private String getStringData(String week) {
		String mWay = "";
		if ("1".equals(week)) {
			mWay = "星期日";
		} else if ("2".equals(week)) {
			mWay = "星期一";
		} else if ("3".equals(week)) {
			mWay = "星期二";
		} else if ("4".equals(week)) {
			mWay = "星期三";
		} else if ("5".equals(week)) {
			mWay = "星期四";
		} else if ("6".equals(week)) {
			mWay = "星期五";
		} else if ("7".equals(week)) {
			mWay = "星期六";
		}
		return mWay;
	}

	/**
	 * Labels row 1 with today and each following row with the next day, wrapping after Saturday
	 * back to Sunday.
	 */
	private void setWeek() {
		String week = StringData();
		int w = Integer.parseInt(week);
		if (week.equals("")) {
			return;
		} else {
			view_main_xingqi.setText(getStringData(w + ""));
			// Each pass adds one to w and subtracts 7 once it goes past 7. For example, starting
			// on Friday (6), the labels are 6, 7, then 8 wraps to 1, then 2 and 3, which is Friday
			// through Tuesday.
			for (int i = 0; i < 4; i++) {
				w = w + 1;
				if (i == 0) {
					if (w > 7) {
						w = Math.abs(w-7);
					}
					view_main_xingqi2.setText(getStringData(w + ""));
				}
				if (i == 1) {
					if (w > 7) {
						w = Math.abs(w-7);
					}
					view_main_xingqi3.setText(getStringData(w + ""));
				}
				if (i == 2) {
					if (w > 7) {
						w = Math.abs(w-7);
					}
					view_main_xingqi4.setText(getStringData(w + ""));
				}
				
				if (i == 3) {
					if (w > 7) {
						w = Math.abs(w-7);
					}
					view_main_xingqi5.setText(getStringData(w + ""));
				}
				

			}

		}

	}

	/**
	 * Every matched name gets the startbg1 drawable; any other name leaves the background as the
	 * layout set it.
	 */
	private void setBack(String chengshi) {
		if (chengshi.equals("石家庄")) {
			dialog_activity_beijing.setBackgroundResource(R.drawable.startbg1);
		} else if (chengshi.equals("承德")) {
			dialog_activity_beijing.setBackgroundResource(R.drawable.startbg1);
		} else if (chengshi.equals("承德")) {
			dialog_activity_beijing.setBackgroundResource(R.drawable.startbg1);
		} else if (chengshi.equals("承德")) {
			dialog_activity_beijing.setBackgroundResource(R.drawable.startbg1);
		} else if (chengshi.equals("承德")) {
			dialog_activity_beijing.setBackgroundResource(R.drawable.startbg1);
		} else if (chengshi.equals("承德")) {
			dialog_activity_beijing.setBackgroundResource(R.drawable.startbg1);
		} else if (chengshi.equals("承德")) {
			dialog_activity_beijing.setBackgroundResource(R.drawable.startbg1);
		} else if (chengshi.equals("承德")) {
			dialog_activity_beijing.setBackgroundResource(R.drawable.startbg1);
		}
	}
}
