/*
 * Builds the game_hole_summaries view: each game hole joined to its score and that score's
 * distance from par. For example, a 6 on a par 4 gives a to_par of 2. dropView removes the view
 * whatever the version.
 */
package com.jalsavio.database.views;

import android.database.sqlite.SQLiteDatabase;

public class GameHoleSummariesView {

    public static void createView(SQLiteDatabase db, int version) {
        // In version 2 each game hole has at most one score, so the view has exactly one row per
        // game hole.
        if (version == 2) {
            db.execSQL("CREATE VIEW IF NOT EXISTS game_hole_summaries AS "
                    + "SELECT game_holes._id AS _id, game_holes.uuid AS game_hole_uuid, "
                    + "game_holes.game_uuid AS game_uuid, "
                    + "game_holes.hole AS hole, "
                    + "game_holes.par AS par, "
                    + "scores.score AS score, "
                    + "(scores.score - game_holes.par) AS to_par "
                    + "FROM game_holes "
                    + "LEFT JOIN scores ON game_holes.uuid = scores.game_hole_uuid;");
        } else if (version == 3) {
            // In version 3 a hole yields one row for each player who has scored it, and _id
            // repeats across those rows. A hole nobody has scored yields a single row with NULL
            // player, score and to_par.
            db.execSQL("CREATE VIEW IF NOT EXISTS game_hole_summaries AS "
                    + "SELECT game_holes._id AS _id, game_holes.uuid AS game_hole_uuid, "
                    + "game_holes.game_uuid AS game_uuid, "
                    + "scores.game_player_uuid AS game_player_uuid, "
                    + "scores.uuid AS score_uuid, "
                    + "game_holes.hole AS hole, "
                    + "game_holes.par AS par, "
                    + "scores.score AS score, "
                    + "(scores.score - game_holes.par) AS to_par "
                    + "FROM game_holes "
                    + "LEFT JOIN scores ON game_holes.uuid = scores.game_hole_uuid;");
        }
    }

    public static void dropView(SQLiteDatabase db) {
        db.execSQL("DROP VIEW IF EXISTS game_hole_summaries;");
    }
}
