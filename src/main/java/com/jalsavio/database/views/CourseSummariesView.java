/*
 * Builds the course_summaries view for schema versions 2 and 3: one row per course, with its hole
 * count and its total par. dropView removes the view whatever the version.
 */
package com.jalsavio.database.views;

import android.database.sqlite.SQLiteDatabase;

public class CourseSummariesView {

    public static void createView(SQLiteDatabase db, int version) {
        if (version == 2 || version == 3) {
            db.execSQL("CREATE VIEW IF NOT EXISTS course_summaries AS "
                    + "SELECT courses._id AS _id, courses.uuid AS course_uuid, "
                    + "courses.name AS course_name, courses.created_at AS course_created_at, "
                    + "COUNT(holes._id) AS total_holes, SUM(holes.par) AS total_par "
                    + "FROM courses "
                    + "LEFT JOIN holes ON courses.uuid = holes.course_uuid "
                    + "GROUP BY courses._id;");
        }
    }

    public static void dropView(SQLiteDatabase db) {
        db.execSQL("DROP VIEW IF EXISTS course_summaries;");
    }
}
