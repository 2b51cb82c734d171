/*
 * Fills the course list rows from a cursor. The course name view shows the name, or the untitled
 * label when the name is missing, and it is tagged with the course uuid that
 * CourseItemClickListener later reads to start a game. The hole count and par views get formatted
 * text. Any other column is left to the adapter's default binding.
 */
package com.jalsavio.activities;

import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalsavio.R;

class CourseCursorBinder implements SimpleCursorAdapter.ViewBinder {

    final SelectCourseActivity activity;


    CourseCursorBinder(SelectCourseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        boolean isBound = false;

        // Only the name view carries the uuid tag, so a click handler must look the tag up on the
        // course name view.
        if (columnIndex == cursor.getColumnIndex("course_name")) {
            String courseName = null;

            if (!cursor.isNull(columnIndex)) {
                courseName = cursor.getString(columnIndex);
            }

            // Null and empty names both fall back to the untitled label, so a row is never blank.
            if (TextUtils.isEmpty(courseName)) {
                courseName = activity.getString(R.string.courses_untitled);
            }

            ((TextView)view).setText(courseName);
            if (!TextUtils.isEmpty(courseName)) view.setTag(R.id.tag_course_name, courseName);

            // Set tag to the course uuid for when the list item is clicked
            String courseUuid = null;
            if (!cursor.isNull(cursor.getColumnIndex("course_uuid"))) {
                courseUuid = cursor.getString(cursor.getColumnIndex("course_uuid"));
            }
            // With no uuid, no tag is set, and a click then passes a null uuid to the game screen.
            if (!TextUtils.isEmpty(courseUuid)) {
                view.setTag(R.id.tag_course_uuid, courseUuid);
            }

            isBound = true;
        } else if (columnIndex == cursor.getColumnIndex("total_holes")) {
            // A null count is shown as 0. The plural form follows the count: 1 selects the
            // singular text, and 18 selects the plural one.
            int totalHoles = 0;
            if (!cursor.isNull(columnIndex)) totalHoles = cursor.getInt(columnIndex);

            ((TextView)view).setText(activity.getResources().getQuantityString(R.plurals.courses_holes, totalHoles, totalHoles));

            isBound = true;
        } else if (columnIndex == cursor.getColumnIndex("total_par")) {
            // Par is read as a string and appended after the par label and a space. A null par
            // shows as "0".
            String totalPar = "0";
            if (!cursor.isNull(columnIndex)) totalPar = cursor.getString(columnIndex);

            ((TextView)view).setText(activity.getString(R.string.score_par) + " " + totalPar);

            isBound = true;
        }

        // Returning false makes SimpleCursorAdapter bind that column itself.
        return isBound;
    }

}
