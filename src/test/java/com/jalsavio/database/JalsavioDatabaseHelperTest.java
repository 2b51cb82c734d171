/*
 * Checks that JalsavioDatabaseHelper builds the version 3 schema on a fresh install and upgrades
 * older files. The upgrade tests create a version 1 or 2 database directly at jalsavio.db with the
 * migration and view classes for that version, fill it with SQL, set its version and close it; the
 * provider reads that follow see the upgraded data. Results are compared as joined row strings, so
 * one assertion covers whole rows of games, courses, players and scores.
 */
package com.jalsavio.database;

import static com.jalsavio.provider.TestRound.ownerUuid;
import static com.jalsavio.provider.TestRound.rows;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.jalsavio.constants.ScoreResources;
import com.jalsavio.database.migrations.CoursesMigration;
import com.jalsavio.database.migrations.GameHolesMigration;
import com.jalsavio.database.migrations.GamesMigration;
import com.jalsavio.database.migrations.HolesMigration;
import com.jalsavio.database.migrations.ScoresMigration;
import com.jalsavio.database.views.CourseSummariesView;
import com.jalsavio.database.views.GameHoleStatisticsView;
import com.jalsavio.database.views.GameHoleSummariesView;
import com.jalsavio.database.views.GameSummariesView;
import com.jalsavio.provider.CourseSummaries;
import com.jalsavio.provider.GamePlayers;
import com.jalsavio.provider.GamesOwnerSummaries;
import com.jalsavio.provider.Players;
import com.jalsavio.provider.Scores;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JalsavioDatabaseHelperTest {

    /**
     * Past-game columns, joined in order as started|course|holes|par|score|played.
     */
    private static final String[] PAST_GAME = {"game_started_at", "course_name", "total_holes", "total_par",
            "total_score", "played_holes"};

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void freshInstallCreatesTheSchemaAndTheOwner() {
        // The owner row has an empty name and owner flag 1.
        assertEquals(singletonList("|1"), rows(Players.contentUri, new String[]{"name", "owner"}, null));
        SQLiteDatabase db = new JalsavioDatabaseHelper(app).getReadableDatabase();
        // getVersion reads SQLite's user_version, which the helper sets to 3.
        assertEquals(3, db.getVersion());
        // names drops SQLite internals and android_metadata, so only app tables and views are
        // compared, in name order.
        assertEquals(asList("courses", "game_holes", "game_players", "games", "holes", "players", "scores"),
                names(db, "table"));
        assertEquals(asList("course_summaries", "game_hole_statistics", "game_hole_summaries", "game_player_positions",
                "game_player_summaries", "game_summaries", "player_summaries"), names(db, "view"));
        db.close();
    }

    @Test
    public void version1DatabaseIsUpgradedKeepingGamesAndScores() {
        // Version 1 had no courses: games carried a free-text description, and scores carried
        // game_id, hole and par.
        SQLiteDatabase old = oldDatabase();
        GamesMigration.createTable(old, 1);
        ScoresMigration.createTable(old, 1);
        // Two "Park" rounds (the later ended one gives the course its holes), and NULL, empty and
        // blank descriptions, which become one course named "". Missing holes and pars are filled
        // in with par 3; a hole without a score keeps only its par.
        old.execSQL("INSERT INTO games (_id, description, started_at, ended_at, created_at) VALUES "
                + "(1, 'Park', 100, 110, 100), (2, 'Park', 200, 210, 200), (3, NULL, 300, 310, 150), "
                + "(4, '', 400, NULL, 400), (5, '  ', 500, 510, 500)");
        old.execSQL("INSERT INTO scores (game_id, hole, score, par, created_at) VALUES "
                + "(1, 1, 5, 4, 100), (2, 1, 4, 5, 200), (2, 3, 6, NULL, 200), (3, 2, 4, 4, 300), (5, 1, NULL, 3, 500)");
        old.setVersion(1);
        old.close();

        // Newest first. Game 3: holes 1 and 2, hole 1 filled with par 3, par 3+4=7, score 4, one
        // played. Game 2: par 5 plus 3 for NULL hole 3 plus 3 for missing hole 2 = 11, score
        // 4+6=10, two played. Game 5's only hole has par 3 but no score, so 0 played; game 4 had
        // no scores and gets no holes.
        assertEquals(asList("500||1|3|null|0", "400||0|null|null|0", "300||2|7|4|1", "200|Park|3|11|10|2",
                "100|Park|1|4|5|1"), rows(GamesOwnerSummaries.contentUri, PAST_GAME, null));
        // The "" course takes game 5, its latest ended game: 1 hole, par 3; Park takes game 2: 3
        // holes, par 11.
        assertEquals(asList("|1|3", "Park|3|11"),
                rows(CourseSummaries.contentUri, new String[]{"course_name", "total_holes", "total_par"}, null));
        // The upgrade still leaves a single owner row.
        assertEquals(singletonList("|1"), rows(Players.contentUri, new String[]{"name", "owner"}, null));
    }

    @Test
    public void version2DatabaseIsUpgradedKeepingGamesScoresAndProfileImage() throws Exception {
        // Builds the version 2 schema with each class's version 2 definition.
        SQLiteDatabase old = oldDatabase();
        CoursesMigration.createTable(old, 2);
        HolesMigration.createTable(old, 2);
        GamesMigration.createTable(old, 2);
        GameHolesMigration.createTable(old, 2);
        ScoresMigration.createTable(old, 2);
        GameSummariesView.createView(old, 2);
        GameHoleSummariesView.createView(old, 2);
        CourseSummariesView.createView(old, 2);
        GameHoleStatisticsView.createView(old, 2);
        old.execSQL("INSERT INTO courses (uuid, name, created_at) VALUES ('c', 'Park', 50)");
        old.execSQL("INSERT INTO games (uuid, course_uuid, started_at, ended_at, created_at) VALUES ('g', 'c', 100, 200, 100)");
        old.execSQL("INSERT INTO game_holes (uuid, game_uuid, hole, par, created_at) VALUES "
                + "('h1', 'g', 1, 3, 100), ('h2', 'g', 2, 4, 100)");
        old.execSQL("INSERT INTO scores (uuid, game_uuid, game_hole_uuid, score, created_at) VALUES ('s1', 'g', 'h1', 4, 110)");
        // The version 2 past-games list read its totals from this view.
        assertEquals("7|4|1", DatabaseUtils.stringForQuery(old,
                "SELECT total_par || '|' || total_score || '|' || total_to_par FROM game_summaries", null));
        old.setVersion(2);
        old.close();
        // A version 2 profile image lay directly in the files dir; after the upgrade it must sit
        // under profileImagesPath with its filename on the owner row, and the old file must be
        // gone.
        File image = new File(app.getFilesDir(), "profile_image.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{1, 2, 3});
        }

        // Totals survive: par 3+4=7, one score of 4, one hole played.
        assertEquals(singletonList("100|Park|2|7|4|1"), rows(GamesOwnerSummaries.contentUri, PAST_GAME, null));
        // The score keeps its uuid and now belongs to the owner's game player.
        String gamePlayer = rows(GamePlayers.contentUri, new String[]{"uuid"}, "player_uuid = ?", ownerUuid()).get(0);
        assertEquals(singletonList("s1|" + gamePlayer), rows(Scores.contentUri, new String[]{"uuid", "game_player_uuid"}, null));
        String filename = rows(Players.contentUri, new String[]{"profile_image_filename"}, null).get(0);
        assertTrue(new File(app.getFilesDir(), ScoreResources.profileImagesPath + filename).isFile());
        assertFalse(image.exists());
    }

    /**
     * mkdirs because the databases folder may not exist yet in a fresh Robolectric app.
     */
    private SQLiteDatabase oldDatabase() {
        File path = app.getDatabasePath("jalsavio.db");
        path.getParentFile().mkdirs();
        return SQLiteDatabase.openOrCreateDatabase(path, null);
    }

    /**
     * Lists app tables or views by type, sorted by name.
     */
    private static List<String> names(SQLiteDatabase db, String type) {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE 'sqlite%' "
                + "AND name != 'android_metadata' ORDER BY name", new String[]{type})) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }
}
