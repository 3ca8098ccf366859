package com.app.pineapple.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.common.database.BoluoDbManager;
import com.app.common.util.SPUtils;
import com.app.pineapple.AppTestBase;
import com.app.pineapple.R;
import com.app.pineapple.view.BoluoDetailActivity;
import com.app.pineapple.view.MainActivity;
import com.app.pineapple.widget.LoadMoreListView;

import com.app.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

public class ListsTest extends AppTestBase {

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ListView list(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (ListView) fragment.getView().findViewById(R.id.list_view);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void newAndHotListsShowTheNearbyPostsInTheirOrders() throws Exception {
        String alice = otherUser("alice"), bob = otherUser("bob");
        String first = post(alice, "first", LAT, LNG, false);
        String second = post(alice, "second", "39.9100", "116.4000", false);
        String third = post(alice, "third", LAT, LNG, false);
        post(alice, "far away", "31.2304", "121.4737", false);
        api("support", "id", first, "uid", alice, "type", "1");
        api("support", "id", first, "uid", bob, "type", "1");
        api("support", "id", second, "uid", bob, "type", "1");
        api("addComment", "id", second, "uid", bob, "content", "hi");

        MainActivity activity = start();
        ListView newList = list(activity, NewFragment.class);
        ListView hotList = list(activity, HotFragment.class);
        waitFor(() -> rows(newList).size() == 3 && rows(hotList).size() == 3
                && SPUtils.getInt(app, "APP_FULL_COLOR_COUNT", 0) == 2);
        assertEquals(Arrays.asList("third", "second", "first"), rows(newList));
        assertEquals(Arrays.asList("first", "second", "third"), rows(hotList));

        View row = newList.getAdapter().getView(1, null, newList);
        assertEquals("1分钟前内", text(row, R.id.create_time));
        assertEquals("0.9 KM", text(row, R.id.distance));
        assertEquals("1", text(row, R.id.count));
        assertEquals("1", text(row, R.id.comment_count));
        int width = app.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width / 2, row.findViewById(R.id.divider).getLayoutParams().width);

        newList.performItemClick(row, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BoluoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(third, detail.getStringExtra("boluo_id"));
    }

    @Test
    public void loadMoreAppendsTheNextPageAndStopsAtTheEnd() throws Exception {
        String alice = otherUser("alice");
        for (int i = 1; i <= 12; i++) {
            post(alice, "post " + i, LAT, LNG, false);
        }
        MainActivity activity = start();
        LoadMoreListView newList = (LoadMoreListView) list(activity, NewFragment.class);
        waitFor(() -> rows(newList).size() == 10);
        // A page that fails is asked for again by the next load.
        server.stop();
        scrollToEnd(newList);
        View failing = ((ViewGroup) newList.getAdapter().getView(10, null, newList)).getChildAt(0);
        assertEquals(View.VISIBLE, failing.getVisibility());
        waitFor(() -> failing.getVisibility() == View.GONE);
        server = StubServer.start(8081);
        for (int i = 1; i <= 12; i++) {
            post(alice, "post " + i, LAT, LNG, false);
        }
        scrollToEnd(newList);
        waitFor(() -> rows(newList).size() == 12);
        assertEquals("post 1", rows(newList).get(11));

        // Page 3 is "-2": the loading footer goes away and nothing is added.
        scrollToEnd(newList);
        View footer = ((ViewGroup) newList.getAdapter().getView(12, null, newList)).getChildAt(0);
        assertEquals(View.VISIBLE, footer.getVisibility());
        waitFor(() -> footer.getVisibility() == View.GONE);
        assertEquals(12, rows(newList).size());
    }

    private static void scrollToEnd(ListView listView) {
        listView.setSelection(listView.getCount() - listView.getFooterViewsCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ((LoadMoreListView) listView).onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void votingForAgainstAndTakingBackInEachList() throws Exception {
        String alice = otherUser("alice");
        String id = post(alice, "vote me", LAT, LNG, true);
        MainActivity activity = start();
        int[] tabs = {R.id.new_button, R.id.hot_button, R.id.find_button};
        Class<?>[] types = {NewFragment.class, HotFragment.class, RecommendFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            ListView listView = list(activity, types[i].asSubclass(Fragment.class));
            waitFor(() -> rows(listView).size() == 1);
            vote(listView, R.id.good_icon, "1", R.drawable.icon_good_checked, R.drawable.icon_bad);
            vote(listView, R.id.bad_icon, "0", R.drawable.icon_good, R.drawable.icon_bad); // back
            vote(listView, R.id.bad_icon, "0", R.drawable.icon_good, R.drawable.icon_bad_checked);
            vote(listView, R.id.good_icon, "0", R.drawable.icon_good, R.drawable.icon_bad); // back
        }

        // The same user votes and takes back on another device: the server refuses the row's
        // stale vote and take-back, and a toast says so.
        String me = SPUtils.getString(app, "USER_UID", "0");
        ListView listView = list(activity, RecommendFragment.class);
        api("support", "id", id, "uid", me, "type", "1");
        click(listView, R.id.good_icon);
        waitFor(() -> activity.getString(R.string.support_good_failed).equals(ShadowToast.getTextOfLatestToast()));
        api("deleteSupport", "id", id, "uid", me);
        vote(listView, R.id.bad_icon, "0", R.drawable.icon_good, R.drawable.icon_bad_checked);
        api("deleteSupport", "id", id, "uid", me);
        click(listView, R.id.good_icon);
        waitFor(() -> activity.getString(R.string.cancel_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static View row(ListView listView) {
        return listView.getAdapter().getView(0, null, listView);
    }

    private static void click(ListView listView, int id) {
        row(listView).findViewById(id).performClick();
    }

    private static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Clicks an icon of the first row and waits for its count and icons. */
    private static void vote(ListView listView, int id, String count, int good, int bad)
            throws Exception {
        click(listView, id);
        waitFor(() -> count.equals(text(row(listView), R.id.count))
                && icon(row(listView), R.id.good_icon) == good
                && icon(row(listView), R.id.bad_icon) == bad);
    }

    @Test
    public void theCachedRowsGiveWayToTheNewestPageWhichIsShownOffline() throws Exception {
        String alice = otherUser("alice");
        post(alice, "old", LAT, LNG, true);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        first.get().findViewById(R.id.find_button).performClick();
        waitFor(() -> cached(1));
        first.pause().stop().destroy();

        post(alice, "new", LAT, LNG, true);
        ListView[] lists = startOnAllTabs();
        // With the clock standing still the cached rows are not due yet; a page 1 that is
        // already asked for comes back meanwhile (on loopback well within 2 s) ...
        long end = System.currentTimeMillis() + 2000;
        while (count(lists) < 6 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // ... and the lists must end with page 1, not with the older cached rows.
        waitFor(() -> count(lists) == 6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        for (ListView listView : lists) {
            assertEquals(Arrays.asList("new", "old"), rows(listView));
        }

        // Offline and without the server, the next start shows the cached newest page.
        waitFor(() -> cached(2));
        server.stop();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        ListView[] offline = startOnAllTabs();
        waitFor(() -> count(offline) == 6);
        for (ListView listView : offline) {
            assertEquals(Arrays.asList("new", "old"), rows(listView));
        }
    }

    private boolean cached(int size) {
        for (String table : new String[]{"boluo_new", "boluo_hot", "recomment"}) {
            if (new BoluoDbManager(app).getBoluoList(table).size() != size) {
                return false;
            }
        }
        return true;
    }

    private ListView[] startOnAllTabs() {
        MainActivity activity = start();
        activity.findViewById(R.id.find_button).performClick();
        return new ListView[]{list(activity, NewFragment.class), list(activity, HotFragment.class),
                list(activity, RecommendFragment.class)};
    }

    private static int count(ListView[] lists) {
        int count = 0;
        for (ListView listView : lists) {
            count += rows(listView).size();
        }
        return count;
    }

    @Test
    public void theRecommendTabListsOnlyPushedPosts() throws Exception {
        String alice = otherUser("alice");
        post(alice, "pushed here", LAT, LNG, true);
        post(alice, "not pushed", LAT, LNG, false);
        post(alice, "pushed far away", "31.2304", "121.4737", true);
        MainActivity activity = start();
        activity.findViewById(R.id.find_button).performClick();
        ListView recommend = list(activity, RecommendFragment.class);
        waitFor(() -> rows(recommend).size() == 2);
        assertEquals(Arrays.asList("pushed far away", "pushed here"), rows(recommend));
    }

    @Test
    public void storyFragmentListsTheStories() throws Exception {
        String alice = otherUser("alice");
        api("addArtic", "uid", alice, "title", "", "content", "story 1", "latitude", LAT,
                "longitude", LNG, "content_type", "1");
        post(alice, "not a story", LAT, LNG, false);
        api("addArtic", "uid", alice, "title", "", "content", "story 2", "latitude", LAT,
                "longitude", LNG, "content_type", "1");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, StoryFragment.newInstance()).commitNow();
        ListView stories = list(activity, StoryFragment.class);
        waitFor(() -> rows(stories).size() == 2);
        assertEquals(Arrays.asList("story 2", "story 1"), rows(stories));
    }

    @Test
    public void backTwiceLeavesOnceShowsTheHint() throws Exception {
        MainActivity activity = start();
        activity.onBackPressed();
        assertEquals("再点击将退出", ShadowToast.getTextOfLatestToast());
        Thread.sleep(3000); // the 2.5 s window (a real-time Timer) ends: the next press hints again
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
