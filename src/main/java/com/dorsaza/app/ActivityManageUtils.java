/*
 * Keeps a static registry of activities that callers add and remove, and closes every registered
 * one in a single call.
 */
package com.dorsaza.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面管理：记录打开的页面，退出程序时全部关闭
 */
public class ActivityManageUtils {

	private static final List<Activity> activityList = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public static void reMoveActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 关闭所有记录的页面
	 */
	public static void finish() {
		// The loop runs over a copy, so a removal from the registry during finish cannot disturb
		// the iteration. Afterwards the registry is emptied.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}
}
