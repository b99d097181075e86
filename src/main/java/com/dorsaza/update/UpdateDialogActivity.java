/*
 * Shows a no-title dialog for the update carried in the launching Intent's "update" extra, unless
 * the user chose earlier to ignore that same version. onCreate loads the response and the button
 * listener, then checks the "ingore" preferences and either finishes at once or wires the checkbox
 * and the two buttons. Each control reports an UpdateStatus to the shared listener when one is
 * set, and the update button hands the response on to DownloadingService.
 */
package com.dorsaza.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorsaza.update.Interface.UpdateDialogButtonListener;
import com.dorsaza.update.bean.UpdateResponse;
import com.dorsaza.update.bean.UpdateStatus;
import com.dorsaza.update.servive.DownloadingService;

public class UpdateDialogActivity extends Activity {
	// 定义弹出框的菜单
	private CheckBox ingore;
	private Button upDate;
	private Button cancel;
	private TextView updateContent;

	private UpdateResponse response;
	private UpdateDialogButtonListener mDialogButtonListener;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dorsaza_update);
			// Must run before the preference check below, which reads response.new_version.
			getDate();
		SharedPreferences sp = getSharedPreferences("ingore", Context.MODE_PRIVATE);
		String rs = sp.getString("ingore", "");
		String version = sp.getString("versionCode", "");
		// Skips the dialog only when the ignore flag is "ok" and the stored version matches: with
		// "2.1" stored and new_version "2.1" it closes, but new_version "2.2" shows it again.
		if(rs.equals("ok") && version.equals(response.new_version))
			finish();
		else
			initView();
	}
	private void getDate()
	{
		response = (UpdateResponse) getIntent().getSerializableExtra("update");
		
		// Read from a static field, so it may be null; each callback below checks it before
		// calling.
		mDialogButtonListener = UpdateManager.mDialogButtonListener;
	}

	private void initView() {
		updateContent = (TextView) findViewById(R.id.dorsaza_update_content);
		updateContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		updateContent.setText("新版本：" + response.new_version + "\n" + "更新内容：" + response.update_log);
		ingore = (CheckBox) findViewById(R.id.dorsaza_update_ingore);
		ingore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences sp = getSharedPreferences("ingore", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				// Checking stores the flag together with the version it applies to; unchecking
				// writes "no" and leaves the old version in place, since the flag alone then
				// disables the skip.
				if(isChecked)
				{
					if(mDialogButtonListener != null)
						mDialogButtonListener.onClick(UpdateStatus.Ignore);
					edit.putString("ingore", "ok");
					edit.putString("versionCode", response.new_version);
					edit.commit();
				}
				else{
					if(mDialogButtonListener != null)
						mDialogButtonListener.onClick(UpdateStatus.NotIgnore);
					edit.putString("ingore", "no");
					edit.commit();
				}
			}
		});
		upDate = (Button) findViewById(R.id.dorsaza_update_id_ok);
		upDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mDialogButtonListener != null)
					mDialogButtonListener.onClick(UpdateStatus.Update);
				Intent mIntent = new Intent(UpdateDialogActivity.this, DownloadingService.class);
				Bundle bundle = new Bundle();
				// Passes the same response on under the "update" key, so the service can read it
				// the way this activity does.
				bundle.putSerializable("update", response);
				mIntent.putExtras(bundle);
				startService(mIntent);
				finish();
			}
		});
		cancel = (Button) findViewById(R.id.dorsaza_update_id_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mDialogButtonListener != null)
					mDialogButtonListener.onClick(UpdateStatus.NotNow);
				finish();
			}
		});
	}
}
