/*
 * Reads the app's own versionCode from PackageManager; if the package lookup fails, it logs the
 * message and returns 0.
 */
package com.app.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * 获取当前应用的版本号
     */
    public static int getVerCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogTool.i("AppUtils", e.getMessage());
            return 0;
        }
    }
}
