/*
 * Shows a fixed layout whose single confirm button ends the activity, returning to whichever
 * screen opened it.
 */
package com.dorsaza.aqi.hebei;

import android.os.Bundle;
import android.view.View;

import com.dorsaza.aqi.shijiazhuang.R;

public class MiaoshuActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_miaoshu);
		findViewById(R.id.miaohu_btn_confirm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
