/*
 * Shows a toolbar with a back arrow and a fixed title, above a swipeable pager of three tabs that
 * each hold their own fragment, linked to a sliding tab strip.
 */
package com.app.pineapple.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.app.pineapple.R;
import com.app.pineapple.adapter.TabPagerAdapter;
import com.app.pineapple.view.fragment.UserBoluoFragment;
import com.app.pineapple.view.fragment.UserCommentFragment;
import com.app.pineapple.view.fragment.UserMessageFragment;
import com.app.slidingtablelayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户管理
 */
public class UserManagerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_manager);

        initTopBar();
        initSlidingTable();
    }

    /**
     * 初始化TopBar
     */
    private void initTopBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // The toolbar title is left blank because the visible title is set on the separate
        // R.id.title view.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.drawer_manager);
        toolbar.setBackgroundResource(R.color.default_actionbar);
        toolbar.setNavigationIcon(R.drawable.ic_actionbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow only closes this screen.
                finish();
            }
        });
    }

    private void initSlidingTable() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);

        // Tab names and fragments are added in matching order and passed to TabPagerAdapter
        // together. A new tab needs an entry in both lists at the same position.
        List<String> tabNames = new ArrayList<>();
        tabNames.add(getString(R.string.tab_user_messages));
        tabNames.add(getString(R.string.tab_user_talkings));
        tabNames.add(getString(R.string.tab_user_comments));

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(UserMessageFragment.newInstance());
        fragments.add(UserBoluoFragment.newInstance());
        fragments.add(UserCommentFragment.newInstance());

        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabNames, fragments);
        viewPager.setAdapter(tabPagerAdapter);

        SlidingTabLayout tabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout);
        tabLayout.setCustomTabView(R.layout.view_sliding_tab, R.id.name);
        tabLayout.setViewPager(viewPager);

        // The selected-tab indicator uses the same color resource as the toolbar background.
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.default_actionbar));
    }
}
