/*
 * Thin subclass that exposes the web library's progress dialog under this package; both
 * constructors only forward to the parent.
 */
package com.dorsaza.widget;

import android.content.Context;

/**
 * 加载对话框（与网页库共用一个实现）
 */
public class ProgressDialogView extends dorsaza.com.webview.library.view.ProgressDialogView {

	public ProgressDialogView(Context context) {
		super(context);
	}

	public ProgressDialogView(Context context, String message) {
		super(context, message);
	}
}
