/*
 * Shows a province-wide air-quality summary and a ranking list, loaded by two SOAP requests that
 * run one after the other. getDate, called at the end of onCreate, shows a progress dialog and
 * requests HBProvinceAQI_RealData on a worker thread, which posts the reply to the handler as what
 * 0. The handler fills the summary views, then starts the HBCityOrderInWholeCountry request, whose
 * reply comes back as what 1, fills the ListView through QuanGuoGaiKuangAdapter and closes the
 * dialog. The map button passes the extras this activity was started with on to MapViewActivity.
 */
package com.dorsaza.aqi.hebei;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsaza.adapter.QuanGuoGaiKuangAdapter;
import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.entity.HBCityOrderInWholeCountry;
import com.dorsaza.web.AndroidWebService;
import com.dorsaza.web.ParseQuanShengGaiKuang;
import com.dorsaza.webservice.Commons;
import com.dorsaza.widget.ProgressDialogView;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class QuanShengGaiKuang extends BaseActivity {

	private Button activity_query_data_map;
	private TextView gaikuang_zhishu;
	private TextView gaikuang_qingkuang;
	private TextView gaikuang_wuranwu;
	private TextView gaikuang_gengxinshijian;
	private ListView listView;
	/**
	 * Created in getDate and dismissed only when the what 1 reply is handled, so the dialog stays
	 * up across both requests.
	 */
	private ProgressDialogView progressDialogView;
	// 全省概况返回handler
	private Handler handler = new Handler() {
		// The no-argument Handler binds to the Looper of the thread that builds the activity, the
		// main thread, so views can be changed here while the worker threads only post messages.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The property names read below must match the field names in the summary reply.
			case 0:
				if (msg.obj != null) {
					SoapObject ob = (SoapObject) msg.obj;
					gaikuang_zhishu.setText(ob.getProperty("Aqi").toString());
					String zhuangkuang = ob.getProperty("QuailtyZhuangKuang")
							.toString();
					gaikuang_qingkuang.setText(zhuangkuang);
					// Each known status text selects its own color resource for the index
					// background, and any other text falls back to light gray.
					if (zhuangkuang.equals("优")) {
						gaikuang_zhishu
								.setBackgroundColor(getResources().getColor(
										R.color.textview_color_you));
					} else if (zhuangkuang.equals("良")) {
						gaikuang_zhishu
								.setBackgroundColor(getResources().getColor(
										R.color.textview_color_liang));
					}

					else if (zhuangkuang.equals("轻度污染")) {
						gaikuang_zhishu
								.setBackgroundColor(getResources().getColor(
										R.color.textview_color_qingdu));
					}

					else if (zhuangkuang.equals("中度污染")) {
						gaikuang_zhishu
								.setBackgroundColor(getResources().getColor(
										R.color.textview_color_zhongdu));
					} else if (zhuangkuang.equals("重度污染")) {
						gaikuang_zhishu
								.setBackgroundColor(getResources().getColor(
										R.color.textview_color_double_zhongdu));
					} else if (zhuangkuang.equals("严重污染")) {
						gaikuang_zhishu
								.setBackgroundColor(getResources().getColor(
										R.color.textview_color_yanzhong));
					} else {
						gaikuang_zhishu
								.setBackgroundColor(Color.LTGRAY);
					}
					gaikuang_wuranwu.setText(ob.getProperty("ShouYaoWRW")
							.toString());
					// The T between the date and the time in the reply's timestamp is replaced
					// with a space before display.
					gaikuang_gengxinshijian.setText("更新于  "
							+ ob.getProperty("date_Time").toString()
									.replace("T", " "));
					// 获取全省数据
					new Thread() {
						public void run() {
							SoapObject result = AndroidWebService
									.GetWebServiceData(
											"http://tempuri.org/",
											"HBCityOrderInWholeCountry ",
											Commons.airstationServer, null);
							Message msg = new Message();
							msg.what = 1;
							msg.obj = result;
							handler.sendMessage(msg);
						}
					}.start();
				} else {
					// 为空
					new Thread() {
						public void run() {
							SoapObject result = AndroidWebService
									.GetWebServiceData(
											"http://tempuri.org/",
											"HBCityOrderInWholeCountry ",
											Commons.airstationServer, null);
							Message msg = new Message();
							msg.what = 1;
							msg.obj = result;
							handler.sendMessage(msg);
						}
					}.start();
				}
				break;
			// The dialog is dismissed first, so it closes whether or not the ranking data is
			// usable.
			case 1:
				if (progressDialogView != null) {
					progressDialogView.dismiss();
				}
				if (msg.obj != null) {
					SoapObject result = (SoapObject) msg.obj;
					List<HBCityOrderInWholeCountry> list = ParseQuanShengGaiKuang
							.getData(result, HBCityOrderInWholeCountry.class);
					// A null or empty parse result keeps whatever adapter the list already has,
					// which is none on the first load.
					if (list != null && list.size() != 0) {
						QuanGuoGaiKuangAdapter adapter = new QuanGuoGaiKuangAdapter(
								QuanShengGaiKuang.this, list);
						listView.setAdapter(adapter);
					}
				} else {
					// A null ranking reply blanks the summary fields, even those the what 0 reply
					// had just filled.
					gaikuang_zhishu.setText("");
					gaikuang_qingkuang.setText("");
					gaikuang_wuranwu.setText("");
					gaikuang_gengxinshijian.setText("");
				}
				break;
			// Only a what other than 0 or 1 reaches this case, and this class sends no such value.
			default:
				Toast.makeText(QuanShengGaiKuang.this, "暂无数据",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quan_guo_gai_kuang);
		getView();
		// Forwards CanShu, coordinates, time and AQI from the starting intent, with missing
		// coordinates defaulting to 0; city is always set to the summary label.
		activity_query_data_map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("CanShu", getIntent().getSerializableExtra("CanShu"));
				Bundle bundle = new Bundle();
				bundle.putDouble("jiudu", getIntent().getDoubleExtra("jiudu", 0));
				bundle.putDouble("weidu", getIntent().getDoubleExtra("weidu", 0));
				bundle.putString("time", getIntent().getStringExtra("time"));
				bundle.putString("AQI", getIntent().getStringExtra("AQI"));
				bundle.putString("city", "全省概况");
				intent.putExtras(bundle);
				intent.setClass(QuanShengGaiKuang.this,
						MapViewActivity.class);
				startActivity(intent);
				}
		});

		// The index shows a white background and empty texts until the first reply arrives.
		gaikuang_zhishu.setText("");
		gaikuang_zhishu.setBackgroundColor(Color.WHITE);
		gaikuang_qingkuang.setText("");
		gaikuang_wuranwu.setText("");
		gaikuang_gengxinshijian.setText("");

		getDate();
	}

	/**
	 * Must run after setContentView, because findViewById finds nothing before a layout is set.
	 */
	private void getView() {
		activity_query_data_map = (Button) findViewById(R.id.activity_query_data_map);
		listView = (ListView) findViewById(R.id.gaikuang_list_m);
		gaikuang_zhishu = (TextView) findViewById(R.id.gaikuang_zhishu);
		gaikuang_qingkuang = (TextView) findViewById(R.id.gaikuang_qingkuang);
		gaikuang_wuranwu = (TextView) findViewById(R.id.gaikuang_wuranwu);
		gaikuang_gengxinshijian = (TextView) findViewById(R.id.gaikuang_gengxinshijian);
	}

	/**
	 * Each call creates a new dialog and restarts the whole two-request chain from the summary
	 * step.
	 */
	public void getDate() {
		progressDialogView = new ProgressDialogView(this, "正在加载，请稍候...");
		progressDialogView.show();
		new Thread() {
			public void run() {
				SoapObject result = AndroidWebService.GetWebServiceData(
						"http://tempuri.org/", "HBProvinceAQI_RealData",
						Commons.airstationServer, null);
				Message msg = new Message();
				msg.what = 0;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.start();
	}
}
