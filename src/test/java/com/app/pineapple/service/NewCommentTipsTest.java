/*
 * Gives this device one post on the stub, optionally with a comment from another device, starts
 * MainActivity, and builds the UpdateCommentService from the intent MainActivity started. The
 * tests check that a new comment turns on the toolbar and drawer tips and their stored flags until
 * the drawer and manager are opened. They also check that a later check each CHECK_INTERVAL finds
 * a new comment and that no check starts once the service is destroyed. A final test checks that
 * the notification, shown only when its switch is on, opens MainActivity.
 */
package com.app.pineapple.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.app.common.event.GetNewCommentEvent;
import com.app.common.event.ShowLoadingEvent;
import com.app.common.util.SPUtils;
import com.app.pineapple.AppTestBase;
import com.app.pineapple.R;
import com.app.pineapple.view.MainActivity;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;

public class NewCommentTipsTest extends AppTestBase {

    /** Counts the checks started (GetNewComment posts ShowLoadingEvent(true) at once) and answered. */
    public static class Checks {
        /**
         * started counts only ShowLoadingEvent with isShow true; answered counts every
         * GetNewCommentEvent.
         */
        int started, answered;

        @Subscribe
        public void onEventMainThread(ShowLoadingEvent event) {
            started += event.isShow ? 1 : 0;
        }

        @Subscribe
        public void onEventMainThread(GetNewCommentEvent event) {
            answered++;
        }
    }

    private String postId;
    private ActivityController<MainActivity> main;
    private ServiceController<UpdateCommentService> service;

    /** This device has one post; starts MainActivity and the service that it starts. */
    private void startApp(boolean commented) throws Exception {
        // The uid is stored before MainActivity starts, so the checks ask about this device's
        // post.
        String me = otherUser("device-me");
        SPUtils.putString(app, "USER_UID", me);
        postId = post(me, "我的菠萝", LAT, LNG, false);
        // A comment made before startup is there for the first check to find.
        if (commented) {
            comment();
        }
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Robolectric records the started service without running it; the test builds it from that
        // intent and calls only create.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateCommentService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(UpdateCommentService.class, started).create();
    }

    private void comment() throws Exception {
        api("addComment", "id", postId, "uid", otherUser("device-bob"), "content", "评论");
    }

    private int visibility(int id) {
        return main.get().findViewById(id).getVisibility();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    @Test
    public void aCommentOnMyPostShowsTheTipsUntilTheDrawerAndTheManagerAreOpened() throws Exception {
        startApp(true);
        waitFor(() -> visibility(R.id.toolbar_tip) == View.VISIBLE);
        assertTrue(SPUtils.getBoolean(app, "NEW_COMMENT_SHOW_TIPS", false));
        assertTrue(SPUtils.getBoolean(app, "NEW_COMMENT_TITLE_SHOW_TIPS", false));
        assertTrue("the notification switch is off by default", notifications().isEmpty());

        // opening the drawer moves the tip from the toolbar to the manager button
        DrawerLayout drawer = (DrawerLayout) main.get().findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so the tip views change at once.
        drawer.openDrawer(main.get().findViewById(R.id.drawer_view), false);
        assertEquals(View.GONE, visibility(R.id.toolbar_tip));
        assertEquals(View.VISIBLE, visibility(R.id.tip));

        main.get().findViewById(R.id.manager).performClick();
        // The tips are checked after a pause and resume cycle following the manager click.
        main.pause().resume();
        assertEquals(View.GONE, visibility(R.id.tip));
        assertEquals(View.GONE, visibility(R.id.toolbar_tip));
    }

    @Test
    public void noNewCommentNoTipThenTheNextCheckFindsOneAndNoneAfterDestroy() throws Exception {
        Checks checks = new Checks();
        EventBus.getDefault().register(checks);
        startApp(false);
        // The first check finds no comment yet.
        waitFor(() -> checks.answered == 1);
        assertEquals(View.GONE, visibility(R.id.toolbar_tip));
        assertFalse(SPUtils.getBoolean(app, "NEW_COMMENT_SHOW_TIPS", false));

        comment();
        // Moving the main looper's clock one interval forward makes the service's next check come
        // due.
        idleFor(UpdateCommentService.CHECK_INTERVAL);
        waitFor(() -> checks.answered == 2 && visibility(R.id.toolbar_tip) == View.VISIBLE);

        main.pause(); // the lists stop asking, so only the service could start a check now
        // Snapshot of the checks started so far, compared after the service is gone.
        int started = checks.started;
        service.destroy();
        assertFalse(EventBus.getDefault().isRegistered(service.get()));
        // Three intervals later no check has started, so the service left no repeating task
        // behind.
        idleFor(3 * UpdateCommentService.CHECK_INTERVAL);
        assertEquals(started, checks.started);
        EventBus.getDefault().unregister(checks);
    }

    private static void idleFor(long millis) {
        // Moves only Robolectric's main-looper clock and runs the tasks that come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void theNotificationIsRaisedWithTheSwitchOnAndOpensMainActivity() throws Exception {
        // The notification switch must be on before startup, since it is off by default.
        SPUtils.putBoolean(app, "NEW_COMMENT_NOTIFICATION", true);
        startApp(true);
        waitFor(() -> notifications().size() == 1);
        // The contentIntent's saved intent is the one the notification would launch.
        Intent opens = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }
}
