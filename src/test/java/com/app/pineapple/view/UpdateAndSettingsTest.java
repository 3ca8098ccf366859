/*
 * Covers the update check the main screen makes on start, and the notification setting. The stub
 * server advertises a release through serverOptions. A newer release brings up a dialog whose
 * confirm button enqueues a download, with its id kept in SPUtils under DOWNLOAD_ID, and only the
 * completion broadcast for that id starts the installer. A release with the same code only posts a
 * CheckUpdateEvent on EventBus, and the settings switch writes its state to SPUtils.
 */
package com.app.pineapple.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Switch;

import com.app.common.event.CheckUpdateEvent;
import com.app.common.util.SPUtils;
import com.app.pineapple.AppTestBase;
import com.app.pineapple.R;
import com.app.stub.StubServer;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class UpdateAndSettingsTest extends AppTestBase {
    private static final String APK_URL = "http://app-server.example:8081/app.apk";

    @Override
    protected String[] serverOptions() {
        return new String[]{"releaseCode=2", "releaseName=1.1", "releaseUrl=" + APK_URL,
                "releaseNotes=修复了一些问题"};
    }

    /**
     * Records the last CheckUpdateEvent posted on the default bus; it is public so EventBus can
     * reach it, and it is registered before the screen starts so the event is not missed.
     */
    public static class Updates {
        CheckUpdateEvent event;

        @Subscribe
        public void onEventMainThread(CheckUpdateEvent event) {
            this.event = event;
        }
    }

    private void downloadComplete(long id) {
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Runs the queued main-looper work, so the app's completion receiver has acted before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewerReleaseIsDownloadedAndOnlyItsDownloadIsInstalled() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复了一些问题", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // The id is stored as a string and must match the id DownloadManager gave the request.
        long id = Long.parseLong(SPUtils.getString(app, "DOWNLOAD_ID"));
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        assertEquals(APK_URL, shadowOf(request).getUri().toString());
        // Marked successful before either broadcast, so the only difference between the two
        // broadcasts is the id.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        downloadComplete(id + 1); // another download: left alone
        assertNull(shadowOf(app).getNextStartedActivity());
        downloadComplete(id);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertNotNull(install.getData());
        // The installer gets the DownloadManager URI of this download, not the release URL.
        assertEquals(downloads.getUriForDownloadedFile(id), install.getData());
    }

    @Test
    public void theSameVersionShowsNoDialog() throws Exception {
        server.stop();
        server = StubServer.start(8081, "releaseCode=1", "releaseUrl=" + APK_URL);
        Updates updates = new Updates();
        EventBus.getDefault().register(updates);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> updates.event != null);
        // With release code 1 the event reports isSuccess false and no dialog is built.
        assertFalse(updates.event.isSuccess);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The default bus outlives the test, so the subscriber is removed here.
        EventBus.getDefault().unregister(updates);
    }

    @Test
    public void theSettingSwitchStoresTheNotificationChoice() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.setting).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());

        // Each pass builds a fresh settings screen, which must show the choice stored by the
        // previous pass: first false or unset, then true. The default of !on makes an unset key
        // fail the stored-value check.
        for (boolean on : new boolean[]{true, false}) {
            SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, started).setup().get();
            Switch notificationSwitch = (Switch) setting.findViewById(R.id.notification_switch);
            assertEquals("shows the stored choice", !on, notificationSwitch.isChecked());
            notificationSwitch.performClick();
            assertEquals(on, SPUtils.getBoolean(app, "NEW_COMMENT_NOTIFICATION", !on));
        }
    }
}
