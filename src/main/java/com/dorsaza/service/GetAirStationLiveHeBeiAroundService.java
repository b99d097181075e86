/*
 * Fetches air-station readings from a SOAP web service on a background thread and caches them in
 * private SharedPreferences as a JSON string plus a time string, which the static getters read
 * back. onStartCommand only starts that thread and then stops the service, so the fetch finishes
 * after stopSelf. If the call or parsing throws, the exception is swallowed and the earlier cache
 * stays as it was.
 */
package com.dorsaza.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorsaza.entity.AirAutomaticStation;
import com.dorsaza.parsesaop.ParseSoapDataTable;
import com.dorsaza.web.AndroidWebService;
import com.dorsaza.webservice.Commons;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class GetAirStationLiveHeBeiAroundService extends Service {
	/**
	 * One preferences file shared by saveData, getData and getTime, under the keys "data" and
	 * "time".
	 */
	private static final String SHAREDPREFERENCES_NAME = "GetAirStationLiveHeBeiAroundData";
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// getData returns as soon as the thread starts, so stopSelf runs before the network call
		// completes; START_NOT_STICKY means the system does not restart the service if it is
		// killed.
		getData();
		stopSelf();
		return Service.START_NOT_STICKY;
	}
	
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on the worker thread, keeping the network call off the main thread.
				SoapObject soapObject = AndroidWebService.GetWebServiceData(
						"http://tempuri.org/",
						"GetAirStationLiveHeBeiAround ",
						Commons.airstationServer, null);
				try {
					List<AirAutomaticStation> listAirAutomaticStation = ParseSoapDataTable
							.parse(soapObject, AirAutomaticStation.class);
					// The service instance serves as the Context for the preferences.
					saveData(GetAirStationLiveHeBeiAroundService.this,
							listAirAutomaticStation);
				} catch (Exception e) {
				}
			}
		}).start();
	}
	
	public static void saveData(Context context, List<AirAutomaticStation> valueList) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		Gson gson = new Gson();
		String data = gson.toJson(valueList);
		editor.putString("data", data);
		// The stored time is taken from the first element only; an empty list throws here before
		// commit, so nothing is written.
		editor.putString("time", valueList.get(0).date_Time);
		// commit writes synchronously, which is acceptable because callers in this file are
		// already on the worker thread.
		editor.commit();
	}

	public static List<AirAutomaticStation> getData(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME,
				Context.MODE_PRIVATE);
		// Null until a save has succeeded, and Gson then returns null rather than an empty list.
		String data = sharedPreferences.getString("data", null);
		Gson gson = new Gson();
		List<AirAutomaticStation> allAirAutomaticStation = gson.fromJson(data,
				new TypeToken<List<AirAutomaticStation>>(){}.getType());
		return allAirAutomaticStation;

	}
	
	public static String getTime(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME,
				Context.MODE_PRIVATE);
		String time = sharedPreferences.getString("time", null);
		return time;
	}
	
	public static boolean isOutSide(Context context){
		return true;
	}
}
