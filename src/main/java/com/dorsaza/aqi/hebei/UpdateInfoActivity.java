/*
 * Shows a static update-information screen that closes when the view with id
 * activity_update_info_img is tapped.
 */
package com.dorsaza.aqi.hebei;

import android.os.Bundle;
import android.view.View;

import com.dorsaza.aqi.shijiazhuang.R;

public class UpdateInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_info);
		View view=findViewById(R.id.activity_update_info_img);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// finish removes this activity, so the previous screen in the task comes back.
				UpdateInfoActivity.this.finish();
			}
		});
	}
}
