/*
 * Builds the game_player_summaries view for schema version 3: one row per game player, with totals
 * over the game's holes. The LEFT JOINs keep every game hole, so total_par and total_holes cover
 * the whole game. total_score, total_to_par and played_holes cover only the holes this player has
 * scored. For example, 18 holes with par 72, of which 9 holes were played in 40 against a par of
 * 36, give total_par 72, total_score 40, total_to_par 4 and played_holes 9.
 */
package com.jalsavio.database.views;

import android.database.sqlite.SQLiteDatabase;

public class GamePlayerSummariesView {

    public static void createView(SQLiteDatabase db, int version) {
        if (version == 3) {
            db.execSQL("CREATE VIEW IF NOT EXISTS game_player_summaries AS "
                    + "SELECT game_players._id AS _id, game_players.uuid AS game_player_uuid, "
                    + "game_players.game_uuid AS game_uuid, "
                    + "game_players.player_uuid AS player_uuid, "
                    + "players.name AS player_name, "
                    + "players.owner AS owner, "
                    + "players.profile_image_filename AS profile_image_filename, "
                    + "SUM(scores.score) AS total_score, "
                    + "SUM(game_holes.par) AS total_par, "
                    + "SUM(scores.score - game_holes.par) AS total_to_par, "
                    + "COUNT(scores._id) AS played_holes, "
                    + "COUNT(game_holes._id) AS total_holes "
                    + "FROM game_players "
                    + "INNER JOIN players ON game_players.player_uuid = players.uuid "
                    + "INNER JOIN games ON game_players.game_uuid = games.uuid "
                    + "LEFT JOIN game_holes ON game_players.game_uuid = game_holes.game_uuid "
                    + "LEFT JOIN scores ON game_holes.uuid = scores.game_hole_uuid AND game_players.uuid = scores.game_player_uuid "
                    + "GROUP BY game_players._id;");
        }
    }
}
