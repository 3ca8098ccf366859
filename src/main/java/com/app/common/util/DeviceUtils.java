/*
 * Static helpers that return the screen width in pixels and an identifier for the device.
 */
package com.app.common.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceUtils {

    /**
     * 屏幕宽度(px)
     */
    public static int getDeviceWidth(Context context) {
        // Taken from the current display metrics, so the value follows the current orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 设备唯一标识：Android 10起应用不能读取IMEI，改用ANDROID_ID
     */
    public static String getIMEI(Context context) {
        // Below Android 10 the id comes from TelephonyManager.getDeviceId, which needs the
        // phone-state permission; from Android 10 on, ANDROID_ID is returned instead, so the two
        // paths give differently formed strings.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
