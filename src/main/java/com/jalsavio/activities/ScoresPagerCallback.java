package com.jalsavio.activities;

import com.jalsavio.callbacks.ScoresTabCallback;

class ScoresPagerCallback extends ScoresTabCallback {

    final ScoresActivity activity;


    ScoresPagerCallback(ScoresActivity a) {
        super();
        this.activity = a;
    }

    /**
     * Whether the pager may scroll is decided by the activity.
     */
    @Override
    public boolean canScroll(int dx, int dy) {
        return activity.canScroll(dx, dy);
    }

    @Override
    public int getCount() {
        // A disabled activity reports no pages; otherwise there is exactly one.
        return activity.disabled ? 0 : 1;
    }

}
