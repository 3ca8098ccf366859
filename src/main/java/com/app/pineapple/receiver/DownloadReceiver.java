/*
 * Receives download-complete broadcasts. When a broadcast's download id matches the one UpdateUtil
 * saved under DOWNLOAD_ID, it opens the downloaded file with a view intent typed as an APK so that
 * the system installer handles it.
 */
package com.app.pineapple.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.common.SPKeys;
import com.app.common.util.SPUtils;

/**
 * 新版APK下载完成后打开安装
 */
public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The id falls back to -1 if the intent carries none. It is compared as text because
        // UpdateUtil stores the id with String.valueOf.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // 只处理UpdateUtil保存的那个下载
        if (!String.valueOf(id).equals(SPUtils.getString(context, SPKeys.DOWNLOAD_ID))) {
            return;
        }
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Intent install = new Intent(Intent.ACTION_VIEW);
        // The content URI for the finished file comes from DownloadManager, and the APK MIME type
        // is set explicitly so the intent resolves to the installer.
        install.setDataAndType(downloadManager.getUriForDownloadedFile(id),
                "application/vnd.android.package-archive");
        // NEW_TASK is required because the activity is started from a receiver rather than an
        // Activity, and the read grant lets the installer open the content URI.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(install);
    }
}
