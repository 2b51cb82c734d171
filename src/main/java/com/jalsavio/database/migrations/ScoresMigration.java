/*
 * Creates the scores table in one of three shapes, chosen by schema version, plus three lookup
 * indexes for version 3. Version 1 keys a score by the integer game _id and a hole number, and
 * both score and par there may be NULL. Version 2 keys a score by game and game hole uuids.
 * Version 3 adds the game player, so one hole can hold a score for each player. Every other
 * version creates nothing.
 */
package com.jalsavio.database.migrations;

import android.database.sqlite.SQLiteDatabase;

public class ScoresMigration {

    public static void createTable(SQLiteDatabase db, int version) {
        if (version == 1) {
            db.execSQL("CREATE TABLE IF NOT EXISTS scores ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "game_id INTEGER NOT NULL, "
                    + "hole INTEGER NOT NULL, "
                    + "score INTEGER DEFAULT NULL, "
                    + "par INTEGER DEFAULT NULL, "
                    + "created_at INTEGER NOT NULL, "
                    + "updated_at INTEGER DEFAULT NULL, "
                    + "FOREIGN KEY (game_id) REFERENCES games(_id) ON DELETE CASCADE ON UPDATE CASCADE, "
                    + "UNIQUE (game_id, hole)"
                    + ");");
        } else if (version == 2) {
            db.execSQL("CREATE TABLE IF NOT EXISTS scores ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "uuid TEXT NOT NULL UNIQUE, "
                    + "game_uuid TEXT NOT NULL, "
                    + "game_hole_uuid TEXT NOT NULL, "
                    + "score INTEGER NOT NULL, "
                    + "created_at INTEGER NOT NULL, "
                    + "updated_at INTEGER DEFAULT NULL, "
                    + "FOREIGN KEY (game_uuid) REFERENCES games(uuid) ON DELETE CASCADE ON UPDATE CASCADE, "
                    + "FOREIGN KEY (game_hole_uuid) REFERENCES game_holes(uuid) ON DELETE CASCADE ON UPDATE CASCADE, "
                    + "UNIQUE (game_uuid, game_hole_uuid)"
                    + ");");
        } else if (version == 3) {
            db.execSQL("CREATE TABLE IF NOT EXISTS scores ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "uuid TEXT NOT NULL UNIQUE, "
                    + "game_uuid TEXT NOT NULL, "
                    + "game_player_uuid TEXT NOT NULL, "
                    + "game_hole_uuid TEXT NOT NULL, "
                    + "score INTEGER NOT NULL, "
                    + "created_at INTEGER NOT NULL, "
                    + "updated_at INTEGER DEFAULT NULL, "
                    + "FOREIGN KEY (game_uuid) REFERENCES games(uuid) ON DELETE CASCADE ON UPDATE CASCADE, "
                    + "FOREIGN KEY (game_player_uuid) REFERENCES game_players(uuid) ON DELETE CASCADE ON UPDATE CASCADE, "
                    + "FOREIGN KEY (game_hole_uuid) REFERENCES game_holes(uuid) ON DELETE CASCADE ON UPDATE CASCADE, "
                    + "UNIQUE (game_uuid, game_player_uuid, game_hole_uuid)"
                    + ");");
        }
    }

    public static void createIndexes(SQLiteDatabase db, int version) {
        // One index per foreign key column, so cascades and lookups by game, player or hole avoid
        // full scans.
        if (version == 3) {
            db.execSQL("CREATE INDEX IF NOT EXISTS scores_game_uuid_index ON scores(game_uuid);");
            db.execSQL("CREATE INDEX IF NOT EXISTS scores_game_player_uuid_index ON scores(game_player_uuid);");
            db.execSQL("CREATE INDEX IF NOT EXISTS scores_game_hole_uuid_index ON scores(game_hole_uuid);");
        }
    }
}
