package com.jalsavio.activities;

import android.support.v4.view.ViewPager;

/**
 * Forwards each newly selected page index to the activity for tracking and refreshes its menu, so
 * that the share action fits the page. The scroll callbacks are required by the interface but do
 * nothing.
 */
class GameDetailsPageChangeListener implements ViewPager.OnPageChangeListener {

    final GameDetailsActivity activity;

    GameDetailsPageChangeListener(GameDetailsActivity activity) {
        this.activity = activity;
    }

    // Unused callbacks
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    // Handling of page changed
    @Override
    public void onPageSelected(int position) {
        activity.trackPage(position);
        activity.supportInvalidateOptionsMenu();
    }
}
