/*
 * Shows the health effect and the recommended measures for the air quality level passed in the
 * launching Intent's "KongQiQualityLevel" extra. onCreate hides the title bar, inflates the
 * layout, binds the views and the confirm listener, then fills both text views through
 * AirStationHelp. The confirm button only closes the screen. onResume and onPause report to
 * MobclickAgent and add or remove the activity in ActivityStackControlUtil.
 */
package com.dorsaza.aqi.hebei;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.help.AirStationHelp;
import com.dorsaza.utils.ActivityStackControlUtil;
import com.umeng.analytics.MobclickAgent;

public class AffectDetailActivity extends BaseActivity {
	
	
	private TextView tv_affect;
	private TextView tv_measure;
	private Button btn_confirm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.affect_activity);
		
		// Has to run before initData, which writes into the text views looked up here.
		initActivity();
		
		initData();
		
	}
	
	private void initActivity(){
		tv_affect = (TextView) findViewById(R.id.tv_affect);
		tv_measure = (TextView) findViewById(R.id.tv_measure);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		
		initListener();
	}
	
	private void initListener(){
		btn_confirm.setOnClickListener(listener);
	}
	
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
	
	private void initData(){
		String quality = null;
		String effect = null;
		
		Intent intent = getIntent();
		if(intent != null){
			// getStringExtra yields null when the extra is absent, and that null is passed on to
			// both helpers.
			String kqQualityLevel = intent.getStringExtra("KongQiQualityLevel");
			quality = AirStationHelp.GetDuiHealthyyxByKqquailtyLevel(kqQualityLevel);
			effect = AirStationHelp.GetAffectLevel(kqQualityLevel);
			
			tv_affect.setText(effect);
			tv_measure.setText(quality);
		}
		
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The activity is removed on every pause and re-added on every resume, so the stack only
		// holds it while it is in the foreground.
		ActivityStackControlUtil.remove(AffectDetailActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ActivityStackControlUtil.add(AffectDetailActivity.this);
	}

}
