/*
 * Watches the game's ViewPager to keep the hole controls and the players page in step with swipes.
 * The hole-change layout is hidden while page 1 is partly scrolled and shown again on page 0 or
 * when page 1 rests. Whenever page 0 comes into view, the players fragment is told the current
 * hole. Each selection is also forwarded to the activity.
 */
package com.jalsavio.activities;

import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.jalsavio.fragments.PlayersFragment;

class GamePageChangeListener implements ViewPager.OnPageChangeListener {

    final GameActivity activity;

    /**
     * True from the first DRAGGING state until the next state change of any kind.
     */
    private boolean dragging;

    /**
     * Set when a drag begins and cleared by the first scroll callback after it, so each drag is
     * judged once.
     */
    private boolean pendingSwipe;

    /**
     * Last selected page, taken from the pager at construction and updated on each selection.
     */
    private int currentPage;


    GamePageChangeListener(GameActivity activity) {
        this.activity = activity;
        this.dragging = false;
        this.pendingSwipe = false;
        this.currentPage = activity.viewPager.getCurrentItem();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only the first DRAGGING state sets both flags. SETTLING, IDLE or a repeated DRAGGING
        // resets dragging.
        if (!dragging && state == ViewPager.SCROLL_STATE_DRAGGING) {
            dragging = true;
            pendingSwipe = true;
        } else {
            dragging = false;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // A positive pixel offset on page 1 means a drag away from page 1 is under way. Page 0, or
        // page 1 at offset 0, shows the controls again.
        if (position == 1 && positionOffsetPixels > 0) {
            activity.changeHoleLayout.setVisibility(View.INVISIBLE);
        } else if (position == 0 || (position == 1 && positionOffsetPixels == 0)) {
            activity.changeHoleLayout.setVisibility(View.VISIBLE);
        }

        if (pendingSwipe) {
            // The direction is guessed from the first offset after the drag begins. For example,
            // 0.3 is logged as left, and 0.7 as right.
            if (0.5f > positionOffset) {
                Log.d("GameActivity", "Going left");
            } else {
                Log.d("GameActivity", "Going right");
                if (currentPage == 1) {
                    Log.d("GameActivity", "Scrolling to PlayersFragment");
                    // Item 0 of the tab adapter is cast to PlayersFragment, so page 0 must hold
                    // that fragment.
                    PlayersFragment fragment = (PlayersFragment) ((FragmentTabAdapter) activity.pagerAdapter).getItem(0);
                    if (fragment != null) {
                        fragment.setCurrentHole(activity.currentHoleNum);
                    } else {
                        Log.e("GameActivity", "Could not get an instance of PlayersFragment");
                    }
                }
            }
            pendingSwipe = false;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 gets the current hole before the activity hears of the change.
        if (position == 0) {
            PlayersFragment fragment = (PlayersFragment) ((FragmentTabAdapter) activity.pagerAdapter).getItem(0);
            if (fragment != null) {
                fragment.setCurrentHole(activity.currentHoleNum);
            } else {
                Log.e("GameActivity", "Could not get an instance of PlayersFragment");
            }
        }
        // currentPage is updated before forwarding, so the next swipe check in onPageScrolled sees
        // this page.
        currentPage = position;
        activity.onPageSelected(position);
    }

}
