/*
 * Hands an APK url to the system DownloadManager and saves the id that enqueue returns. The
 * download then runs outside the app, and DownloadReceiver uses the saved id to pick this
 * download's completion broadcast out of any others.
 */
package com.app.common.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.app.common.SPKeys;

public class UpdateUtil {

    /**
     * 用DownloadManager下载新版APK，下载id保存到DOWNLOAD_ID，下载完成后由DownloadReceiver安装
     */
    public static void startDownload(Context context, String url) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The MIME type marks the file as an APK, so the system can open it with the installer.
        request.setMimeType("application/vnd.android.package-archive");
        // The system notification is shown while the download runs and stays after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        long id = downloadManager.enqueue(request);
        // The id is saved as decimal text and overwrites any earlier id, so only the latest
        // download is matched.
        SPUtils.putString(context, SPKeys.DOWNLOAD_ID, String.valueOf(id));
    }
}
