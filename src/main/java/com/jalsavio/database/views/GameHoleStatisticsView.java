/*
 * Builds the game_hole_statistics view in a shape chosen by schema version. It collects to-par
 * figures for each hole number across every game on a course. Version 2 groups by course and hole
 * only. Version 3 also groups by player and adds the to-par result from that player's last
 * finished game. dropView removes the view whatever the version.
 */
package com.jalsavio.database.views;

import android.database.sqlite.SQLiteDatabase;

public class GameHoleStatisticsView {

    public static void createView(SQLiteDatabase db, int version) {
        if (version == 2) {
            db.execSQL("CREATE VIEW IF NOT EXISTS game_hole_statistics AS "
                    + "SELECT game_holes._id AS _id, game_holes.uuid AS game_hole_uuid, "
                    + "games.uuid AS game_uuid, games.course_uuid AS course_uuid, "
                    + "game_holes.hole AS hole, "
                    + "AVG(scores.score - game_holes.par) AS average_to_par, "
                    + "MIN(scores.score - game_holes.par) AS best_to_par "
                    + "FROM game_holes "
                    + "INNER JOIN games ON game_holes.game_uuid = games.uuid "
                    + "LEFT JOIN scores ON game_holes.uuid = scores.game_hole_uuid "
                    + "GROUP BY games.course_uuid, game_holes.hole;");
        } else if (version == 3) {
            db.execSQL("CREATE VIEW IF NOT EXISTS game_hole_statistics AS "
                    + "SELECT game_holes._id AS _id, game_holes.uuid AS game_hole_uuid, "
                    + "game_players.player_uuid AS player_uuid, "
                    + "games.course_uuid AS course_uuid, "
                    + "game_holes.hole AS hole, "
                    + "AVG(scores.score - game_holes.par) AS average_to_par, "
                    + "MIN(scores.score - game_holes.par) AS best_to_par, "
                    + "(SELECT (s.score - gh.par) FROM games g "
                    + "INNER JOIN game_players gp ON g.uuid = gp.game_uuid AND gp.player_uuid = game_players.player_uuid "
                    + "INNER JOIN game_holes gh ON g.uuid = gh.game_uuid AND gh.hole = game_holes.hole "
                    + "INNER JOIN scores s ON gh.uuid = s.game_hole_uuid AND gp.uuid = s.game_player_uuid "
                    + "WHERE g.course_uuid = games.course_uuid AND g.ended_at IS NOT NULL "
                    + "ORDER BY g.started_at DESC LIMIT 1) AS last_to_par "
                    + "FROM game_holes "
                    + "INNER JOIN games ON game_holes.game_uuid = games.uuid "
                    + "INNER JOIN scores ON game_holes.uuid = scores.game_hole_uuid "
                    + "INNER JOIN game_players ON scores.game_player_uuid = game_players.uuid "
                    + "GROUP BY game_players.player_uuid, games.course_uuid, game_holes.hole;");
        }
    }

    public static void dropView(SQLiteDatabase db) {
        db.execSQL("DROP VIEW IF EXISTS game_hole_statistics;");
    }
}
