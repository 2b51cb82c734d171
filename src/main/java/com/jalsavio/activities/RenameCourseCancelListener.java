/*
 * Handles the Cancel button of the rename-course dialog. It only records the click in analytics
 * and the debug log, and the course name is left as it was.
 */
package com.jalsavio.activities;

import android.content.DialogInterface;
import android.util.Log;

import com.jalsavio.utils.Analytics;

class RenameCourseCancelListener implements DialogInterface.OnClickListener {

    final SelectCourseActivity.RenameCourseDialogFragmentAPI11 dialog;


    RenameCourseCancelListener(SelectCourseActivity.RenameCourseDialogFragmentAPI11 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Analytics.sendEvent("Rename Course Dialog", "Click", "Cancel", 0L);
        Log.d("SelectCourseActivity", "Cancel clicked");
    }

}
