/*
 * Writes info-level log lines, passing msg through String.valueOf so that a null message is logged
 * as the text null.
 */
package com.app.common.util;

import android.util.Log;

public class LogTool {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
