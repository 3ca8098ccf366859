/*
 * Opens the ShareSDK one-key share menu as a dialog, filling in only those of the title, title
 * link, text, local image path and link that are non-empty. shareTextMsg is the text-only entry
 * point and passes null for the link and image fields.
 */
package com.app.common.util;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

public class ShareUtils {

    public static void shareTextMsg(Context context, String title, String content) {

        // The title link, image path and link are passed as null, so the menu shares only the
        // title and text.
        shareMsg(context, title, null, content, null, null);
    }

    /**
     * 弹出分享菜单
     *
     * @param context
     * @param title         标题
     * @param titleUrl      标题的网络链接
     * @param text          分享文本
     * @param imagePath     本地图片的路径
     * @param url           分享链接
     */
    public static void shareMsg(Context context, String title, String titleUrl,
                                String text, String imagePath, String url) {
        // The SDK is initialised on every call before the share object is built, so callers need
        // no separate setup step.
        ShareSDK.initSDK(context);
        // A fresh OnekeyShare is built on each call, so no share settings carry over between
        // menus.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        //令编辑页面显示为Dialog模式
        oks.setDialogMode();

        // title标题
        if (!TextUtils.isEmpty(title)) {
            // TextUtils.isEmpty treats null and "" alike, so a blank argument leaves that field
            // unset instead of setting it to an empty value.
            oks.setTitle(title);
        }

        // titleUrl是标题的网络链接
        if (!TextUtils.isEmpty(titleUrl)) {
            oks.setTitleUrl(titleUrl);
        }

        // text是分享文本
        if (!TextUtils.isEmpty(text)) {
            oks.setText(text);
        }

        // imagePath是图片的本地路径
        if (!TextUtils.isEmpty(imagePath)) {
            oks.setImagePath(imagePath);
        }

        // 分享链接
        if (!TextUtils.isEmpty(url)) {
            oks.setUrl(url);
        }


        // 启动分享GUI
        oks.show(context);
    }
}
