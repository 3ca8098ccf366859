/*
 * Polls for new comments on the user's posts while the service exists. mCheckTask asks DataRequest
 * for new comments right away in onCreate and then every CHECK_INTERVAL, rescheduling itself on
 * mHandler until onDestroy removes it. The answer arrives as a GetNewCommentEvent, which reaches
 * this service because it registers with EventBus in onCreate. A non-empty result sets the
 * NEW_COMMENT_SHOW_TIPS flag, posts NotifyTipsEvent, and shows a system notification only when the
 * NEW_COMMENT_NOTIFICATION setting that SettingActivity writes is on.
 */
package com.app.pineapple.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.app.common.SPKeys;
import com.app.common.event.GetNewCommentEvent;
import com.app.common.event.NotifyTipsEvent;
import com.app.common.util.SPUtils;
import com.app.data.DataRequest;
import com.app.pineapple.R;
import com.app.pineapple.view.MainActivity;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * 定时检查自己的菠萝有没有新评论
 */
public class UpdateCommentService extends Service {

    /** 检查间隔 */
    public static final long CHECK_INTERVAL = 60 * 1000;
    /**
     * A fixed id makes each new notification replace the previous one instead of stacking up.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "new_comment";

    /**
     * Created as the service is constructed on the main thread, so the check task runs on the main
     * looper.
     */
    private Handler mHandler = new Handler();

    private Runnable mCheckTask = new Runnable() {
        @Override
        public void run() {
            DataRequest.getInstance(UpdateCommentService.this).getNewComment();
            // Each run schedules the next one 60,000 ms later, which keeps the loop going.
            mHandler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and works only when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        mHandler.post(mCheckTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending task stops the polling loop; without it the handler would keep
        // calling DataRequest after the service is gone.
        mHandler.removeCallbacks(mCheckTask);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(GetNewCommentEvent event) {
        // A failed result, a null list or an empty list does nothing, and any tips flag already
        // set is left as it was.
        if (event.isSuccess && event.newComments != null && !event.newComments.isEmpty()) {
            SPUtils.putBoolean(this, SPKeys.NEW_COMMENT_SHOW_TIPS, true);
            EventBus.getDefault().post(new NotifyTipsEvent());
            // The default is false, the same default SettingActivity shows, so notifications stay
            // off until the user turns them on.
            if (SPUtils.getBoolean(this, SPKeys.NEW_COMMENT_NOTIFICATION, false)) {
                showNotification();
            }
        }
    }

    private void showNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 and later require a channel; calling createNotificationChannel again with
            // the same id is allowed.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // Tapping the notification opens MainActivity. FLAG_IMMUTABLE is required for
        // PendingIntents on Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(R.drawable.booo1)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.new_comment_notification))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
