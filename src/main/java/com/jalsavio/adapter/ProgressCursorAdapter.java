/*
 * Adds a trailing progress row to a cursor adapter. totalCount, which the caller sets, is the
 * number of rows expected in all; while the cursor holds fewer rows, or the total is unknown (-1),
 * getCount reports one extra position. getItemViewType sends each method down one of two paths:
 * type 1 for real cursor rows, handled by the parent class, and type 0 for the progress row, which
 * is disabled, returns a null item with id -1, and is drawn from list_item_progress.
 */
package com.jalsavio.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jalsavio.R;

public class ProgressCursorAdapter extends SimpleCursorAdapter {
    protected Context context;
    /**
     * -1 means the total is unknown, and a progress row is shown.
     */
    protected int totalCount = -1;

    public ProgressCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);

        this.context = context;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public boolean isEnabled(int position) {
        // The progress row cannot be clicked or selected.
        return (getItemViewType(position) == 1);
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the list recycle progress and data views apart; getItemViewType must
        // therefore stay within 0 and 1.
        return 2;
    }

    @Override
    public int getCount() {
        // Example: totalCount 20 with 10 rows gives 11, with 20 rows gives 20, and totalCount -1
        // with 20 rows gives 21.
        return (super.getCount() >= totalCount && totalCount != -1 ? super.getCount() : super.getCount() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position outside mCursor's rows, or any position while mDataValid is false or mCursor
        // is null, is a progress row.
        return (mDataValid && mCursor != null && position < mCursor.getCount() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return (getItemViewType(position) == 1 ? super.getItem(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return (getItemViewType(position) == 1 ? super.getItemId(position) : -1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return (getItemViewType(position) == 1 ? super.getView(position, convertView, parent) : getProgressView(position, convertView, parent));
    }

    public View getProgressView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The cast requires the context given to the constructor to be an Activity; a recycled
            // type-0 view is returned unchanged.
            convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.list_item_progress, parent, false);
        }

        return convertView;
    }
}
