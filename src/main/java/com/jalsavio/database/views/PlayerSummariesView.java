/*
 * Builds the player_summaries view for schema version 3: one row per player, with a count of their
 * finished games.
 */
package com.jalsavio.database.views;

import android.database.sqlite.SQLiteDatabase;

public class PlayerSummariesView {

    public static void createView(SQLiteDatabase db, int version) {
        if (version == 3) {
            db.execSQL("CREATE VIEW IF NOT EXISTS player_summaries AS "
                    + "SELECT players._id AS _id, players.uuid AS player_uuid, "
                    + "players.name AS player_name, players.owner AS owner, "
                    + "players.profile_image_filename AS profile_image_filename, "
                    + "COUNT(games._id) AS played_games "
                    + "FROM players "
                    + "LEFT JOIN game_players ON players.uuid = game_players.player_uuid "
                    + "LEFT JOIN games ON game_players.game_uuid = games.uuid AND games.ended_at IS NOT NULL "
                    + "GROUP BY players._id;");
        }
    }
}
