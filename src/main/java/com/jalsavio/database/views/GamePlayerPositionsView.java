/*
 * Builds the game_player_positions view for schema version 3, which ranks the players in each game
 * using game_player_summaries. A player's position is 1 plus the number of others in the same game
 * who have played more holes, or the same number of holes with a lower total score. Tied players
 * share a position. For example, A with 9 holes and 40, B with 9 holes and 38, and C with 8 holes
 * and 30 rank B 1, A 2, C 3.
 */
package com.jalsavio.database.views;

import android.database.sqlite.SQLiteDatabase;

public class GamePlayerPositionsView {

    public static void createView(SQLiteDatabase db, int version) {
        if (version == 3) {
            db.execSQL("CREATE VIEW IF NOT EXISTS game_player_positions AS "
                    + "SELECT gps1._id AS _id, gps1.game_player_uuid AS game_player_uuid, "
                    + "gps1.game_uuid AS game_uuid, gps1.player_uuid AS player_uuid, "
                    + "gps1.player_name AS player_name, gps1.owner AS owner, "
                    + "gps1.profile_image_filename AS profile_image_filename, "
                    + "gps1.total_score AS total_score, gps1.total_par AS total_par, "
                    + "gps1.total_to_par AS total_to_par, gps1.played_holes AS played_holes, "
                    + "COUNT(gps2._id) + 1 AS position "
                    + "FROM game_player_summaries gps1 "
                    + "LEFT JOIN game_player_summaries gps2 "
                    + "ON gps1.game_uuid = gps2.game_uuid AND gps1._id != gps2._id AND "
                    + "(gps2.played_holes > gps1.played_holes OR "
                    + "(gps1.played_holes = gps2.played_holes AND gps2.total_score < gps1.total_score)) "
                    + "GROUP BY gps1._id;");
        }
    }
}
