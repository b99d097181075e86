/*
 * Shows a dialog, using the context given at construction, that offers to open the system wireless
 * settings when the network is unavailable.
 */
package com.dorsaza.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * 网络检查
 */
public class CheckNetwork {

	private Context context;

	public CheckNetwork(Context context) {
		this.context = context;
	}

	/**
	 * 网络连接失败：提示用户打开网络设置
	 */
	public void NetworkConnectionFails() {
		new AlertDialog.Builder(context).setTitle("网络连接失败")
				.setMessage("当前网络不可用，是否设置网络？")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The positive button opens the wireless settings screen through the
						// stored context; the dialog closes itself on either button.
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}
}
