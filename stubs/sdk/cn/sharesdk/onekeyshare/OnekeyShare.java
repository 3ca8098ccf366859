// Stand-in for ShareSDK's one-key share (cn.sharesdk.onekeyshare), written for this project.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the title, text and link to Android's own share chooser as plain text.
 */
public class OnekeyShare {

    private String mTitle;
    private String mTitleUrl;
    private String mText;
    private String mUrl;

    // 系统分享没有 SSO 授权
    public void disableSSOWhenAuthorize() {
    }

    // 系统分享选择器本身就是对话框
    public void setDialogMode() {
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTitleUrl(String titleUrl) {
        mTitleUrl = titleUrl;
    }

    public void setText(String text) {
        mText = text;
    }

    // 只分享纯文本，图片不带上
    public void setImagePath(String imagePath) {
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * Unlike ShareSDK's own platform panel, this sends one plain-text message to Android's
     * chooser. The link goes on a line after the text, and the URL is used ahead of the title URL.
     */
    public void show(Context context) {
        String link = mUrl != null ? mUrl : mTitleUrl;
        StringBuilder text = new StringBuilder();
        if (mText != null) {
            text.append(mText);
        }
        if (link != null) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(link);
        }

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        send.putExtra(Intent.EXTRA_TEXT, text.toString());

        Intent chooser = Intent.createChooser(send, "分享");
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
