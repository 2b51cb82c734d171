/*
 * Tests the content provider through the application's ContentResolver. Most tests start from
 * TestRound.seed and compare rows rendered as "|"-joined strings. They cover defaults and stamps
 * on base-table writes, update scoping, and delete cascades. They also check that bad inserts are
 * refused, that bulk inserts and batches are atomic, and that the derived read-only URIs compute
 * totals, to-par values, positions and running sums. The remaining tests cover paging by query
 * parameters, "/#" row selection, and the different exceptions for unknown URIs and for writes to
 * derived URIs.
 */
package com.jalsavio.provider;

import static com.jalsavio.provider.TestRound.count;
import static com.jalsavio.provider.TestRound.insert;
import static com.jalsavio.provider.TestRound.ownerUuid;
import static com.jalsavio.provider.TestRound.resolver;
import static com.jalsavio.provider.TestRound.rows;
import static com.jalsavio.provider.TestRound.seed;
import static com.jalsavio.provider.TestRound.values;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.SQLException;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class JalsavioProviderTest {

    /**
     * The projection used to read holes as "hole|par" strings, such as "1|3".
     */
    private static final String[] HOLE_PAR = {"hole", "par"};

    @Test
    public void baseTableWritesFillDefaultsUpdateAndCascade() {
        seed();
        // Only name is given, so the provider supplies uuid and created_at. 36 is the length of a
        // canonical UUID string, and an unset updated_at comes back as the text "null".
        Uri course = insert(Courses.contentUri, "name", "Links");
        String[] row = rows(course, new String[]{"uuid", "created_at", "updated_at"}, null).get(0).split("\\|");
        assertEquals(36, row[0].length());
        assertNotEquals("null", row[1]);
        assertEquals("null", row[2]);

        // A row URI ANDs the caller's selection, and the update stamps updated_at.
        assertEquals(0, resolver().update(course, values("name", "Dunes"), "name = ?", new String[]{"Park"}));
        assertEquals(1, resolver().update(course, values("name", "Dunes"), "name = ?", new String[]{"Links"}));
        // After the update, the row is found under its new name with updated_at set.
        assertNotEquals("null", rows(course, new String[]{"updated_at"}, "name = ?", "Dunes").get(0));

        // Deleting a game removes its players, holes and scores through the foreign keys.
        String game1 = rows(Games.contentUri, new String[]{"_id"}, "uuid = ?", "g1").get(0);
        // Deletes by the game's _id row URI.
        assertEquals(1, resolver().delete(Uri.withAppendedPath(Games.contentUri, game1), null, null));
        assertEquals(0, count(GamePlayers.contentUri, "game_uuid = ?", "g1"));
        assertEquals(0, count(GameHoles.contentUri, "game_uuid = ?", "g1"));
        // All three seeded scores belong to g1, so none are left.
        assertEquals(0, count(Scores.contentUri, null));
        // g2 keeps its one player and its one hole.
        assertEquals(1, count(GamePlayers.contentUri, "game_uuid = ?", "g2"));
        assertEquals(1, count(GameHoles.contentUri, "game_uuid = ?", "g2"));
    }

    @Test
    public void insertRefusesRowsItCannotStore() {
        seed();
        // Each table without one of its required columns.
        Object[][] incomplete = {
                {Games.contentUri, values("started_at", 1)},
                {Scores.contentUri, values("game_uuid", "g1", "game_player_uuid", "gp-ann", "game_hole_uuid", "g1h2")},
                {Courses.contentUri, values("uuid", "c")},
                {Holes.contentUri, values("course_uuid", "park", "par", 3)},
                {GameHoles.contentUri, values("game_uuid", "g2", "hole", 2)},
                {Players.contentUri, values("owner", 0)},
                {GamePlayers.contentUri, values("game_uuid", "g2")},
        };
        // Each incomplete row must throw SQLException; the URI text is the assertion message, so a
        // failure names the table.
        for (Object[] entry : incomplete) {
            assertThrows(entry[0].toString(), SQLException.class,
                    () -> resolver().insert((Uri) entry[0], (ContentValues) entry[1]));
        }
        // A row SQLite rejects (courses.name is UNIQUE), a derived URI and a row URI.
        assertThrows(SQLException.class, () -> insert(Courses.contentUri, "name", "Park"));
        // GameSummaries is a derived URI, so an insert is unsupported rather than an invalid
        // argument.
        assertThrows(UnsupportedOperationException.class, () -> insert(GameSummaries.contentUri, "game_uuid", "g3"));
        // An insert goes to a table URI; a row URI with an id is refused.
        assertThrows(IllegalArgumentException.class,
                () -> insert(Uri.withAppendedPath(Courses.contentUri, "1"), "name", "Links"));
        // None of the refused inserts left a row: there is still one course and three scores, as
        // seeded.
        assertEquals(1, count(Courses.contentUri, null));
        assertEquals(3, count(Scores.contentUri, null));
    }

    @Test
    public void bulkInsertAndApplyBatchAreAllOrNothing() throws Exception {
        seed();
        // Two new holes for g2; bulkInsert returns the number of rows written.
        assertEquals(2, resolver().bulkInsert(GameHoles.contentUri, new ContentValues[]{
                values("game_uuid", "g2", "hole", 2, "par", 4), values("game_uuid", "g2", "hole", 3, "par", 5)}));
        // The second row repeats hole 1, so the first one is rolled back too.
        assertThrows(SQLException.class, () -> resolver().bulkInsert(GameHoles.contentUri, new ContentValues[]{
                values("game_uuid", "g2", "hole", 4, "par", 3), values("game_uuid", "g2", "hole", 1, "par", 3)}));
        // Hole 4 is absent, which shows that the failed bulk insert rolled back its first row.
        assertEquals(asList("1|3", "2|4", "3|5"), rows(GameHoles.contentUri, HOLE_PAR, "game_uuid = ?", "g2"));

        // As the game screen saves a course: update, insert, then delete with an expected count.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Sets hole 1 of course park to par 5 and requires exactly one row to match.
        operations.add(ContentProviderOperation.newUpdate(Holes.contentUri).withValue("par", 5)
                .withSelection("course_uuid = ? AND hole = ?", new String[]{"park", "1"}).withExpectedCount(1).build());
        operations.add(ContentProviderOperation.newInsert(Holes.contentUri)
                .withValues(values("course_uuid", "park", "hole", 3, "par", 3)).build());
        // Only one park hole 2 exists, so the expected count of 2 fails the whole batch.
        operations.add(ContentProviderOperation.newDelete(Holes.contentUri)
                .withSelection("course_uuid = ? AND hole = ?", new String[]{"park", "2"}).withExpectedCount(2).build());
        assertThrows(OperationApplicationException.class, () -> resolver().applyBatch("com.jalsavio.provider", operations));
        // Holes are unchanged, so the update and the insert earlier in the batch were rolled back.
        assertEquals(asList("1|3", "2|4"), rows(Holes.contentUri, HOLE_PAR, null));

        // With the expected count set to 1, the same three operations succeed and give three
        // results.
        operations.set(2, ContentProviderOperation.newDelete(Holes.contentUri)
                .withSelection("course_uuid = ? AND hole = ?", new String[]{"park", "2"}).withExpectedCount(1).build());
        assertEquals(3, resolver().applyBatch("com.jalsavio.provider", operations).length);
        // Hole 1 is now par 5, hole 2 is gone, and hole 3 is new with par 3.
        assertEquals(asList("1|5", "3|3"), rows(Holes.contentUri, HOLE_PAR, null));
    }

    @Test
    public void derivedUrisAnswerTheScreensQueries() {
        seed();
        String owner = ownerUuid();
        // g2, started later, comes first; it has one hole of par 3, while g1 has 3 + 4 = 7.
        assertEquals(asList("g2|1|3", "g1|2|7"),
                rows(GameSummaries.contentUri, new String[]{"game_uuid", "total_holes", "total_par"}, null));
        // The owner's g1 holes: 4 on par 3 gives +1, and 4 on par 4 gives 0.
        assertEquals(asList("1|4|1", "2|4|0"), rows(GameHoleSummaries.contentUri,
                new String[]{"hole", "score", "to_par"}, "game_player_uuid = ?", "gp-owner"));
        assertEquals(singletonList("Park|2|7"),
                rows(CourseSummaries.contentUri, new String[]{"course_name", "total_holes", "total_par"}, null));
        // The owner's unscored hole 1 in g2 leaves hole 1 at average, best and last +1.
        assertEquals(asList("1|1|1|1", "2|0|0|0"), rows(GameHoleStatistics.contentUri,
                new String[]{"hole", "average_to_par", "best_to_par", "last_to_par"}, "player_uuid = ?", owner));
        // The owner's name reads as empty, not "null". The owner joins both games but counts 1
        // played game.
        assertEquals(asList("|1", "Ann|1"),
                rows(PlayerSummaries.contentUri, new String[]{"player_name", "played_games"}, null));
        // The owner's 4 + 4 = 8 against par 7 gives +1 over 2 of 2 holes. Ann's 3 on hole 1 gives
        // 0 over 1 hole, while total_par stays the game's 7.
        assertEquals(asList("|8|7|1|2|2", "Ann|3|7|0|1|2"), rows(GamePlayerSummaries.contentUri, new String[]{
                "player_name", "total_score", "total_par", "total_to_par", "played_holes", "total_holes"},
                "game_uuid = ?", "g1"));
        // Positions do not follow total_score alone: Ann's 3 against the owner's 8 still ranks
        // second.
        assertEquals(asList("|1", "Ann|2"),
                rows(GamePlayerPositions.contentUri, new String[]{"player_name", "position"}, "game_uuid = ?", "g1"));
        // The caller's projection uses aliases ghs1 for the current hole and ghs2 for the holes
        // summed. The running to-par is 1 after hole 1 and 1 + 0 = 1 after hole 2.
        assertEquals(asList("1|1|1", "2|0|1"), rows(CumulativeScores.contentUri, new String[]{
                "game_holes.hole AS hole", "ghs1.to_par AS to_par", "SUM(ghs2.to_par) AS cumulative_to_par"},
                "game_holes.game_uuid = ? AND players.uuid = ?", "g1", owner));
        // Ann is 0 after hole 1; her unscored hole 2 sums to SQL NULL, rendered "null".
        assertEquals(asList("1|2|0", "2|2|null"), rows(CumulativeScoresPositions.contentUri, new String[]{
                "game_holes.hole AS hole", "game_player_positions.position AS position",
                "SUM(ghs2.to_par) AS cumulative_to_par"},
                "game_holes.game_uuid = ? AND players.uuid = ?", "g1", "ann"));
        // Only the owner scored hole 2, so Ann has no row.
        assertEquals(singletonList("|0|0"), rows(PlayerHoleStatistics.contentUri, new String[]{
                "players.name AS player_name", "game_hole_statistics.average_to_par AS average_to_par",
                "game_hole_statistics.best_to_par AS best_to_par"},
                "game_hole_statistics.course_uuid = ? AND game_hole_statistics.hole = ?", "park", "2"));
        // Without a hole in the selection each hole keeps its own row.
        assertEquals(asList("1|1", "2|0"), rows(PlayerHoleStatistics.contentUri, new String[]{
                "game_holes.hole AS hole", "game_hole_statistics.average_to_par AS average_to_par"},
                "players.uuid = ?", owner));
        // Scores on g1 hole 1, in default order: the owner's 4, then Ann's 3.
        assertEquals(asList("|4", "Ann|3"), rows(PlayerHoleScores.contentUri,
                new String[]{"players.name AS player_name", "game_hole_summaries.score AS score"},
                "game_holes.game_uuid = ? AND game_holes.hole = ?", "g1", "1"));
        // The past-games list names the columns both joined views hold.
        assertEquals(asList("2|g2|Park|3000|null|3|null", "1|g1|Park|1000|8|7|1"), rows(GamesOwnerSummaries.contentUri,
                new String[]{"_id", "game_uuid", "course_name", "game_started_at", "total_score", "total_par", "total_to_par"},
                null));
    }

    @Test
    public void derivedUrisPageAndSelectOneRow() {
        seed();
        String[] game = {"game_uuid"};
        // Limit 1 keeps only the first game in default order, g2.
        assertEquals(singletonList("g2"), rows(page("1", null), game, null));
        // Offset 1 with limit 1 skips g2 and gives g1.
        assertEquals(singletonList("g1"), rows(page("1", "1"), game, null));
        // An offset without a limit is dropped; a limit that is no number is refused.
        assertEquals(asList("g2", "g1"), rows(page(null, "1"), game, null));
        assertThrows(IllegalArgumentException.class, () -> rows(page("ten", null), game, null));

        // The "/#" twins of the joined URIs select by game hole and by game.
        String hole1 = rows(GameHoles.contentUri, new String[]{"_id"}, "uuid = ?", "g1h1").get(0);
        String[] score = {"ghs1.score AS score"};
        // The "/#" id is g1h1's _id, so only that hole's row for Ann remains, with her 3.
        assertEquals(singletonList("3"), rows(Uri.withAppendedPath(CumulativeScores.contentUri, hole1),
                score, "players.uuid = ?", "ann"));
        assertEquals(singletonList("3"), rows(Uri.withAppendedPath(CumulativeScoresPositions.contentUri, hole1),
                score, "players.uuid = ?", "ann"));
        // Game _id 1 is g1, where the owner's total is 8.
        assertEquals(singletonList("g1|8"), rows(Uri.withAppendedPath(GamesOwnerSummaries.contentUri, "1"),
                new String[]{"game_uuid", "total_score"}, null));
    }

    @Test
    public void unknownUrisAreRefused() {
        // No URI is registered under the path "rounds".
        Uri unknown = Uri.withAppendedPath(JalsavioContract.authorityUri, "rounds");
        assertThrows(IllegalArgumentException.class, () -> rows(unknown, null, null));
        assertThrows(IllegalArgumentException.class, () -> insert(unknown, "name", "x"));
        assertThrows(IllegalArgumentException.class, () -> resolver().update(unknown, values("name", "x"), null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver().delete(unknown, null, null));
        // A known derived URI refuses deletes with UnsupportedOperationException, unlike an
        // unknown URI.
        assertThrows(UnsupportedOperationException.class, () -> resolver().delete(PlayerSummaries.contentUri, null, null));
        // The type is a directory MIME type whose subtype is built from the authority and the
        // path.
        assertEquals("vnd.android.cursor.dir/vnd.com.jalsavio.provider.playerholescores",
                resolver().getType(PlayerHoleScores.contentUri));
    }

    /**
     * Builds a GameSummaries URI with optional limit and offset query parameters; a null value
     * leaves that parameter out.
     */
    private static Uri page(String limit, String offset) {
        Uri.Builder builder = GameSummaries.contentUri.buildUpon();
        if (limit != null) builder.appendQueryParameter("limit", limit);
        if (offset != null) builder.appendQueryParameter("offset", offset);
        return builder.build();
    }
}
