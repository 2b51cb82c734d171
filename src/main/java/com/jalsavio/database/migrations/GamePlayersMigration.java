/*
 * Creates the game_players join table for schema version 3 only; it does nothing for other
 * versions. The table links a game to a player by their uuids. Deleting either the game or the
 * player removes the link, and through the scores foreign key it also removes that player's scores
 * for the game.
 */
package com.jalsavio.database.migrations;

import android.database.sqlite.SQLiteDatabase;

public class GamePlayersMigration {

    public static void createTable(SQLiteDatabase db, int version) {
        // UNIQUE (game_uuid, player_uuid) stops one player from joining the same game twice.
        if (version == 3) {
            db.execSQL("CREATE TABLE IF NOT EXISTS game_players ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "uuid TEXT NOT NULL UNIQUE, "
                    + "game_uuid TEXT NOT NULL, "
                    + "player_uuid TEXT NOT NULL, "
                    + "created_at INTEGER NOT NULL, "
                    + "updated_at INTEGER DEFAULT NULL, "
                    + "FOREIGN KEY (game_uuid) REFERENCES games(uuid) ON DELETE CASCADE ON UPDATE CASCADE, "
                    + "FOREIGN KEY (player_uuid) REFERENCES players(uuid) ON DELETE CASCADE ON UPDATE CASCADE, "
                    + "UNIQUE (game_uuid, player_uuid)"
                    + ");");
        }
    }

    public static void createIndexes(SQLiteDatabase db, int version) {
        // Two single-column indexes rather than one composite index, so lookups by game and
        // lookups by player are each served on their own.
        if (version == 3) {
            db.execSQL("CREATE INDEX IF NOT EXISTS game_players_game_uuid_index ON game_players(game_uuid);");
            db.execSQL("CREATE INDEX IF NOT EXISTS game_players_player_uuid_index ON game_players(player_uuid);");
        }
    }
}
