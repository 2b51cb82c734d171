/*
 * Builds the game_summaries view, with one row per game, its course name, its times and its hole
 * totals. The shape depends on schema version. dropView removes the view whatever the version.
 */
package com.jalsavio.database.views;

import android.database.sqlite.SQLiteDatabase;

public class GameSummariesView {

    public static void createView(SQLiteDatabase db, int version) {
        if (version == 2) {
            // In version 2 each game hole has at most one score, so joining scores does not repeat
            // holes. total_score and total_to_par sum only the scored holes, while total_par sums
            // every hole.
            db.execSQL("CREATE VIEW IF NOT EXISTS game_summaries AS "
                    + "SELECT games._id AS _id, games.uuid AS game_uuid, "
                    + "courses.name AS course_name, "
                    + "games.started_at AS game_started_at, games.ended_at AS game_ended_at, "
                    + "COUNT(game_holes._id) AS total_holes, SUM(scores.score) AS total_score, "
                    + "SUM(game_holes.par) AS total_par, "
                    + "SUM(scores.score - game_holes.par) AS total_to_par "
                    + "FROM games "
                    + "INNER JOIN courses ON games.course_uuid = courses.uuid "
                    + "LEFT JOIN game_holes ON games.uuid = game_holes.game_uuid "
                    + "LEFT JOIN scores ON game_holes.uuid = scores.game_hole_uuid GROUP BY games._id;");
        } else if (version == 3) {
            // Version 3 drops the score totals because scores are per player there; those totals
            // come from game_player_summaries. A game with no holes gets total_holes 0 and
            // total_par NULL.
            db.execSQL("CREATE VIEW IF NOT EXISTS game_summaries AS "
                    + "SELECT games._id AS _id, games.uuid AS game_uuid, "
                    + "courses.name AS course_name, "
                    + "games.started_at AS game_started_at, games.ended_at AS game_ended_at, "
                    + "COUNT(game_holes._id) AS total_holes, "
                    + "SUM(game_holes.par) AS total_par "
                    + "FROM games "
                    + "INNER JOIN courses ON games.course_uuid = courses.uuid "
                    + "LEFT JOIN game_holes ON games.uuid = game_holes.game_uuid "
                    + "GROUP BY games._id;");
        }
    }

    public static void dropView(SQLiteDatabase db) {
        db.execSQL("DROP VIEW IF EXISTS game_summaries;");
    }
}
