package com.app.pineapple.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments; titles are paired with fragments by index.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private List<String> mTitles;
    private List<Fragment> mFragments;

    /**
     * @param titles 页面标题，可为 null（不显示标题）
     */
    public TabPagerAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        super(fm);
        mTitles = titles;
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter keeps each fragment returned here in memory once it has been
        // created.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from fragments alone, so a non-null titles list needs at least as
        // many entries.
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (mTitles == null) {
            return null;
        }
        return mTitles.get(position);
    }
}
