/*
 * Pairs a fixed list of fragments with tab titles for a ViewPager; ChangeToNextPlayerTask casts
 * GameActivity's pager adapter to this type to fetch page 1.
 */
package com.jalsavio.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Serves pages from a fixed fragment list. getItem returns the fragment at a position and getCount
 * the count.
 */
public class FragmentTabAdapter extends FragmentPagerAdapter {
    /**
     * Both the list and the array are kept as passed, not copied.
     */
    private List<Fragment> fragments;
    private String[] titles;

    public FragmentTabAdapter(final FragmentManager fragmentManager, final List<Fragment> fragments, final String[] titles) {
        super(fragmentManager);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(final int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        // There may be fewer titles than fragments: with three fragments and two titles, page 2
        // gets an empty title instead of an exception.
        if (position < this.titles.length) {
            return this.titles[position];
        }
        return "";
    }
}
