package com.jalsavio.database.migrations;

import android.database.sqlite.SQLiteDatabase;

public class HolesMigration {

    /**
     * Creates the holes table for schema versions 2 and 3, plus a course index for version 3. Each
     * row is a course's template hole, holding a hole number and its par. Rows cascade with their
     * course.
     */
    public static void createTable(SQLiteDatabase db, int version) {
        if (version == 2 || version == 3) {
            db.execSQL("CREATE TABLE IF NOT EXISTS holes ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "uuid TEXT NOT NULL UNIQUE, "
                    + "course_uuid TEXT NOT NULL, "
                    + "hole INTEGER NOT NULL, "
                    + "par INTEGER NOT NULL, "
                    + "created_at INTEGER NOT NULL, "
                    + "updated_at INTEGER DEFAULT NULL, "
                    + "FOREIGN KEY (course_uuid) REFERENCES courses(uuid) ON DELETE CASCADE ON UPDATE CASCADE, "
                    + "UNIQUE (course_uuid, hole)"
                    + ");");
        }
    }

    public static void createIndexes(SQLiteDatabase db, int version) {
        if (version == 3) {
            db.execSQL("CREATE INDEX IF NOT EXISTS holes_course_uuid_index ON holes(course_uuid);");
        }
    }
}
