/*
 * Shows two tabs, newest and hottest posts, for a location passed in as latitude and longitude
 * strings; each tab is a fragment built from those coordinates, and the tabs are wired through
 * TabPagerAdapter and SlidingTabLayout.
 */
package com.app.pineapple.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.app.common.IntentKeys;
import com.app.pineapple.R;
import com.app.pineapple.adapter.TabPagerAdapter;
import com.app.pineapple.view.fragment.SliverHotFragment;
import com.app.pineapple.view.fragment.SliverNewFragment;
import com.app.slidingtablelayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图上选定位置附近的最新、最热菠萝
 */
public class SliverActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout must contain tool_bar, title, view_pager and tab_layout, since
        // initBackTopBar and initSlidingTable look up those ids.
        setContentView(R.layout.activity_message_manager);

        initBackTopBar(R.string.sliver_view_title);
        initSlidingTable();
    }

    private void initSlidingTable() {
        // The coordinates are passed unchanged to both fragments; a missing extra arrives as null.
        String lat = getIntent().getStringExtra(IntentKeys.SLIVER_LAT);
        String lng = getIntent().getStringExtra(IntentKeys.SLIVER_LNG);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);

        // Titles and fragments are paired by index, so the two lists must stay in the same order:
        // index 0 is newest, index 1 is hottest.
        List<String> tabNames = new ArrayList<>();
        tabNames.add(getString(R.string.bottom_new));
        tabNames.add(getString(R.string.bottom_hot));

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(SliverNewFragment.newInstance(lat, lng));
        fragments.add(SliverHotFragment.newInstance(lat, lng));

        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabNames, fragments);
        viewPager.setAdapter(tabPagerAdapter);

        SlidingTabLayout tabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout);
        // Each tab is inflated from view_sliding_tab, with its title placed in the name TextView.
        tabLayout.setCustomTabView(R.layout.view_sliding_tab, R.id.name);
        // The tab layout is attached after the pager has its adapter, so the tabs can read the
        // titles.
        tabLayout.setViewPager(viewPager);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.default_actionbar));
    }
}
