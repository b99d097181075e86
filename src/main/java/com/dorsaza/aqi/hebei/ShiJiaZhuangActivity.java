/*
 * Shows air-quality pages for a list of cities in a looping pager, one page per entry in the
 * static airList. On a normal launch, GetAirDate fetches the list on a background thread. The
 * handler then builds or refreshes the adapter on the main thread, picks the starting page and
 * starts a background service. When the activity is launched with "fromSort", or a result comes
 * back, it rebuilds the adapter from the list it already holds and jumps to the named city. Static
 * fields keep the page index, the first-load flag and the lists across activity instances, and the
 * page shown at exit is saved to preferences and read back at create.
 */
package com.dorsaza.aqi.hebei;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.imbryk.viewPager.LoopViewPager;
import com.dorsaza.adapter.CityAdapterAll;
import com.dorsaza.app.ActivityManageUtils;
import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.fragment.CountyFragment;
import com.dorsaza.intface.GetDate;
import com.dorsaza.service.GetAirStationLiveHeBeiAroundService;
import com.dorsaza.update.UpdateManager;
import com.dorsaza.utils.CheckNetwork;
import com.dorsaza.utils.Utils;
import com.dorsaza.utils.XmlDataGetApi;
import com.dorsaza.webservice.Commons;
import com.dorsaza.webservice.GetAirStationDate;
import com.dorsaza.widget.ProgressDialogView;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 河北省城市空气质量
 *
 */
@SuppressLint("HandlerLeak")
public class ShiJiaZhuangActivity extends BaseFragmentActivity implements GetDate
{
	/**
	 * When false, the back key falls through to the default handling instead of showing the exit
	 * dialog.
	 */
	public static boolean canExit = true;
	/**
	 * Page to restore: onCreate loads the saved exit page, and GetAirDate overwrites it with the
	 * current page once a first load has finished.
	 */
	public static int index = 0;
	static String city;
	/**
	 * GetAirDate clears and refills this same list object rather than assigning a new one, and
	 * allAirList receives the same entries.
	 */
	public static List<GetAirStationDate> airList = new ArrayList<GetAirStationDate>();
	public static List<GetAirStationDate> allAirList = new ArrayList<GetAirStationDate>();
	/**
	 * Set after the first successful load; because it is static, it stays true for later
	 * instances, which then restore index instead of choosing the starred city.
	 */
	private static boolean isinit;

	public LoopViewPager mPager;
	public ProgressDialogView progressDialogView;
	private CityAdapterAll mAdapter;

	Button ref;
	Button hp;
	/**
	 * Passed into CityAdapterAll when the pager is rebuilt from an intent or result; it defaults
	 * to true when the extra is absent.
	 */
	public boolean bool = true;

	private boolean fromSort;

