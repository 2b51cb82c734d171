/*
 * Serves a fixed list of fragments as ViewPager pages, one page per list entry, with titles taken
 * by position from a separate array.
 */
package com.jalsavio.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class HolesTabsPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private String[] titles;

    public HolesTabsPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // There may be fewer titles than fragments: a page past the array's end, for example
        // position 3 with three titles, gets an empty title.
        return position < titles.length ? titles[position] : "";
    }
}
