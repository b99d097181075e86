/*
 * A ProgressDialog that starts with a message (a default one when none is given), cannot be
 * dismissed by the back key or by touching outside it, and through showDialog is shown only when
 * not already showing.
 */
package dorsaza.com.webview.library.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 带提示文字的加载对话框
 */
public class ProgressDialogView extends ProgressDialog {

    public ProgressDialogView(Context context) {
        this(context, "加载中...");
    }

    public ProgressDialogView(Context context, String message) {
        super(context);
        setMessage(message);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(String message) {
        super.setMessage(message);
    }

    public void showDialog() {
        if (!isShowing()) {
            show();
        }
    }
}
