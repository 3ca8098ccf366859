/*
 * Drives the nearby-posts flow through three screens in turn. Posts and one support are seeded
 * through the stub server. The drawer's location entry opens the picker, moving its map and
 * confirming opens the nearby screen, and that screen's tabs are then checked. Each screen is
 * built from the intent the previous one started, and the previous screen is paused and stopped
 * first.
 */
package com.app.pineapple.view;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.app.pineapple.AppTestBase;
import com.app.pineapple.R;
import com.app.pineapple.adapter.TabPagerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LocationTest extends AppTestBase {

    @Test
    public void aPickedPlaceOpensItsNewestAndHottestPostsNearby() throws Exception {
        String alice = otherUser("device-alice");
        String bob = otherUser("device-bob");
        post(alice, "北京的菠萝", LAT, LNG, false);
        // The only post that gets a support, so it leads the hottest tab even though it is the
        // older of the two nearby posts.
        String old = post(alice, "外滩旁的旧菠萝", "31.2304", "121.4737", false);
        // Same latitude as the picked point but 0.0733 degrees further east, about 0.0733 × 111.3
        // km × cos 31.23° ≈ 7 km away, and it is absent from both nearby lists.
        post(bob, "七公里外的菠萝", "31.2304", "121.5470", false);
        // About 1.1 km north and 0.6 km east of the picked point, roughly 1.2 km away; posted
        // last, so it leads the newest tab.
        post(bob, "一公里外的新菠萝", "31.2400", "121.4800", false);
        api("support", "uid", bob, "id", old, "type", "1");

        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = mainController.get();
        // The main lists answer with the same events as the nearby lists: let them arrive first.
        waitFor(() -> rows(list(main, 0)).size() == 1 && rows(list(main, 1)).size() == 1);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        main.findViewById(R.id.location).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        // The drawer entry opens the picker in the mode that leads on to the nearby-posts screen.
        assertEquals(LocationActivity.TYPE_SLIVER, pick.getIntExtra("show_location", -1));
        mainController.pause().stop();

        ActivityController<LocationActivity> pickController = Robolectric.buildActivity(LocationActivity.class, pick).setup();
        LocationActivity picker = pickController.get();
        AMap map = ((MapView) picker.findViewById(R.id.mvMap)).getMap();
        assertEquals(39.9042, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(116.4074, map.getCameraPosition().target.longitude, 1e-9);
        // The confirm button hands on the camera target as strings, so moving the camera is how a
        // place is picked here.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.2304, 121.4737), 15));
        picker.findViewById(R.id.llLocationUpload).performClick();
        Intent nearby = shadowOf(picker).getNextStartedActivity();
        assertEquals(SliverActivity.class.getName(), nearby.getComponent().getClassName());
        assertEquals("31.2304", nearby.getStringExtra("sliver_lat"));
        assertEquals("121.4737", nearby.getStringExtra("sliver_lng"));
        pickController.pause().stop();

        SliverActivity sliver = Robolectric.buildActivity(SliverActivity.class, nearby).setup().get();
        // The tab layout's first child holds one view per tab; the casts rely on each tab view
        // being a TextView.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) sliver.findViewById(R.id.tab_layout)).getChildAt(0);
        assertEquals("最新", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("最热", ((TextView) tabs.getChildAt(1)).getText().toString());
        final ListView newest = list(sliver, 0);
        final ListView hottest = list(sliver, 1);
        waitFor(() -> !rows(newest).isEmpty() && !rows(hottest).isEmpty());
        assertEquals(asList("一公里外的新菠萝", "外滩旁的旧菠萝"), rows(newest));
        assertEquals(asList("外滩旁的旧菠萝", "一公里外的新菠萝"), rows(hottest));
    }

    /**
     * The fragment's view must already exist, or getView() returns null and this throws.
     */
    private static ListView list(FragmentActivity activity, int index) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        return (ListView) ((TabPagerAdapter) pager.getAdapter()).getItem(index).getView()
                .findViewById(R.id.list_view);
    }
}
