/*
 * Creates the players table for schema version 3 only; no version adds indexes.
 */
package com.jalsavio.database.migrations;

import android.database.sqlite.SQLiteDatabase;

public class PlayersMigration {

    public static void createTable(SQLiteDatabase db, int version) {
        if (version == 3) {
            // Both name and profile_image_filename are UNIQUE. SQLite treats NULLs as distinct, so
            // many players can have no profile image.
            db.execSQL("CREATE TABLE IF NOT EXISTS players ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "uuid TEXT NOT NULL UNIQUE, "
                    + "name TEXT NOT NULL UNIQUE, "
                    + "owner NUMERIC NOT NULL, "
                    + "profile_image_filename TEXT UNIQUE, "
                    + "created_at INTEGER NOT NULL, "
                    + "updated_at INTEGER DEFAULT NULL"
                    + ");");
        }
    }

    public static void createIndexes(SQLiteDatabase db, int version) {
    }
}
