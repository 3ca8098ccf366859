/*
 * Shows, hides or toggles the soft keyboard through the system InputMethodManager, which each
 * method looks up from the given Context. The hide methods need a window token, which they take
 * either from the activity's focused view or from the given EditText.
 */
package com.app.common.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputUtils {

    /**
     * 切换输入法显示
     */
    public static void switchInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive() with no argument reports whether any view is active in the input method, and
        // the keyboard is toggled only then, so nothing happens when no view holds input.
        if (imm.isActive())
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 隐藏输入法
     */
    public static void hideInput(Activity activity) {
        // A null activity returns at once, before any system service lookup.
        if (activity == null) return;

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        View v = activity.getCurrentFocus();
        // Without a focused view there is no window token to hide from, so the call is skipped.
        if (imm.isActive() && v != null)
            imm.hideSoftInputFromWindow(v.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 强制隐藏键盘
     */
    public static void hideInputMust(Context context, EditText input) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard unconditionally, unlike HIDE_NOT_ALWAYS in hideInput, and no
        // isActive or focus check is made first.
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    /**
     * 强制显示键盘
     *
     * @param context 上下文
     * @param input   所要显示键盘的控件
     * @return 如果强制显示键盘成功则返回true，否则返回false
     */
    public static boolean showInputMust(Context context, View input) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Returns showSoftInput's own result directly; nothing here requests focus for the view
        // first.
        return imm.showSoftInput(input, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
