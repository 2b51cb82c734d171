/*
 * Creates the game_holes table for schema versions 2 and 3, plus a lookup index for version 3.
 * Each row stores a game's own copy of one hole number and its par, and rows cascade when their
 * game is deleted or its uuid changes.
 */
package com.jalsavio.database.migrations;

import android.database.sqlite.SQLiteDatabase;

public class GameHolesMigration {

    public static void createTable(SQLiteDatabase db, int version) {
        // UNIQUE (game_uuid, hole) allows each hole number once per game. The cascades take effect
        // only when SQLite foreign key enforcement is on for the connection.
        if (version == 2 || version == 3) {
            db.execSQL("CREATE TABLE IF NOT EXISTS game_holes ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "uuid TEXT NOT NULL UNIQUE, "
                    + "game_uuid TEXT NOT NULL, "
                    + "hole INTEGER NOT NULL, "
                    + "par INTEGER NOT NULL, "
                    + "created_at INTEGER NOT NULL, "
                    + "updated_at INTEGER DEFAULT NULL, "
                    + "FOREIGN KEY (game_uuid) REFERENCES games(uuid) ON DELETE CASCADE ON UPDATE CASCADE, "
                    + "UNIQUE (game_uuid, hole)"
                    + ");");
        }
    }

    public static void createIndexes(SQLiteDatabase db, int version) {
        // A version 2 schema gets no explicit index here, so it relies only on the one SQLite
        // builds for the UNIQUE constraint.
        if (version == 3) {
            db.execSQL("CREATE INDEX IF NOT EXISTS game_holes_game_uuid_hole_index ON game_holes(game_uuid, hole);");
        }
    }
}
