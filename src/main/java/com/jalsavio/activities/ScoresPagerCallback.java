package com.jalsavio.activities;

import com.jalsavio.widget.ScoresTabCallback;

class ScoresPagerCallback extends ScoresTabCallback {

    final ScoresActivity activity;


    ScoresPagerCallback(ScoresActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Whether the next page is loaded is decided by the activity.
     */
    @Override
    public boolean onLoadMore(int page, int totalItemsCount) {
        return activity.loadNextPage(page, totalItemsCount);
    }

    @Override
    public int getLoadingViewType() {
        // A disabled activity reports the progress row's type (0); otherwise the data row's (1).
        return activity.disabled ? 0 : 1;
    }

}
