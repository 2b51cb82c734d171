/*
 * Creates the courses table for schema versions 2 and 3; for any other version it does nothing.
 * Courses have no extra indexes in any version.
 */
package com.jalsavio.database.migrations;

import android.database.sqlite.SQLiteDatabase;

public class CoursesMigration {

    public static void createTable(SQLiteDatabase db, int version) {
        // Both uuid and name are UNIQUE, so a second course with an existing name fails to insert.
        if (version == 2 || version == 3) {
            db.execSQL("CREATE TABLE IF NOT EXISTS courses ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "uuid TEXT NOT NULL UNIQUE, "
                    + "name TEXT NOT NULL UNIQUE, "
                    + "created_at INTEGER NOT NULL, "
                    + "updated_at INTEGER DEFAULT NULL"
                    + ");");
        }
    }

    public static void createIndexes(SQLiteDatabase db, int version) {
    }
}
