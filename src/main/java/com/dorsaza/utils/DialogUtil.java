/*
 * Builds a plain dialog around a given view, with an optional title, that closes when touched
 * outside.
 */
package com.dorsaza.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * 对话框工具
 */
public class DialogUtil {

	/**
	 * 以view为内容的对话框
	 *
	 * @param title 标题，为null时不显示标题栏
	 */
	public static Dialog createDialog(Context context, String title, View view) {
		Dialog dialog = new Dialog(context);
		if (title == null) {
			// requestWindowFeature has to come before setContentView, which is why the title
			// choice is made first.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			dialog.setTitle(title);
		}
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
}
