/*
 * Shows the help layout and closes the screen when its confirm button is tapped.
 */
package com.dorsaza.aqi.hebei;

import android.os.Bundle;
import android.view.View;

import com.dorsaza.aqi.shijiazhuang.R;

/**
 * 帮助说明
 */
public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		// Confirm only finishes this activity, which returns to the screen below it.
		findViewById(R.id.miaohu_btn_confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
