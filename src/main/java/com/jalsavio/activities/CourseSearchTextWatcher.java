/*
 * Turns each edit of the course search text into a new filter on the activity and reloads the
 * course list.
 */
package com.jalsavio.activities;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class CourseSearchTextWatcher implements TextWatcher {

    final SelectCourseActivity activity;


    CourseSearchTextWatcher(SelectCourseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Trimmed text becomes the filter, so " oak " gives "oak". Blank or spaces-only text gives
        // null, which means no filter.
        activity.searchFilter = !TextUtils.isEmpty(String.valueOf(s).trim()) ? String.valueOf(s).trim() : null;
        // Restarting loader 0, with the activity as callbacks, reruns the course query using the
        // new searchFilter.
        activity.getSupportLoaderManager().restartLoader(0, null, activity);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

}
