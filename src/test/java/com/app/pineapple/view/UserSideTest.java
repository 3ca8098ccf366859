/*
 * Covers the device's own side of the app. It checks registration on the first location fix and
 * the drawer's score. It also checks the manager screen's three tabs, for received comments, the
 * device's own posts and its own comments, with opening rows, pull-to-refresh, deleting and
 * paging. Data is seeded through the stub server's API, after a fix registers the device or after
 * registered() writes the uid that registration gives. Helpers reach the pager's lists and tabs
 * and drive row taps, the delete dialog and the scroll that asks for more.
 */
package com.app.pineapple.view;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.common.util.SPUtils;
import com.app.pineapple.AppTestBase;
import com.app.pineapple.R;
import com.app.pineapple.adapter.TabPagerAdapter;
import com.app.pineapple.widget.LoadMoreListView;
import com.app.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class UserSideTest extends AppTestBase {

    @Test
    public void aFixRegistersTheDeviceAndTheDrawerThenShowsItsScore() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        final TextView points = (TextView) main.findViewById(R.id.user_points);
        final ImageView avatar = (ImageView) main.findViewById(R.id.user_avatar);

        // Not registered yet: the server does not know uid "0".
        drawer.openDrawer(GravityCompat.START, false);
        // The drawer asks for the user's details with the unregistered uid, which the stub server
        // rejects with request_failed.
        waitFor(() -> main.getString(R.string.request_failed).equals(ShadowToast.getTextOfLatestToast()));
        drawer.closeDrawer(GravityCompat.START, false);

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        // The fix triggers registration: the uid, coordinates, IM account and level icon all land
        // in SPUtils.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitFor(() -> !SPUtils.getString(app, "USER_UID", "0").equals("0"));
        assertEquals("31.2304", SPUtils.getString(app, "USER_LOCATION_LATITUDE"));
        assertEquals("121.4737", SPUtils.getString(app, "USER_LOCATION_LONGITUDE"));
        String uid = SPUtils.getString(app, "USER_UID");
        // The server gives this device the same uid that otherUser("device-me") returns, which
        // registered() relies on in the other tests.
        assertEquals(otherUser("device-me"), uid);
        assertEquals("im" + uid, SPUtils.getString(app, "USER_IM_ACCOUNT"));
        assertEquals("http://app-server.example:8081/levelicon.png", SPUtils.getString(app, "USER_ICON"));

        // Later requests carry the uid: the score is that of the user's one post.
        post(uid, "我的第一个菠萝", "31.2304", "121.4737", false);
        drawer.openDrawer(GravityCompat.START, false);
        // One post is worth 10 points, and the avatar must no longer come from booo1, which shows
        // the level icon was applied.
        waitFor(() -> points.getText().toString().equals("积分:10")
                && shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.booo1);

        // Once the screen is gone, fixes no longer reach it.
        controller.pause().stop().destroy();
        // A different latitude, so a fix that still reached the destroyed screen would change the
        // stored 31.2304.
        fix.setLatitude(39.9042);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("31.2304", SPUtils.getString(app, "USER_LOCATION_LATITUDE"));
    }

    @Test
    public void theManagerTabsListTheUsersMessagesPostsAndComments() throws Exception {
        String me = registered();
        String bob = otherUser("device-bob");
        String bobs = post(bob, "鲍勃的菠萝", LAT, LNG, false);
        String first = post(me, "我的菠萝 1", LAT, LNG, false);
        post(me, "我的菠萝 2", LAT, LNG, false);
        comment(bob, first, "鲍勃的评论");
        comment(me, bobs, "我的评论");

        final UserManagerActivity manager = openManager();
        final ListView messages = list(manager, 0);
        final ListView posts = list(manager, 1);
        waitFor(() -> !rows(messages).isEmpty() && !rows(posts).isEmpty());
        // Only bob's comment on my post is listed here; my comment on bob's post belongs to the
        // third tab.
        assertEquals(asList("鲍勃的评论"), rows(messages));
        assertEquals(first, opened(messages, 0));
        // Posts come newest first, so my first post sits at position 1.
        assertEquals(asList("我的菠萝 2", "我的菠萝 1"), rows(posts));
        assertEquals(first, opened(posts, 1));

        comment(bob, first, "又一条评论");
        // The refresh reloads the list and puts the new comment first.
        pull(messages);
        waitFor(() -> rows(messages).size() == 2);
        assertEquals(asList("又一条评论", "鲍勃的评论"), rows(messages));

        // The third page's list can be null until its tab is picked, which the null check in list
        // allows for.
        tab(manager, 2).performClick();
        waitFor(() -> list(manager, 2) != null && !rows(list(manager, 2)).isEmpty());
        assertEquals(asList("我的评论"), rows(list(manager, 2)));
        assertEquals(bobs, opened(list(manager, 2), 0));
    }

    @Test
    public void deletingAPostOrCommentDropsItsRowUnlessTheServerRefuses() throws Exception {
        String me = registered();
        String bob = otherUser("device-bob");
        String bobs = post(bob, "鲍勃的菠萝", LAT, LNG, false);
        post(me, "留下的菠萝", LAT, LNG, false);
        post(me, "要删的菠萝", LAT, LNG, false);
        comment(me, bobs, "留下的评论");
        comment(me, bobs, "要删的评论");

        UserManagerActivity manager = openManager();
        tab(manager, 2).performClick();
        final ListView posts = list(manager, 1);
        waitFor(() -> list(manager, 2) != null && rows(list(manager, 2)).size() == 2 && rows(posts).size() == 2);
        final ListView comments = list(manager, 2);

        // Rows are newest first, so position 0 holds the post and the comment added last.
        delete(posts, 0);
        waitFor(() -> rows(posts).size() == 1);
        assertEquals(asList("留下的菠萝"), rows(posts));
        assertEquals(manager.getString(R.string.handle_success), ShadowToast.getTextOfLatestToast());
        delete(comments, 0);
        waitFor(() -> rows(comments).size() == 1);
        assertEquals(asList("留下的评论"), rows(comments));

        // Someone else's delete: the server refuses, the rows stay.
        SPUtils.putString(app, "USER_UID", bob);
        // delete() clears earlier toasts, so waiting for handle_failed sees only this delete's
        // reply.
        final String failed = manager.getString(R.string.handle_failed);
        delete(posts, 0);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(asList("留下的菠萝"), rows(posts));
        delete(comments, 0);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(asList("留下的评论"), rows(comments));
    }

    @Test
    public void aLoadMoreThatFailsAsksForTheSamePageAgain() throws Exception {
        fillElevenOfEach();
        final UserManagerActivity manager = openManager();
        // With the middle tab selected, all three lists are built and are read without a null
        // check.
        tab(manager, 1).performClick();
        final ListView[] lists = {list(manager, 0), list(manager, 1), list(manager, 2)};
        // Eleven items of each kind against ten rows shows the first page holds 10, leaving one
        // row for the second page.
        waitFor(() -> rows(lists[0]).size() == 10 && rows(lists[1]).size() == 10 && rows(lists[2]).size() == 10);

        // With the server stopped, each of the three load-more requests fails with its own
        // request_failed toast.
        server.stop();
        ShadowToast.reset();
        for (ListView list : lists) {
            scrollToEnd(list);
        }
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals(manager.getString(R.string.request_failed), ShadowToast.getTextOfLatestToast());

        server = StubServer.start(8081);
        // The same data is seeded again into the new server; 11 rows can only come if each list
        // asks for page two again rather than moving past it.
        fillElevenOfEach();
        for (ListView list : lists) {
            scrollToEnd(list);
        }
        waitFor(() -> rows(lists[0]).size() == 11 && rows(lists[1]).size() == 11 && rows(lists[2]).size() == 11);
    }

    /** Eleven posts by this device, eleven comments by it and eleven by bob on its first post. */
    private void fillElevenOfEach() throws Exception {
        // The uid is written first, so the posts and comments belong to this device.
        String me = registered();
        String bob = otherUser("device-bob");
        String first = post(me, "我的菠萝 1", LAT, LNG, false);
        for (int i = 2; i <= 11; i++) {
            post(me, "我的菠萝 " + i, LAT, LNG, false);
        }
        for (int i = 1; i <= 11; i++) {
            // My comments fill the third tab, and bob's, on my first post, fill the messages tab.
            comment(me, first, "我的评论 " + i);
            comment(bob, first, "鲍勃的评论 " + i);
        }
    }

    /** Registers this device with the server, as an earlier run of the app did. */
    private String registered() throws Exception {
        String uid = otherUser("device-me");
        SPUtils.putString(app, "USER_UID", uid);
        return uid;
    }

    private static void comment(String uid, String postId, String text) throws Exception {
        // Every comment is placed at the base's LAT and LNG; only its author, post and text vary.
        api("addComment", "uid", uid, "id", postId, "content", text, "latitude", LAT, "longitude", LNG);
    }

    private UserManagerActivity openManager() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        main.findViewById(R.id.manager).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(UserManagerActivity.class, intent).setup().get();
    }

    private static View tab(UserManagerActivity manager, int index) {
        // The tab layout's first child holds one view per tab, indexed like the pages.
        return ((ViewGroup) ((ViewGroup) manager.findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(index);
    }

    private static ListView list(UserManagerActivity manager, int index) {
        ViewPager pager = (ViewPager) manager.findViewById(R.id.view_pager);
        View page = ((TabPagerAdapter) pager.getAdapter()).getItem(index).getView();
        // A page whose fragment view is not built yet yields null rather than throwing, which the
        // tab tests wait on.
        return page == null ? null : (ListView) page.findViewById(R.id.list_view);
    }

    /** Taps a row; returns the post id that the detail screen is opened with. */
    private String opened(ListView list, int position) {
        // The row view is built from the adapter, because the item click needs a view for the
        // position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        // The detail intent is read from the application's shadow.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(BoluoDetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("boluo_id");
    }

    private static void scrollToEnd(final ListView list) throws Exception {
        // The index of the last data row: the count includes footer views, so 10 rows with one
        // footer give 11 - 1 - 1 = 9.
        final int last = list.getAdapter().getCount() - list.getFooterViewsCount() - 1;
        list.setSelection(last);
        // The row must be visible before the idle scroll state is reported to LoadMoreListView on
        // the next line.
        waitFor(() -> list.getLastVisiblePosition() >= last);
        ((LoadMoreListView) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** What a pull-down gesture ends in: the layout's refresh listener. */
    private static void pull(ListView list) {
        SwipeRefreshLayout.OnRefreshListener listener =
                ReflectionHelpers.getField(list.getParent(), "mListener");
        listener.onRefresh();
    }

    private static void delete(ListView list, int position) {
        ShadowToast.reset();
        // getChildAt counts only visible children, so the adapter position is offset by the first
        // visible one.
        list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.delete).performClick();
        // Confirms the dialog that the row's delete button opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
