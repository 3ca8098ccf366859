/*
 * Robolectric tests of LoadMoreListView paging and of the tab strip over UserManagerActivity's
 * pager. startUserManager stores a new user as USER_UID and gives that user one post with a chosen
 * number of comments from another user; then it starts the activity. Scrolling and paging are
 * driven by hand: the main looper is advanced, then idle scroll states and pager scroll steps are
 * reported directly.
 */
package com.app.pineapple.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.app.common.util.SPUtils;
import com.app.pineapple.AppTestBase;
import com.app.pineapple.R;
import com.app.pineapple.adapter.TabPagerAdapter;
import com.app.pineapple.view.UserManagerActivity;
import com.app.pineapple.view.fragment.UserMessageFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class WidgetRulesTest extends AppTestBase {

    /** Another user leaves the given number of comments on this user's post. */
    private UserManagerActivity startUserManager(int comments) throws Exception {
        String me = otherUser("device-me");
        // Stored before the activity starts, so the screen treats this user as the current one.
        SPUtils.putString(app, "USER_UID", me);
        String postId = post(me, "我的菠萝", LAT, LNG, false);
        String bob = otherUser("device-bob");
        for (int i = 1; i <= comments; i++) {
            api("addComment", "id", postId, "uid", bob, "content", "评论" + i);
        }
        return Robolectric.buildActivity(UserManagerActivity.class).setup().get();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Scrolls to the row and lets the scroll come to rest. */
    private static void scrollTo(LoadMoreListView list, int position) {
        list.setSelection(position);
        idleFor(20); // lays the list out
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void theListAsksForOnePagePerReachOfTheEndAndAgainOnlyAfterLoadFinish() throws Exception {
        // At 10 per page, 25 comments load as 10, 10 and 5 rows.
        UserManagerActivity activity = startUserManager(25); // 3 pages of messages
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        UserMessageFragment host = (UserMessageFragment) ((TabPagerAdapter) pager.getAdapter()).getItem(0);
        LoadMoreListView list = (LoadMoreListView) host.getView().findViewById(R.id.list_view);
        // A one-element array, so that the lambda can count the loads.
        int[] loads = {0};
        // Counts each request and still loads through host.load(), so paging goes on as usual.
        list.setLoadingListener(() -> {
            loads[0]++;
            host.load();
        });
        waitFor(() -> rows(list).size() == 10);

        scrollTo(list, 0);
        assertTrue(list.getLastVisiblePosition() < 9);
        assertEquals("a rest short of the end loads nothing", 0, loads[0]);

        // scrollTo reports idle once already, and the second report comes while page 2 is still on
        // its way, so the count must stay at 1.
        scrollTo(list, 9);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("one load while the page is on its way", 1, loads[0]);
        waitFor(() -> rows(list).size() == 20);
        // Newest first, page 1 holds comments 25 to 16 and page 2 holds 15 to 6, so index 19 is
        // the comment numbered 6.
        assertEquals("评论6", rows(list).get(19));

        scrollTo(list, 19);
        assertEquals(2, loads[0]);
        waitFor(() -> rows(list).size() == 25);
        // Page 3 holds comments 5 to 1, ending at index 24.
        assertEquals("评论1", rows(list).get(24));
    }

    @Test
    public void theTabsSwitchPagesOnTapAndFollowSwipes() throws Exception {
        UserManagerActivity activity = startUserManager(0);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        // The tab views are the children of the tab layout's first child.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tab_layout)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertSelected(tabs, 0);

        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertSelected(tabs, 2);
        // The tap's page animation is finished before the drag starts.
        settle(pager);

        // a swipe to the right over 70% of a page goes back to the middle page
        pager.beginFakeDrag();
        // Seven drags of a tenth of the width move 70% of a page; on a 480-pixel pager that is 48
        // pixels each, 336 in all. Advancing 16 ms between them spaces the steps like frames.
        for (int i = 0; i < 7; i++) {
            idleFor(16);
            pager.fakeDragBy(pager.getWidth() / 10f);
        }
        pager.endFakeDrag();
        settle(pager);
        assertEquals(1, pager.getCurrentItem());
        assertSelected(tabs, 1);
    }

    /** Runs the pager's scroll animation to its end (a device does this while drawing). */
    private static void settle(ViewPager pager) {
        // The clock is moved well past the animation, so the computeScroll calls find the scroller
        // finished.
        idleFor(1000);
        pager.computeScroll();
        pager.computeScroll();
    }

    private static void assertSelected(ViewGroup tabs, int position) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Exactly the given tab must be selected, and the message names the tab that fails.
            assertEquals("tab " + i, i == position, tabs.getChildAt(i).isSelected());
        }
    }
}
