// Stand-in for ShareSDK (cn.sharesdk.framework), written for this project.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    /**
     * 分享走系统的分享选择器，无需初始化
     */
    public static void initSDK(Context context) {
    }
}
