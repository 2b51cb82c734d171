package com.jalsavio.activities;

import android.support.v4.app.Fragment;

import java.util.List;

/**
 * Serves pages from a fixed fragment list. a returns the fragment at a position and b the count.
 */
public class FragmentTabAdapter extends android.support.v4.app.al {
    private List<Fragment> fragments;
    private String[] titles;

    public FragmentTabAdapter(final android.support.v4.app.aa fragmentManager, final List<Fragment> fragments, final String[] titles) {
        super(fragmentManager);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment a(final int position) {
        return this.fragments.get(position);
    }

    @Override
    public int b() {
        return this.fragments.size();
    }

    @Override
    public CharSequence c(final int position) {
        // The titles array may be shorter than the fragment list; pages without a title get an
        // empty string.
        if (position < this.titles.length) {
            return this.titles[position];
        }
        return "";
    }
}
