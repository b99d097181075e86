/*
 * Shows one set of pollutant concentrations passed in as string intent extras, and closes when the
 * confirm button is pressed. onCreate removes the title bar, inflates the layout, binds the views
 * and wires the button in initActivity, then fills the text views in initData. The views must be
 * bound before initData runs, because initData writes straight into them.
 */
package com.dorsaza.aqi.hebei;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.utils.ActivityStackControlUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 污染详情界面
 *
 */
public class PollutionDetailActivity extends BaseActivity {

	private static final String TAG = "PollutionDetailActivity";
	
	private TextView tv_SO;
	private TextView tv_NO;
	private TextView tv_PM10;
	private TextView tv_O3;
	private TextView tv_PM25;
	private TextView tv_CO;
	private TextView tv_O3_8;
	private Button btn_confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.pollution_activity);
		initActivity();
		initData();
	}
	
	private void initActivity() {
		tv_SO = (TextView) findViewById(R.id.tv_SO);
		tv_NO = (TextView) findViewById(R.id.tv_NO);
		tv_PM10 = (TextView) findViewById(R.id.tv_PM10);
		tv_O3 = (TextView) findViewById(R.id.tv_O3);
		tv_PM25 = (TextView) findViewById(R.id.tv_PM25);
		tv_CO = (TextView) findViewById(R.id.tv_CO);
		tv_O3_8 = (TextView) findViewById(R.id.tv_O3_8);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		initListener();
	}

	private void initListener() {
		btn_confirm.setOnClickListener(listener);
	}
	
	private void initData() {
		// 获取Intent对象
		Intent _Intent = getIntent();
		if (_Intent != null) {
			Log.v("wj", _Intent.getStringExtra("DayOrRealTime"));
			// An extra equal to "0" is shown as a dash, and any other value is shown with its
			// unit: "12" becomes "12 μg/m3" and "0" becomes "— μg/m3". CO alone is shown in mg/m3.
			tv_SO.setText(!_Intent.getStringExtra("SO2").equals("0")
					?_Intent.getStringExtra("SO2")+" μg/m3":"— μg/m3");
			
			tv_NO.setText(!_Intent.getStringExtra("NO2").equals("0")
					?_Intent.getStringExtra("NO2")+" μg/m3":"— μg/m3");
			
			tv_PM10.setText(!_Intent.getStringExtra("PM10").equals("0")
					?_Intent.getStringExtra("PM10")+" μg/m3":"— μg/m3");
			
			tv_O3.setText(!_Intent.getStringExtra("O3").equals("0")
					?_Intent.getStringExtra("O3")+" μg/m3":"— μg/m3");
			tv_PM25.setText(!_Intent.getStringExtra("PM25").equals("0")
					?_Intent.getStringExtra("PM25")+" μg/m3":"— μg/m3");
			
			tv_CO.setText(!_Intent.getStringExtra("CO").equals("0")
					?_Intent.getStringExtra("CO")+" mg/m3":"— mg/m3");
			tv_O3_8.setText(!_Intent.getStringExtra("O3_8").equals("0")
					?_Intent.getStringExtra("O3_8")+" μg/m3":"— μg/m3");
			Log.v("wj", "小时");
		}
	}
	
	/**
	 * Shared click handler that dispatches on view id; only btn_confirm is mapped, and it closes
	 * the activity with finish.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_confirm:
				finish();
				break;
			default:
				break;
			}
		}
	};
	  @Override
	    protected void onPause() {
	        super.onPause();
	        // Paired with onResume for the analytics session and activity-stack tracking.
	        MobclickAgent.onPause(this);  
	        ActivityStackControlUtil.remove(this);  
	    }
	    @Override
	    protected void onResume() {
	        super.onResume();
	        MobclickAgent.onResume(this);  
	        ActivityStackControlUtil.add(this);  
	    }
}
