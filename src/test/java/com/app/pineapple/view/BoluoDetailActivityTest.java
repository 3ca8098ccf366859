/*
 * Creates posts and comments on the stub as other registered users, opens BoluoDetailActivity with
 * the extras the lists use, and uses waitFor until the screen has its data. The tests cover the
 * post fields, the loading indicator, paging comments through LoadMoreListView, sending and
 * refusing comments, voting on the post and on a comment, the report, share and map menu items
 * together with the LocationActivity markers, and, with no network, reading the post from the
 * cached table that matches fragment_item_id.
 */
package com.app.pineapple.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.app.common.database.BoluoDbManager;
import com.app.common.model.Boluo;
import com.app.pineapple.AppTestBase;
import com.app.pineapple.R;
import com.app.pineapple.widget.LoadMoreListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class BoluoDetailActivityTest extends AppTestBase {
    /** The app has not registered in these tests, so it talks to the server as uid "0". */
    private static final String ME = "0";
    /**
     * 0.018 degrees of latitude north of the device, roughly 2 km, so the distance shows "2 KM".
     */
    private static final String POST_LAT = "39.9222";

    /**
     * The uid of the latest post's author, needed to delete that post.
     */
    private String author;

    private String newPost(String title, String content) throws Exception {
        // Each call registers an author and posts with current_type "1" at POST_LAT.
        author = otherUser("author");
        return api("addArtic", "uid", author, "title", title, "content", content,
                "latitude", POST_LAT, "longitude", LNG, "current_type", "1").getString("info");
    }

    /** Opens the screen as the lists do. */
    private Intent intent(String id, int fragmentItemId) {
        // fragment_item_id picks the list the screen was opened from; the offline test maps 0..3
        // to the tables boluo_new, boluo_hot, recomment and story.
        return new Intent(app, BoluoDetailActivity.class).putExtra("boluo_id", id)
                .putExtra("fragment_item_id", fragmentItemId);
    }

    private BoluoDetailActivity open(String id, int fragmentItemId) {
        return Robolectric.buildActivity(BoluoDetailActivity.class, intent(id, fragmentItemId)).setup().get();
    }

    private BoluoDetailActivity openAndWait(String id, String content) throws Exception {
        BoluoDetailActivity activity = open(id, 0);
        // Ready means the post content is shown, the comment adapter exists and the loading
        // indicator is hidden.
        waitFor(() -> text(activity, R.id.content).equals(content) && list(activity).getAdapter() != null
                && activity.findViewById(R.id.loading).getVisibility() == View.GONE);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static LoadMoreListView list(Activity activity) {
        return (LoadMoreListView) activity.findViewById(R.id.list_view);
    }

    private static View commentRow(Activity activity, int position) {
        // A new row view is built from the adapter on each call, so clicks act on the adapter's
        // current data and counts are read after each change.
        return list(activity).getAdapter().getView(position, null, list(activity));
    }

    /** The drawables the for/against icons in view show. */
    private static List<Integer> icons(View view) {
        // The resource ids the drawables were created from, in the order [for icon, against icon].
        return Arrays.asList(
                shadowOf(((ImageView) view.findViewById(R.id.good_icon)).getDrawable()).getCreatedFromResId(),
                shadowOf(((ImageView) view.findViewById(R.id.bad_icon)).getDrawable()).getCreatedFromResId());
    }

    private static void scrollToEnd(LoadMoreListView list) throws Exception {
        // The same last-data-row index LoadMoreListView computes.
        int last = list.getCount() - list.getFooterViewsCount() - 1;
        list.setSelection(last);
        waitFor(() -> list.getLastVisiblePosition() >= last);
        // No real scroll happens in the test, so the idle scroll state is passed to the listener
        // directly once the last row is visible.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static void waitForToast(Context context, int resId) throws Exception {
        waitFor(() -> context.getString(resId).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void showsThePostWithAProgressIndicatorAndPagesItsComments() throws Exception {
        String id = newPost("标题", "正文");
        // Twelve comments: the first page shows 10 and the next page the other 2.
        for (int i = 1; i <= 12; i++) {
            api("addComment", "uid", otherUser("c"), "id", id, "content", "评论" + i,
                    "latitude", LAT, "longitude", LNG);
        }
        ActivityController<BoluoDetailActivity> controller = Robolectric.buildActivity(
                BoluoDetailActivity.class, intent(id, 0)).create().start().postCreate(null);
        // Resuming inside the lock sends the post request, but the stub cannot answer until the
        // block ends, so the indicator is still visible here.
        synchronized (server) { // the stub answers under this lock: hold the post back
            controller.resume();
            assertEquals("indicator while the post loads", View.VISIBLE,
                    controller.get().findViewById(R.id.loading).getVisibility());
        }
        // Completes the lifecycle so the screen is visible and resumed.
        BoluoDetailActivity activity = controller.visible().topActivityResumed(true).get();
        View loading = activity.findViewById(R.id.loading);
        LoadMoreListView list = list(activity);
        waitFor(() -> list.getAdapter() != null && rows(list).size() == 10 && loading.getVisibility() == View.GONE);
        assertEquals("标题", text(activity, R.id.boluo_title));
        assertEquals("正文", text(activity, R.id.content));
        assertEquals("2 KM", text(activity, R.id.distance));
        assertEquals("0", text(activity, R.id.count));
        assertEquals("12", text(activity, R.id.comment_count));
        assertEquals(Arrays.asList(R.drawable.icon_good, R.drawable.icon_bad), icons(activity.getWindow().getDecorView()));
        // The newest comment comes first.
        assertEquals("评论12", rows(list).get(0));

        scrollToEnd(list);
        assertEquals(View.VISIBLE, loading.getVisibility());
        waitFor(() -> rows(list).size() == 12 && loading.getVisibility() == View.GONE);
        assertEquals("评论1", rows(list).get(11));
        // A third page has nothing left; the indicator is hidden again and the row count stays at
        // 12.
        scrollToEnd(list);
        assertEquals(View.VISIBLE, loading.getVisibility());
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals(12, rows(list).size());
        assertNull("all loaded (-2) is no failure", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSentCommentShowsAfterTheReloadAndAnEmptyOneIsRefused() throws Exception {
        String id = newPost("", "有人吗");
        BoluoDetailActivity activity = openAndWait(id, "有人吗");
        EditText input = (EditText) activity.findViewById(R.id.comment_input);

        // Whitespace-only input counts as empty and is refused locally with a toast.
        input.setText("  ");
        activity.findViewById(R.id.send).performClick();
        assertEquals(app.getString(R.string.content_empty), ShadowToast.getTextOfLatestToast());

        input.setText("你好");
        activity.findViewById(R.id.send).performClick();
        // After a send the comments reload, showing only the new comment, and the input is
        // cleared.
        waitFor(() -> rows(list(activity)).equals(Arrays.asList("你好")));
        assertEquals("", input.getText().toString());
        assertEquals("no other toast since", app.getString(R.string.content_empty), ShadowToast.getTextOfLatestToast());

        // With the post deleted the send fails, and the input keeps its text.
        api("delArtic", "uid", author, "id", id);
        input.setText("还在吗");
        activity.findViewById(R.id.send).performClick();
        waitForToast(app, R.string.handle_failed);
        assertEquals("还在吗", input.getText().toString());
    }

    @Test
    public void votingOnThePostFollowsTheListRulesAndASecondVoteIsRefused() throws Exception {
        String id = newPost("", "投票");
        BoluoDetailActivity activity = openAndWait(id, "投票");
        View root = activity.getWindow().getDecorView();
        View good = activity.findViewById(R.id.good_icon);
        View bad = activity.findViewById(R.id.bad_icon);

        // The for vote adds 1 and checks its icon; a click on the opposite icon cancels the vote
        // instead of voting against.
        good.performClick();
        waitFor(() -> text(activity, R.id.count).equals("1"));
        assertEquals(Arrays.asList(R.drawable.icon_good_checked, R.drawable.icon_bad), icons(root));
        bad.performClick(); // cancels the vote for
        waitFor(() -> text(activity, R.id.count).equals("0"));
        assertEquals(Arrays.asList(R.drawable.icon_good, R.drawable.icon_bad), icons(root));
        bad.performClick();
        waitFor(() -> icons(root).get(1) == R.drawable.icon_bad_checked);
        good.performClick(); // cancels the vote against
        waitFor(() -> icons(root).get(1) == R.drawable.icon_bad);

        // voted meanwhile elsewhere: the server refuses the second vote
        api("support", "uid", ME, "id", id, "type", "1");
        // The server refuses this vote, so the count and both icons stay as they were.
        good.performClick();
        waitForToast(app, R.string.support_good_failed);
        assertEquals("0", text(activity, R.id.count));
        assertEquals(Arrays.asList(R.drawable.icon_good, R.drawable.icon_bad), icons(root));
    }

    @Test
    public void votingOnACommentChangesItsCountAndASecondVoteIsRefused() throws Exception {
        String id = newPost("", "评评看");
        String commentId = api("addComment", "uid", otherUser("c"), "id", id, "content", "一条评论",
                "latitude", LAT, "longitude", LNG).getString("info");
        BoluoDetailActivity activity = openAndWait(id, "评评看");
        waitFor(() -> rows(list(activity)).size() == 1);

        commentRow(activity, 0).findViewById(R.id.good_icon).performClick();
        waitFor(() -> text(commentRow(activity, 0), R.id.count).equals("1"));
        assertEquals(Arrays.asList(R.drawable.icon_good_checked, R.drawable.icon_bad), icons(commentRow(activity, 0)));
        commentRow(activity, 0).findViewById(R.id.bad_icon).performClick(); // cancels
        waitFor(() -> text(commentRow(activity, 0), R.id.count).equals("0"));
        assertEquals(Arrays.asList(R.drawable.icon_good, R.drawable.icon_bad), icons(commentRow(activity, 0)));

        // A vote by the same uid made directly on the server, so the app's next vote on this
        // comment is refused.
        api("supportComment", "uid", ME, "id", commentId, "type", "2");
        commentRow(activity, 0).findViewById(R.id.bad_icon).performClick();
        waitForToast(app, R.string.support_bad_failed);
        assertEquals(Arrays.asList(R.drawable.icon_good, R.drawable.icon_bad), icons(commentRow(activity, 0)));
    }

    @Test
    public void menuReportsSharesAndShowsThePostOnTheMap() throws Exception {
        String id = newPost("标题", "分享我");
        BoluoDetailActivity activity = openAndWait(id, "分享我");
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.tool_bar);

        // A report ends in the handle_success toast.
        toolbar.getMenu().performIdentifierAction(R.id.action_report, 0);
        waitForToast(app, R.string.handle_success);

        toolbar.getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing starts a chooser; the ACTION_SEND intent is carried in its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("标题", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("分享我", send.getStringExtra(Intent.EXTRA_TEXT));

        toolbar.getMenu().performIdentifierAction(R.id.action_map, 0);
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), map.getComponent().getClassName());
        // The map screen opens in TYPE_MAP mode with the post's position as extras.
        assertEquals(LocationActivity.TYPE_MAP, map.getIntExtra("show_location", -1));
        assertEquals(POST_LAT, map.getStringExtra("show_lat"));
        assertEquals(LNG, map.getStringExtra("show_lng"));

        LocationActivity location = Robolectric.buildActivity(LocationActivity.class, map).setup().get();
        AMap aMap = ((MapView) location.findViewById(R.id.mvMap)).getMap();
        List<Marker> markers = aMap.getMapScreenMarkers();
        // Two markers: the user at LAT/LNG first, then the post at POST_LAT/LNG.
        assertEquals(2, markers.size());
        assertMarker(markers.get(0), app.getString(R.string.map_user_title), LAT, LNG);
        assertMarker(markers.get(1), app.getString(R.string.map_msg_title), POST_LAT, LNG);
        // The camera is centred on the post, not on the user.
        assertEquals(Double.parseDouble(POST_LAT), aMap.getCameraPosition().target.latitude, 1e-9);
        assertEquals(Double.parseDouble(LNG), aMap.getCameraPosition().target.longitude, 1e-9);
    }

    private static void assertMarker(Marker marker, String title, String lat, String lng) {
        assertEquals(title, marker.getTitle());
        LatLng position = marker.getPosition();
        assertEquals(Double.parseDouble(lat), position.latitude, 1e-9);
        assertEquals(Double.parseDouble(lng), position.longitude, 1e-9);
    }

    @Test
    public void offlineThePostComesFromTheTableOfTheListThatOpenedItOrFailsWithAToast() throws Exception {
        // The order matches fragment_item_id 0 to 3, so opening with index item must show the row
        // from tables[item].
        String[] tables = {"boluo_new", "boluo_hot", "recomment", "story"};
        BoluoDbManager db = new BoluoDbManager(app);
        for (String table : tables) {
            Boluo boluo = new Boluo();
            boluo.setId("7");
            // Each content names its table, so the test can tell which table was read.
            boluo.setContent("来自 " + table);
            boluo.setIs_support("0");
            boluo.setLatitude(LAT);
            boluo.setLongitude(LNG);
            db.addBoluo(table, boluo);
        }
        // A null active network makes the screen take the offline path.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int item = 0; item < tables.length; item++) {
            BoluoDetailActivity activity = open("7", item);
            String expected = "来自 " + tables[item];
            waitFor(() -> text(activity, R.id.content).equals(expected));
            // The cached rows sit at the device's own location, so the distance is 0 KM.
            assertEquals("0 KM", text(activity, R.id.distance));
        }
        // e.g. opened from the messages list, whose posts that table may not hold
        open("8", 1);
        // No cached row has id "8", so the screen shows the request_failed toast.
        waitForToast(app, R.string.request_failed);
    }
}
