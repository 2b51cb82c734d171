/*
 * Runs when the keyboard is closed with Back while the course search field has focus. It moves
 * focus to the activity's focusView and writes the search text back without leading or trailing
 * spaces.
 */
package com.jalsavio.activities;

import com.jalsavio.views.ImeBackListener;

class CourseSearchClearListener implements ImeBackListener {

    final SelectCourseActivity activity;


    CourseSearchClearListener(SelectCourseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onImeBack() {
        activity.focusView.requestFocus();
        activity.searchText.setText(activity.searchText.getText().toString().trim());
    }

}
