/*
 * Creates the games table in the shape for the given schema version, plus a course index for
 * version 3. Version 1 identifies games by their integer _id alone. Versions 2 and 3 add a unique
 * uuid and a required course_uuid.
 */
package com.jalsavio.database.migrations;

import android.database.sqlite.SQLiteDatabase;

public final class GamesMigration {

    public static void createTable(SQLiteDatabase db, int version) {
        // The version 1 shape has no uuid, and ScoresMigration version 1 references games(_id) to
        // match this.
        if (version == 1) {
            db.execSQL("CREATE TABLE IF NOT EXISTS games ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "description TEXT DEFAULT NULL, "
                    + "started_at INTEGER NOT NULL, "
                    + "ended_at INTEGER DEFAULT NULL, "
                    + "created_at INTEGER NOT NULL, "
                    + "updated_at INTEGER DEFAULT NULL"
                    + ");");
        } else if (version == 2 || version == 3) {
            // CREATE TABLE IF NOT EXISTS leaves an existing version 1 games table unchanged.
            // Calling this with version 2 on such a database therefore adds no uuid or course_uuid
            // columns.
            db.execSQL("CREATE TABLE IF NOT EXISTS games ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "uuid TEXT NOT NULL UNIQUE, "
                    + "course_uuid TEXT NOT NULL, "
                    + "description TEXT DEFAULT NULL, "
                    + "started_at INTEGER NOT NULL, "
                    + "ended_at INTEGER DEFAULT NULL, "
                    + "created_at INTEGER NOT NULL, "
                    + "updated_at INTEGER DEFAULT NULL, "
                    + "FOREIGN KEY (course_uuid) REFERENCES courses(uuid) ON DELETE CASCADE ON UPDATE CASCADE"
                    + ");");
        }
    }

    public static void createIndexes(SQLiteDatabase db, int version) {
        if (version == 3) {
            db.execSQL("CREATE INDEX IF NOT EXISTS games_course_uuid_index ON games(course_uuid);");
        }
    }
}
