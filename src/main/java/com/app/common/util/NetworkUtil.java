/*
 * Answers two connectivity questions from the ConnectivityManager's active network: whether any
 * network is connected, and whether the connected network is Wi-Fi.
 */
package com.app.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * 检查网络是否连接(包括wifi和移动上网)
     *
     * @return true:连接, false:未连接
     */
    public static boolean isConnected(Context context) {

        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connMgr.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when there is no default network, and that case counts
        // as not connected.
        return (netInfo != null && netInfo.isConnected());
    }

    /**
     * 检测是否是wifi环境
     */
    public static boolean isWifi(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

        // A network that is active but still connecting, or is mobile data, gives false; only a
        // connected TYPE_WIFI network gives true.
        return (activeNetInfo != null && activeNetInfo.isConnected()
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }
}