	/**
	 * Created as an instance field, so it binds to the main thread's looper; what 0 means the
	 * fetch succeeded and 1 means it failed.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Dismissed before the switch so the loading dialog closes on success and on failure
			// alike.
			if (progressDialogView != null)
				progressDialogView.dismiss();
			switch (msg.what)
			{
			case 0:
				if (airList == null)
				{
					showMessageDialog();
				}
				else
				{
					// The first load creates the adapter, and later refreshes reuse it because
					// airList is refilled in place.
					if (mAdapter == null)
					{
						mAdapter = new CityAdapterAll(getSupportFragmentManager(), airList);
						mPager.setBoundaryCaching(false);
						mPager.setAdapter(mAdapter);
					}
					else
						mPager.getAdapter().notifyDataSetChanged();
					// 跳回退出时的页面
					if (isinit)
						mPager.setCurrentItem(index);
					else
					{
						// On the first load the starting page comes from the starred city: if "X"
						// sits at position 3, page 3 is shown, and an unmatched name leaves temp
						// at 0. If the name equals CountyFragment.cityCounty, the second-to-last
						// page is used instead; with no starred city, the saved exit page is used.
						if (getStarCity() != null)
						{
							String cityName = getStarCity();
							if (!cityName.equals(CountyFragment.cityCounty))
							{
								int temp = 0;
								for (int i = 0; i < airList.size(); i++) {
									if (airList.get(i).CityName.equals(cityName)) {
										temp = i;
										break;
									}
								}

								if (temp == 11 || temp == 12)
								{
									mPager.setCurrentItem(temp); // CityAdapterAll 没有县(市)页，不后移一页
								}
								else
								{
									mPager.setCurrentItem(temp);
								}
							}
							else
								mPager.setCurrentItem(airList.size() - 2);
						}
						else
							mPager.setCurrentItem(index);
					}
					// Set here so later refreshes keep the page the user is on rather than jumping
					// to the starred city again.
					isinit = true;
					startService(new Intent(ShiJiaZhuangActivity.this, GetAirStationLiveHeBeiAroundService.class));
				}
				break;

			case 1:
				showMessageDialog();
				break;

			default:
				break;
			}
		}
	};

	private void showMessageDialog()
	{
		AlertDialog.Builder b = new AlertDialog.Builder(this).setMessage("数据获取失败，请确认连接到网络并按右上角刷新键重新获取。").setTitle("提醒").setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		b.create().show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Resources res = getResources();
		// Applies a default Configuration, for example a font scale of 1, to the resources before
		// the layout is inflated.
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());

		setContentView(R.layout.activity_viewpager);

		showUpdataInfo();
		// A fromSort launch skips the update checks and the network fetch and builds pages from
		// the entries already in airList.
		fromSort = getIntent().getBooleanExtra("fromSort", false);
		if (!fromSort)
			update();
		mPager = (LoopViewPager) findViewById(R.id.statistics_pager);
		ref = (Button) findViewById(R.id.btn_refresh);
		if (Commons.isTest)
			ref.setText("测试");
		index = GetLastQuitPage();
		ref.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				GetAirDate();
			}
		});
		// Only warns when offline; the fetch below still runs and reports its own failure through
		// the handler.
		if (!Utils.isNetworkAvailable(this))
		{
			CheckNetwork ch = new CheckNetwork(ShiJiaZhuangActivity.this);
			ch.NetworkConnectionFails();
		}
		if (fromSort)
		{
			String name = getIntent().getStringExtra("city");
			bool = getIntent().getBooleanExtra("bool", true);
			int temp = 0;
			// Linear search by CityName; if no name matches, the pager opens on page 0.
			for (int i = 0; i < airList.size(); i++)
			{
				if (airList.get(i).CityName.equals(name))
				{
					temp = i;
					break;
				}
			}
			mAdapter = new CityAdapterAll(getSupportFragmentManager(), airList, bool);
			mPager.setBoundaryCaching(false);
			mPager.setAdapter(mAdapter);
			mPager.setCurrentItem(temp);
		}
		else
			try
			{
				// Exceptions thrown while starting the fetch are ignored; errors inside the thread
				// are reported as message 1 instead.
				GetAirDate();
			}
			catch (Exception e)
			{
			}
	}

	private void showUpdataInfo()
	{
		SharedPreferences sharedPreferences = getSharedPreferences("update", MODE_PRIVATE);
		int versionCode = sharedPreferences.getInt("versionCode", 0);
		PackageManager packageManager = this.getPackageManager();
		try
		{
			PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			// A stored code of 0 on first run, or any lower code, opens the update-info screen.
			// The new code is stored first, so the screen appears once per version.
			if (packageInfo.versionCode > versionCode)
			{
				sharedPreferences.edit().putInt("versionCode", packageInfo.versionCode).commit();
				Intent intent = new Intent(this, UpdateInfoActivity.class);
				startActivity(intent);
			}
		}
		catch (PackageManager.NameNotFoundException e1)
		{
			e1.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A null result intent leaves the pager unchanged; requestCode and resultCode are not
		// checked.
		if (data != null)
		{
			String name = data.getStringExtra("city");
			bool = data.getBooleanExtra("bool", true);
			int temp = 0;
			for (int i = 0; i < airList.size(); i++)
			{
				if (airList.get(i).CityName.equals(name))
				{
					temp = i;
					break;
				}
			}
			mAdapter = new CityAdapterAll(getSupportFragmentManager(), airList, bool);
			mPager.setBoundaryCaching(false);
			mPager.setAdapter(mAdapter);
			mPager.setCurrentItem(temp);
		}
	}

	public void GetAirDate()
	{
		progressDialogView = new ProgressDialogView(this, "正在加载，请稍候...");
		progressDialogView.show();
		// Until the first load finishes, the saved exit page in index is kept; after that, the
		// current page is captured so the refresh returns to it.
		if (mPager != null)
		{
			if (isinit)
				index = mPager.getCurrentItem();
		}
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					List<GetAirStationDate> list = XmlDataGetApi.getCityAqiHistory(); // 取到数据再替换，失败时保留原有页面
					allAirList.clear();
					airList.clear();
					airList.addAll(list);
					allAirList.addAll(airList);
					// Hands the UI work back to the main thread, because views may only be changed
					// there.
					handler.sendEmptyMessage(0);

				}
				catch (Exception e)
				{
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	private void update()
	{
		// Sets up the Umeng agent to check on any network without its own popup; the listener
		// shows the dialog only when the status is 0.
		UmengUpdateAgent.setOnDownloadListener(null);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener()
		{

			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo)
			{
				switch (updateStatus)
				{
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(ShiJiaZhuangActivity.this, updateInfo);
					break;
				default:
					break;
				}
			}
		});
		UmengUpdateAgent.update(this);
		UpdateManager.update(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Consumes the back key while the dialog is open. The labels are placed so that the
		// positive button cancels and the negative button exits.
		if (keyCode == KeyEvent.KEYCODE_BACK && canExit)
		{
			final AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("系统提示");
			alert.setIcon(R.drawable.tb);
			alert.setMessage("您确定退出" + getResources().getString(R.string.app_name) + "吗？");
			alert.setPositiveButton("取消", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).setNegativeButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// Saves the current page before exiting so the next launch opens on it through
					// GetLastQuitPage.
					SaveCurrentPage();
					dialog.dismiss();
					ActivityManageUtils.finish();
					System.exit(0);
				}
			});
			alert.setCancelable(false).create().show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void GetWeaterDate()
	{

	}

	private void SaveCurrentPage()
	{
		// Written to the "SP" file under "INDEX", the same key that GetLastQuitPage reads with a
		// default of 0.
		SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("INDEX", mPager.getCurrentItem());
		editor.commit();
	}

	private int GetLastQuitPage()
	{
		SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
		int index = sp.getInt("INDEX", 0);
		return index;
	}

	private String getStarCity()
	{
		// Returns null when no city is starred, which the handler treats as a request to use the
		// saved page.
		SharedPreferences sp = getSharedPreferences("star", MODE_PRIVATE);
		String starCity = sp.getString("star", null);
		return starCity;
	}
}
