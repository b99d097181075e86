/*
 * Stores and reads strings in the private "date_time" preferences file.
 */
package com.dorsaza.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesMy {

	public static void putInfo(Context context, String date_time) {
		try {
			SharedPreferences shar = context.getSharedPreferences(
					"date_time", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = shar.edit();// 获取编辑器
			// Always writes under the fixed key "date_time"; the parameter is the value, not a
			// key.
			editor.putString("date_time", date_time);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getInfo(Context context, String date_time) {
		String result = context.getSharedPreferences("date_time",
				Context.MODE_PRIVATE).getString(date_time, "");
		return result;

	}

}
