/*
 * Checks that the main screen's pager holds three pages, the first a NewFragment, and that each
 * bottom-bar button selects its page.
 */
package com.app.pineapple.view;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import com.app.pineapple.AppTestBase;
import com.app.pineapple.R;
import com.app.pineapple.view.fragment.HotFragment;
import com.app.pineapple.view.fragment.NewFragment;
import com.app.pineapple.view.fragment.RecommendFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startsWithThreeTabsThatTheBottomBarSwitches() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // getItem is not on the base PagerAdapter, hence the cast to the app's adapter.
        assertEquals(NewFragment.class, ((com.app.pineapple.adapter.TabPagerAdapter) pager.getAdapter()).getItem(0).getClass());

        // The buttons are tapped as hot, find, then new, so each assertion sees a switch away from
        // another page rather than the pager's starting page 0.
        activity.findViewById(R.id.hot_button).performClick();
        assertEquals(1, pager.getCurrentItem());
        activity.findViewById(R.id.find_button).performClick();
        assertEquals(2, pager.getCurrentItem());
        activity.findViewById(R.id.new_button).performClick();
        assertEquals(0, pager.getCurrentItem());
    }
}
