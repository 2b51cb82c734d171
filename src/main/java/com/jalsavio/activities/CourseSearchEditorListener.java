/*
 * Treats search, done, Enter and key-less editor actions in the course search field as submitting
 * a search. It moves focus away, trims the text, hides the soft keyboard and calls the activity's
 * search.
 */
package com.jalsavio.activities;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class CourseSearchEditorListener implements TextView.OnEditorActionListener {

    final SelectCourseActivity activity;


    CourseSearchEditorListener(SelectCourseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int action,
                                  KeyEvent keyEvent) {
        boolean handled = false;
        // A null keyEvent matches too, so any editor action delivered without a key event submits.
        // A hardware Enter counts only on key down, which keeps one press from searching twice.
        if (action == EditorInfo.IME_ACTION_SEARCH ||
                action == EditorInfo.IME_ACTION_DONE ||
                keyEvent == null || (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            activity.focusView.requestFocus();

            activity.searchText.setText(activity.searchText.getText().toString().trim());
            InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The window token comes from the search field, so the keyboard opened for that field
            // is the one hidden.
            mgr.hideSoftInputFromWindow(activity.searchText.getWindowToken(), 0);

            activity.search();
            handled = true;
        }
        // True consumes the action. False leaves other keys to their default handling.
        return handled;
    }

}
