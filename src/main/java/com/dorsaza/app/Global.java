/*
 * Installs the app's crash handler by fetching the CrashHandler singleton and initialising it with
 * the given Context.
 */
package com.dorsaza.app;

import android.content.Context;

import com.dorsaza.crash.CrashHandler;

public class Global {
	
	public static void init(Context mContext){
		CrashHandler mCrashHandler = CrashHandler.getInstance();
		mCrashHandler.init(mContext);
	}
	
	
}
