package com.dorsaza.help;

import com.dorsaza.aqi.shijiazhuang.R;

import java.util.Arrays;

/**
 * 天气图标
 */
public class WeaterHelp {

	/**
	 * 天气代码对应的图标，下标为天气代码：0晴 1多云 2阴 3阵雨 4雷阵雨 5雷阵雨伴有冰雹 6雨夹雪 7小雨 8中雨 9大雨 10暴雨
	 * 11大暴雨 12特大暴雨 13阵雪 14小雪 15中雪 16大雪 17暴雪 18雾 19冻雨 20沙尘暴 21小到中雨 22中到大雨 23大到暴雨
	 * 24暴雨到大暴雨 25大暴雨到特大暴雨 26小到中雪 27中到大雪 28大到暴雪 29浮尘 30扬沙 31强沙尘暴 53霾（与雾同图标）；
	 * 99表示天气不变（第二个代码为99时只显示第一个）；其他代码为"未知"图标
	 */
	public static int[] weaterImg = new int[100];

	static {
		int[] icons = {
				R.drawable.weather_0, R.drawable.weather_1, R.drawable.weather_2, R.drawable.weather_3,
				R.drawable.weather_4, R.drawable.weather_5, R.drawable.weather_6, R.drawable.weather_7,
				R.drawable.weather_8, R.drawable.weather_9, R.drawable.weather_10, R.drawable.weather_11,
				R.drawable.weather_12, R.drawable.weather_13, R.drawable.weather_14, R.drawable.weather_15,
				R.drawable.weather_16, R.drawable.weather_17, R.drawable.weather_18, R.drawable.weather_19,
				R.drawable.weather_20, R.drawable.weather_21, R.drawable.weather_22, R.drawable.weather_23,
				R.drawable.weather_24, R.drawable.weather_25, R.drawable.weather_26, R.drawable.weather_27,
				R.drawable.weather_28, R.drawable.weather_29, R.drawable.weather_30, R.drawable.weather_31
		};
		Arrays.fill(weaterImg, R.drawable.weather_nd);
		System.arraycopy(icons, 0, weaterImg, 0, icons.length);
		weaterImg[53] = R.drawable.weather_18;
	}
}
