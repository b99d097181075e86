/*
 * Static list that callers add activities to and remove them from. Removing an activity that is
 * not present leaves the list unchanged.
 */
package com.dorsaza.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 前台页面记录：onResume时加入，onPause时移除
 */
public class ActivityStackControlUtil {

	private static final List<Activity> activityList = new ArrayList<Activity>();

	public static void add(Activity activity) {
		activityList.add(activity);
	}

	public static void remove(Activity activity) {
		activityList.remove(activity);
	}
}
