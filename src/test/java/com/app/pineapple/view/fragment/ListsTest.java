/*
 * Robolectric tests that check the main lists, the nearby lists and the story list against a stub
 * server. Each test first seeds the server through the AppTestBase helpers otherUser, post and
 * api, then starts an activity that hosts the fragments. It finds each fragment's list with list()
 * and polls with waitFor until the asynchronous loads have filled the rows. Tests that need a
 * failing request stop the shared server field and later restart it on port 8081, sending their
 * posts again to the new server. Cached rows are read back through BoluoDbManager, and preferences
 * through SPUtils.
 */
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.common.database.BoluoDbManager;
import com.app.common.event.GetHotListEvent;
import com.app.common.event.GetNewListEvent;
import com.app.common.event.GetRecommentEvent;
import com.app.common.model.Boluo;
import com.app.common.util.SPUtils;
import com.app.pineapple.AppTestBase;
import com.app.pineapple.R;
import com.app.pineapple.adapter.HotDataAdapter;
import com.app.pineapple.adapter.NewDataAdapter;
import com.app.pineapple.adapter.OwnBoluoAdapter;
import com.app.pineapple.adapter.RecommentAdapter;
import com.app.pineapple.adapter.StoryAdapter;
import com.app.pineapple.view.BoluoDetailActivity;
import com.app.pineapple.view.MainActivity;
import com.app.pineapple.view.SliverActivity;
import com.app.pineapple.widget.LoadMoreListView;

import com.app.stub.StubServer;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * otherUser, post, api, waitFor, rows, app, server, LAT and LNG are used without qualification or
 * import, so they come from AppTestBase; rows is static there, because the static helpers below
 * call it.
 */
public class ListsTest extends AppTestBase {

