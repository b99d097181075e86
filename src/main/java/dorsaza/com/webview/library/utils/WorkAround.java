/*
 * Works around adjustResize being ignored in full-screen windows. Once addOnGlobalLayoutListener
 * has been called, every global layout of the activity's content frame recomputes how much of the
 * frame stays visible above the soft keyboard. The first child's height is set to that amount, or
 * back to MATCH_PARENT when the keyboard is gone. usableHeightPrevious carries the last applied
 * height from one layout pass to the next.
 */
package dorsaza.com.webview.library.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 全屏模式下 adjustResize 不起作用的修正（AndroidBug5497Workaround）：
 * 监听内容区域的可见范围，软键盘弹出/收起时把内容视图的高度改成可用高度。
 */
public class WorkAround {

    private final ViewGroup content;
    private int usableHeightPrevious;

    public static WorkAround newInstance(Activity activity) {
        return new WorkAround(activity);
    }

    private WorkAround(Activity activity) {
        content = (ViewGroup) activity.findViewById(android.R.id.content);
    }

    public void addOnGlobalLayoutListener() {
        // When the content frame was not found, the listener is never installed and the workaround
        // does nothing.
        if (content == null) {
            return;
        }
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        View child = content.getChildAt(0);
        if (child == null || child.getLayoutParams() == null) {
            return;
        }
        Rect r = new Rect();
        content.getWindowVisibleDisplayFrame(r);
        int[] location = new int[2];
        content.getLocationOnScreen(location);
        // 内容区域顶端到可见范围底端的高度
        int usableHeightNow = r.bottom - location[1];
        // Skipping an unchanged height matters because requestLayout triggers another global
        // layout, which would otherwise call this method again for nothing.
        if (usableHeightNow == usableHeightPrevious || usableHeightNow <= 0) {
            return;
        }
        int screenHeight = content.getRootView().getHeight();
        int keyboardHeight = screenHeight - r.bottom;
        ViewGroup.LayoutParams params = child.getLayoutParams();
        // Example: with a root height of 2000 and r.bottom of 1200, the keyboard is 800 tall,
        // which is more than 500, so the child shrinks to 1200 minus the content top. With
        // r.bottom of 1900, only 100 is covered (for example by a navigation bar), so the height
        // reverts to MATCH_PARENT.
        if (keyboardHeight > screenHeight / 4) {
            // 软键盘弹出
            params.height = usableHeightNow;
        } else {
            // 软键盘收起
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        child.requestLayout();
        usableHeightPrevious = usableHeightNow;
    }
}
