package com.jalsavio.widget;

import android.widget.AbsListView;
import android.widget.Adapter;

/*
 * Scroll listener that asks for more items once the end of the list comes near.
 *
 * A page counts as loaded once the item count has grown and the last item
 *   is no longer a loading view. When the item count drops, the previous
 *   page is restored.
 */

public abstract class ScoresTabCallback implements AbsListView.OnScrollListener {
// The minimum amount of items before the end of the last loaded item
// to begin loading the next set of items.
private int visibleThreshold = 5;
// The number of pages loaded so far
private int currentPage = 0;
// The total item count after the last load
private int previousTotalItemCount = 0;
// True if still waiting for the first set of items to load
// or if the last onScroll is still loading
private boolean loading = true;
// The page restored when the item count drops
private int previousPage = 0;

@Override
public void onScrollStateChanged(AbsListView view, int scrollState) {
}

/**
 * Runs on every scroll. The next page is asked for once the visible items plus visibleThreshold
 * reach the total, e.g. first 8, visible 7, total 20 gives 8+7+5=20.
 */
@Override
public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // previousPage is never changed in this class, so a shrinking list always resets currentPage
    // to 0.
    if (totalItemCount < previousTotalItemCount) {
        // The list shrank, so go back to the previous page
        this.currentPage = previousPage;
        // Lowering the baseline lets later growth, even back to the old size, count as a new page.
        previousTotalItemCount = totalItemCount;
        // An empty list waits for its first items again
        if (totalItemCount == 0) {
            this.loading = true;
        }
    }

    // Check whether the last item is a loading view
    int loadingViewType = getLoadingViewType();
    Adapter adapter = view.getAdapter();
    boolean loadingItemPresent = false;
    // Only the last item's view type is checked; a loading row anywhere else is ignored.
    if (adapter.getItemViewType(adapter.getCount() - 1) == loadingViewType) {
        loadingItemPresent = true;
    }
    // New items arrived and no loading view is left, so the page is done
    if (loading && totalItemCount > previousTotalItemCount && !loadingItemPresent) {
        loading = false;
        previousTotalItemCount = totalItemCount;
        currentPage++;
    }

    // Only load more if not currently loading.
    if (!loading && (firstVisibleItem + visibleItemCount + visibleThreshold) >= totalItemCount) {
        // End has been reached
        loading = onLoadMore(currentPage, totalItemCount);
    }
}

/**
 * Returns the item view type used by loading views
 */
abstract public int getLoadingViewType();

/**
 * Loads more data for the given page; returns true while the new items are still loading
 */
abstract public boolean onLoadMore(int page, int totalItemsCount);
}