    private MainActivity start() {
        // setup() takes the activity through create, start and resume, so the fragments already
        // have views when list() looks them up.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the list_view of the first attached fragment that is an instance of type, subclasses
     * included. A tab that is not attached fails the test with an AssertionError instead of a
     * later NullPointerException.
     */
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
        // The seed gives first two supports and second one support plus one comment, while third
        // gets nothing. The hot list is expected in that order and the new list newest first. The
        // post far from LAT/LNG is expected in neither list, which is why only 3 rows are awaited.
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
        // The wait also needs the preference APP_FULL_COLOR_COUNT at 2, so the assertions below
        // run only after the app has stored it.
        waitFor(() -> rows(newList).size() == 3 && rows(hotList).size() == 3
                && SPUtils.getInt(app, "APP_FULL_COLOR_COUNT", 0) == 2);
        assertEquals(Arrays.asList("third", "second", "first"), rows(newList));
        assertEquals(Arrays.asList("first", "second", "third"), rows(hotList));

        // Position 1 of the new list is "second": one support from bob gives count "1", and his
        // comment gives comment_count "1".
        View row = newList.getAdapter().getView(1, null, newList);
        assertEquals("1分钟前内", text(row, R.id.create_time));
        assertEquals("0.9 KM", text(row, R.id.distance));
        assertEquals("1", text(row, R.id.count));
        assertEquals("1", text(row, R.id.comment_count));
        int width = app.getResources().getDisplayMetrics().widthPixels;
        // The divider is expected at half the screen width with integer division, so a
        // 480-pixel-wide screen expects 240.
        assertEquals(width / 2, row.findViewById(R.id.divider).getLayoutParams().width);

        // The click passes row 1's view but position 0, and the position decides, so the detail
        // screen is opened for third, the top row.
        newList.performItemClick(row, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BoluoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(third, detail.getStringExtra("boluo_id"));
    }

    @Test
    public void loadMoreAppendsTheNextPageAndStopsAtTheEnd() throws Exception {
        String alice = otherUser("alice");
        // Twelve posts with a first page of 10 leave two for page 2, and the list is newest first,
        // so "post 2" and "post 1" are the ones left over.
        for (int i = 1; i <= 12; i++) {
            post(alice, "post " + i, LAT, LNG, false);
        }
        MainActivity activity = start();
        LoadMoreListView newList = (LoadMoreListView) list(activity, NewFragment.class);
        waitFor(() -> rows(newList).size() == 10);
        // A page that fails is asked for again by the next load.
        server.stop();
        scrollToEnd(newList);
        // With a footer, the list's adapter puts it after the rows, so position 10 is the
        // load-more footer. Its first child is the part shown while a page loads.
        View failing = ((ViewGroup) newList.getAdapter().getView(10, null, newList)).getChildAt(0);
        assertEquals(View.VISIBLE, failing.getVisibility());
        waitFor(() -> failing.getVisibility() == View.GONE);
        // The 12 posts are sent again to the restarted server before the retry.
        server = StubServer.start(8081);
        for (int i = 1; i <= 12; i++) {
            post(alice, "post " + i, LAT, LNG, false);
        }
        scrollToEnd(newList);
        // The retried page 2 appends "post 2" and "post 1", so the oldest post lands at index 11.
        waitFor(() -> rows(newList).size() == 12);
        assertEquals("post 1", rows(newList).get(11));

        // Page 3 is "-2": the loading footer goes away and nothing is added.
        scrollToEnd(newList);
        // There are now 12 rows, so the footer has moved to position 12.
        View footer = ((ViewGroup) newList.getAdapter().getView(12, null, newList)).getChildAt(0);
        assertEquals(View.VISIBLE, footer.getVisibility());
        waitFor(() -> footer.getVisibility() == View.GONE);
        assertEquals(12, rows(newList).size());
    }

    private static void scrollToEnd(ListView listView) {
        // Selects the last data row, because getCount includes the footers: 10 rows and 1 footer
        // give 11 - 1 - 1 = 9.
        listView.setSelection(listView.getCount() - listView.getFooterViewsCount() - 1);
        // Advancing the main looper by 50 ms lets the list lay out at that selection. The idle
        // scroll state is then reported by hand, because no real scroll takes place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ((LoadMoreListView) listView).onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void votingForAgainstAndTakingBackInEachList() throws Exception {
        String alice = otherUser("alice");
        String id = post(alice, "vote me", LAT, LNG, true);
        MainActivity activity = start();
        // tabs and types are paired by index: each button is clicked before its fragment's list is
        // looked up.
        int[] tabs = {R.id.new_button, R.id.hot_button, R.id.find_button};
        Class<?>[] types = {NewFragment.class, HotFragment.class, RecommendFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            ListView listView = list(activity, types[i].asSubclass(Fragment.class));
            waitFor(() -> rows(listView).size() == 1);
            // The four clicks show that tapping the opposite icon while a vote stands takes that
            // vote back instead of switching it. A good vote counts 1, while a bad vote leaves the
            // count at 0 and only checks its icon.
            vote(listView, R.id.good_icon, "1", R.drawable.icon_good_checked, R.drawable.icon_bad);
            vote(listView, R.id.bad_icon, "0", R.drawable.icon_good, R.drawable.icon_bad); // back
            vote(listView, R.id.bad_icon, "0", R.drawable.icon_good, R.drawable.icon_bad_checked);
            vote(listView, R.id.good_icon, "0", R.drawable.icon_good, R.drawable.icon_bad); // back
        }

        // The same user votes and takes back on another device: the server refuses the row's
        // stale vote and take-back, and a toast says so.
        String me = SPUtils.getString(app, "USER_UID", "0");
        ListView listView = list(activity, RecommendFragment.class);
        // A support is recorded on the server for this user while the row still shows no vote.
        // Clicking good is then refused, and the support_good_failed toast is awaited.
        api("support", "id", id, "uid", me, "type", "1");
        click(listView, R.id.good_icon);
        waitFor(() -> activity.getString(R.string.support_good_failed).equals(ShadowToast.getTextOfLatestToast()));
        // The server-side vote is removed, so the bad click succeeds and checks the bad icon.
        api("deleteSupport", "id", id, "uid", me);
        vote(listView, R.id.bad_icon, "0", R.drawable.icon_good, R.drawable.icon_bad_checked);
        // The server vote is removed again while the row still shows the bad vote. The good click
        // is therefore a take-back that the server refuses, and the cancel_failed toast is
        // awaited.
        api("deleteSupport", "id", id, "uid", me);
        click(listView, R.id.good_icon);
        waitFor(() -> activity.getString(R.string.cancel_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static View row(ListView listView) {
        // A fresh view is built from the adapter's current data on each call, so the polling in
        // vote() sees updates without any layout pass.
        return listView.getAdapter().getView(0, null, listView);
    }

    private static void click(ListView listView, int id) {
        row(listView).findViewById(id).performClick();
    }

    private static int icon(View row, int id) {
        // Gives the drawable resource the icon was set from, which vote() compares with the
        // R.drawable ids.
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
        // The last argument true puts the post in all three lists;
        // theRecommendTabListsOnlyPushedPosts expects the recommend list to hold only such posts.
        post(alice, "old", LAT, LNG, true);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // The recommend tab is opened so that its fragment also loads and fills the "recomment"
        // table.
        first.get().findViewById(R.id.find_button).performClick();
        waitFor(() -> cached(1));
        // The first activity is destroyed before a second start reads the same cache.
        first.pause().stop().destroy();

        post(alice, "new", LAT, LNG, true);
        ListView[] lists = startOnAllTabs();
        // With the clock standing still the cached rows are not due yet; a page 1 that is
        // already asked for comes back meanwhile (on loopback well within 2 s) ...
        long end = System.currentTimeMillis() + 2000;
        // idle() runs only tasks already due and leaves the clock alone, so the 10 ms sleeps give
        // the network answer real time to arrive. The loop stops early once 6 rows show.
        while (count(lists) < 6 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // ... and the lists must end with page 1, not with the older cached rows.
        waitFor(() -> count(lists) == 6);
        // Moving the clock 500 ms lets delayed work run, such as showing cached rows, and the
        // assertions below check that page 1 still shows afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        for (ListView listView : lists) {
            assertEquals(Arrays.asList("new", "old"), rows(listView));
        }

        // Offline and without the server, the next start shows the cached newest page.
        waitFor(() -> cached(2));
        server.stop();
        // A null active network makes the app see the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        ListView[] offline = startOnAllTabs();
        waitFor(() -> count(offline) == 6);
        for (ListView listView : offline) {
            assertEquals(Arrays.asList("new", "old"), rows(listView));
        }
    }

    private boolean cached(int size) {
        // Each table must hold exactly size rows; one table that differs makes the whole check
        // false.
        for (String table : new String[]{"boluo_new", "boluo_hot", "recomment"}) {
            if (new BoluoDbManager(app).getBoluoList(table).size() != size) {
                return false;
            }
        }
        return true;
    }

    private ListView[] startOnAllTabs() {
        return startOnAllTabs(start());
    }

    private static ListView[] startOnAllTabs(MainActivity activity) {
        // The recommend fragment is attached only by its tab, so it is clicked before the three
        // lists are looked up.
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
        // addArtic with content_type "1" adds a story. The post() row in between is expected to
        // stay out of the story list, which is newest first.
        api("addArtic", "uid", alice, "title", "", "content", "story 1", "latitude", LAT,
                "longitude", LNG, "content_type", "1");
        post(alice, "not a story", LAT, LNG, false);
        api("addArtic", "uid", alice, "title", "", "content", "story 2", "latitude", LAT,
                "longitude", LNG, "content_type", "1");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its view exists for list() in the next line.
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
        // The press after the window only shows the hint again, so it takes a further press within
        // 2.5 s to finish.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedLoadMoreIsAskedForAgainInTheRecommendStoryAndNearbyLists() throws Exception {
        // Eleven of each leave exactly one row for page 2 of every list.
        fillElevenPostsAndStories();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.find_button).performClick();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, StoryFragment.newInstance()).commitNow();
        failOneLoadMoreThenRetry(list(main.get(), RecommendFragment.class), list(host.get(), StoryFragment.class));

        // The nearby lists answer with the main lists' events: the main screen is left first.
        main.pause().stop();
        // The nearby screen reads its centre from the extras sliver_lat and sliver_lng.
        Intent nearby = new Intent(app, SliverActivity.class).putExtra("sliver_lat", LAT).putExtra("sliver_lng", LNG);
        SliverActivity sliver = Robolectric.buildActivity(SliverActivity.class, nearby).setup().get();
        failOneLoadMoreThenRetry(list(sliver, SliverNewFragment.class), list(sliver, SliverHotFragment.class));
    }

    private void fillElevenPostsAndStories() throws Exception {
        String alice = otherUser("alice");
        for (int i = 1; i <= 11; i++) {
            post(alice, "post " + i, LAT, LNG, true);
            api("addArtic", "uid", alice, "title", "", "content", "story " + i, "latitude", LAT,
                    "longitude", LNG, "content_type", "1");
        }
    }

    /** Each list shows its first page; its second fails once and comes with the next load. */
    private void failOneLoadMoreThenRetry(ListView... lists) throws Exception {
        // Each list must show its full first page of 10 before the server is stopped; two lists
        // wait for 20 rows.
        waitFor(() -> count(lists) == 10 * lists.length);
        server.stop();
        List<View> footers = new ArrayList<>();
        for (ListView listView : lists) {
            scrollToEnd(listView);
            // Each footer is captured right after its scroll, while its load is still pending.
            footers.add(((ViewGroup) listView.getAdapter().getView(10, null, listView)).getChildAt(0));
        }
        // All footers are hidden once every failed request has ended, and only then is the server
        // restarted.
        waitFor(() -> footers.stream().allMatch(footer -> footer.getVisibility() == View.GONE));
        server = StubServer.start(8081);
        fillElevenPostsAndStories();
        for (ListView listView : lists) {
            scrollToEnd(listView);
        }
        // Every list gains its one retried row, so two lists reach 22.
        waitFor(() -> count(lists) == 11 * lists.length);
    }

    /** Records that an answer came for each of the main lists. */
    public static class Answers {
        /**
         * Only touched from the main-thread event handlers and from the test thread's polling.
         */
        final List<Object> received = new ArrayList<>();

        @Subscribe
        public void onEventMainThread(GetNewListEvent event) {
            received.add(event);
        }

        @Subscribe
        public void onEventMainThread(GetHotListEvent event) {
            received.add(event);
        }

        @Subscribe
        public void onEventMainThread(GetRecommentEvent event) {
            received.add(event);
        }
    }

    @Test
    public void aRefreshAnsweredWhileAwayIsAskedForAgainOnReturn() throws Exception {
        String alice = otherUser("alice");
        // One pushed post gives one row in each of the three lists, 3 in all.
        post(alice, "old", LAT, LNG, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ListView[] lists = startOnAllTabs(activity);
        waitFor(() -> count(lists) == 3);
        post(alice, "new", LAT, LNG, true);
        Answers answers = new Answers();
        EventBus.getDefault().register(answers);
        SwipeRefreshLayout[] spinners = new SwipeRefreshLayout[lists.length];
        for (int i = 0; i < lists.length; i++) {
            // Each list's parent is expected to be its SwipeRefreshLayout, and the cast fails
            // otherwise.
            spinners[i] = (SwipeRefreshLayout) lists[i].getParent();
            spinners[i].setRefreshing(true);
        }
        // Calls onRefresh on every attached fragment that is a refresh listener, as a
        // pull-to-refresh would.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SwipeRefreshLayout.OnRefreshListener) {
                ((SwipeRefreshLayout.OnRefreshListener) fragment).onRefresh();
            }
        }
        // The activity is paused before the answers come, and the test waits until all three list
        // events have been posted.
        controller.pause();
        waitFor(() -> answers.received.size() == 3);
        controller.resume();
        // After resume each list is expected to show both posts, and no spinner is left turning.
        waitFor(() -> count(lists) == 6);
        for (SwipeRefreshLayout spinner : spinners) {
            assertFalse(spinner.isRefreshing());
        }
    }

    @Test
    public void aPostWithoutATitleShowsOnlyItsContentInEachList() throws Exception {
        MainActivity activity = start();
        // Only id, content, is_support and the position are set, so the title is left unset.
        Boluo untitled = new Boluo();
        untitled.setId("1");
        untitled.setContent("no title");
        untitled.setIs_support("0");
        untitled.setLatitude(LAT);
        untitled.setLongitude(LNG);
        ArrayList<Boluo> list = new ArrayList<>(Arrays.asList(untitled));
        NewDataAdapter newAdapter = new NewDataAdapter(activity);
        newAdapter.resetList(list);
        HotDataAdapter hotAdapter = new HotDataAdapter(activity);
        hotAdapter.resetList(list);
        RecommentAdapter recommentAdapter = new RecommentAdapter(activity);
        recommentAdapter.resetList(list);
        StoryAdapter storyAdapter = new StoryAdapter(activity);
        storyAdapter.resetList(list);
        OwnBoluoAdapter ownAdapter = new OwnBoluoAdapter(activity);
        ownAdapter.resetList(list);
        for (BaseAdapter adapter : new BaseAdapter[]{newAdapter, hotAdapter, recommentAdapter, storyAdapter, ownAdapter}) {
            // A plain ListView serves as the parent for inflating each row.
            View row = adapter.getView(0, null, new ListView(activity));
            assertEquals("no title", text(row, R.id.content));
            assertEquals(View.GONE, row.findViewById(R.id.title).getVisibility());
        }
    }
}
