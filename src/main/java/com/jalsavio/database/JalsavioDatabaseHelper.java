/*
 * Builds this app's SQLite schema of courses, holes, games, game holes, players, game players and
 * scores, plus seven summary views, and carries older installs forward to it. SQLiteOpenHelper
 * calls onCreate for a new file, onUpgrade when the stored version is below DATABASE_VERSION, and
 * onOpen on every open, where foreign keys are switched on. onUpgrade runs upgradeToVersion2 and
 * then upgradeToVersion3 in that order, because version 3 reads the uuid-keyed games and scores
 * tables that version 2 produces. Each upgrade renames old tables aside, creates new ones through
 * the migration and view classes, copies rows across under fresh UUID keys, and then drops the
 * renamed tables. A failed insert or lookup is logged and rolled back without throwing, while an
 * exception is rethrown after the rollback.
 */
package com.jalsavio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jalsavio.constants.ScoreResources;
import com.jalsavio.database.migrations.CoursesMigration;
import com.jalsavio.database.migrations.GameHolesMigration;
import com.jalsavio.database.migrations.GamePlayersMigration;
import com.jalsavio.database.migrations.GamesMigration;
import com.jalsavio.database.migrations.HolesMigration;
import com.jalsavio.database.migrations.PlayersMigration;
import com.jalsavio.database.migrations.ScoresMigration;
import com.jalsavio.database.views.CourseSummariesView;
import com.jalsavio.database.views.GameHoleStatisticsView;
import com.jalsavio.database.views.GameHoleSummariesView;
import com.jalsavio.database.views.GamePlayerPositionsView;
import com.jalsavio.database.views.GamePlayerSummariesView;
import com.jalsavio.database.views.GameSummariesView;
import com.jalsavio.database.views.PlayerSummariesView;
import com.jalsavio.utils.ImageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Opens jalsavio.db and builds or migrates its schema. Each schema change runs inside its own
 * transaction, so a failure leaves the database as it was before that step.
 */
public class JalsavioDatabaseHelper extends SQLiteOpenHelper {
    private static final String LOG_TAG = "JalsavioDatabaseHelper";
    /**
     * File name inside the app's database directory. Changing it makes the helper open a new,
     * empty file through onCreate instead of upgrading the existing one.
     */
    private static final String DATABASE_NAME = "jalsavio.db";
    /**
     * Schema version stored in the file. SQLiteOpenHelper compares it with the stored value to
     * pick onCreate, onUpgrade or onDowngrade, so a new upgrade step also needs this number raised
     * and a matching oldVersion check in onUpgrade.
     */
    private static final int DATABASE_VERSION = 3;
    /**
     * Kept for upgradeToVersion3, which needs getFilesDir() to find and move the old profile
     * image.
     */
    private final Context context;

    /**
     * The null factory makes queries return the platform's default cursors. Passing
     * DATABASE_VERSION here is what triggers onCreate or onUpgrade when the database is first
     * opened for use.
     */
    public JalsavioDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Builds the full current schema in one pass, at DATABASE_VERSION, without replaying the
     * upgrade steps. The migration and view classes therefore have to produce the same result for
     * DATABASE_VERSION that the upgrade chain ends with. It also inserts the owner player that
     * upgradeToVersion3 would otherwise create.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // Tables, indexes, views and the default player commit together or not at all, so a failed
        // player insert leaves no partial schema behind.
        sqLiteDatabase.beginTransaction();
        boolean success = true;
        try {
            Log.w(LOG_TAG, "Create tables");
            // Tables are created so that each comes after the tables whose uuids its rows carry:
            // holes and games hold a course_uuid, game holes hold a game_uuid, game players hold
            // game and player uuids, and scores hold game, game player and game hole uuids.
            CoursesMigration.createTable(sqLiteDatabase, DATABASE_VERSION);
            HolesMigration.createTable(sqLiteDatabase, DATABASE_VERSION);
            GamesMigration.createTable(sqLiteDatabase, DATABASE_VERSION);
            GameHolesMigration.createTable(sqLiteDatabase, DATABASE_VERSION);
            PlayersMigration.createTable(sqLiteDatabase, DATABASE_VERSION);
            GamePlayersMigration.createTable(sqLiteDatabase, DATABASE_VERSION);
            ScoresMigration.createTable(sqLiteDatabase, DATABASE_VERSION);
            Log.w(LOG_TAG, "Tables created");

            Log.w(LOG_TAG, "Create indices");
            // Indexes follow the tables, since each createIndexes call needs its table to exist
            // already.
            CoursesMigration.createIndexes(sqLiteDatabase, DATABASE_VERSION);
            HolesMigration.createIndexes(sqLiteDatabase, DATABASE_VERSION);
            GamesMigration.createIndexes(sqLiteDatabase, DATABASE_VERSION);
            GameHolesMigration.createIndexes(sqLiteDatabase, DATABASE_VERSION);
            PlayersMigration.createIndexes(sqLiteDatabase, DATABASE_VERSION);
            GamePlayersMigration.createIndexes(sqLiteDatabase, DATABASE_VERSION);
            ScoresMigration.createIndexes(sqLiteDatabase, DATABASE_VERSION);
            Log.w(LOG_TAG, "Indices created");

            Log.w(LOG_TAG, "Create views");
            // Views come last, after every table they may select from has been created.
            GameSummariesView.createView(sqLiteDatabase, DATABASE_VERSION);
            GameHoleSummariesView.createView(sqLiteDatabase, DATABASE_VERSION);
            CourseSummariesView.createView(sqLiteDatabase, DATABASE_VERSION);
            GameHoleStatisticsView.createView(sqLiteDatabase, DATABASE_VERSION);
            PlayerSummariesView.createView(sqLiteDatabase, DATABASE_VERSION);
            GamePlayerSummariesView.createView(sqLiteDatabase, DATABASE_VERSION);
            GamePlayerPositionsView.createView(sqLiteDatabase, DATABASE_VERSION);
            Log.w(LOG_TAG, "Views created");

            Log.w(LOG_TAG, "Start add default player");

            // Same owner player that upgradeToVersion3 adds on an older install: a random uuid, an
            // empty name and owner set. Fresh and upgraded databases therefore both start with
            // exactly one owner player.
            UUID uuid = UUID.randomUUID();
            String name = "";
            Boolean owner = true;
            Long createdAt = System.currentTimeMillis();

            ContentValues contentValues = new ContentValues();
            contentValues.put("uuid", uuid.toString());
            contentValues.put("name", name);
            // The Boolean is bound as an SQLite integer, so owner is stored as 1.
            contentValues.put("owner", owner);
            contentValues.put("created_at", createdAt);

            // SQLiteDatabase.insert reports a failed insert by returning -1 instead of throwing.
            // The failure is recorded in success so that the transaction is not marked successful.
            if (sqLiteDatabase.insert("players", null, contentValues) == -1) {
                Log.e(LOG_TAG, "Add default player failed: uuid = " + uuid.toString() +
                        ", player name = " + name +
                        ", owner = " + owner);
                success = false;
            }
            else {
                Log.w(LOG_TAG, "Default player added");
            }

            // Only a clean run marks the transaction. Without this mark, endTransaction rolls back
            // the tables, indexes and views as well as the player.
            if (success)
                sqLiteDatabase.setTransactionSuccessful();
        } catch (Throwable throwable) {
            // Clears success so the finally block logs a failure, then rethrows. Because the
            // rethrown Throwable is effectively final and the try block throws only unchecked
            // exceptions, the method needs no throws clause.
            success = false;
            throw throwable;
        } finally {
            // Runs on every path: it commits when setTransactionSuccessful was called and
            // otherwise rolls back.
            sqLiteDatabase.endTransaction();
            if(success)
                Log.w(LOG_TAG, "Creation of tables and views completed successfully!");
            else
                Log.e(LOG_TAG, "Creation of tables and views failed!");
        }
    }

    /**
     * Applies each step whose target version is above oldVersion, in ascending order. For example,
     * oldVersion 1 runs upgradeToVersion2 and then upgradeToVersion3, oldVersion 2 runs only
     * upgradeToVersion3, and oldVersion 3 runs neither. newVersion is only logged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.w(LOG_TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);

        // Both checks are independent ifs rather than else-ifs, so an install two versions behind
        // passes through every intermediate schema in turn.
        if (oldVersion < 2) {
            upgradeToVersion2(sqLiteDatabase);
        }

        if (oldVersion < 3) {
            upgradeToVersion3(sqLiteDatabase);
        }
    }

    /**
     * The base class throws on a downgrade. This override only logs, so a file with a newer
     * version is opened with its schema untouched.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e(LOG_TAG, "Downgrade not supported!");
    }

    /**
     * Called by SQLiteOpenHelper after onCreate or onUpgrade have finished, and on every later
     * open.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    /**
     * Turns the version-1 schema, in which games carry a free-text description and scores are
     * keyed by an integer game_id, into the version-2 schema. That schema has courses, per-course
     * holes, uuid-keyed games and game holes, and scores that point at a game hole. Old rows are
     * read from games_temp and scores_temp, and every new row gets a random UUID.
     */
    private void upgradeToVersion2(SQLiteDatabase sqLiteDatabase) {

        Log.w(LOG_TAG, "Upgrade to version 2");

        // Every early return below leaves without setTransactionSuccessful, so endTransaction
        // rolls back everything, including the table renames at the start.
        sqLiteDatabase.beginTransaction();
        boolean success = true;
        try {
            // Backup the tables that need to be updated
            Log.w(LOG_TAG, "Backup existing tables");
            // Renaming keeps the old rows readable under a new name while the new games and scores
            // tables take the original names.
            sqLiteDatabase.execSQL("ALTER TABLE games RENAME TO games_temp;");
            sqLiteDatabase.execSQL("ALTER TABLE scores RENAME TO scores_temp;");
            Log.w(LOG_TAG, "Existing tables backed up");

            Log.w(LOG_TAG, "Create the new tables and views");
            Log.w(LOG_TAG, "Create tables");
            // The version is passed as a literal 2, not DATABASE_VERSION, so this step keeps
            // building the version-2 layout that upgradeToVersion3 expects, whatever the current
            // version is. Players and game players are not created until version 3.
            CoursesMigration.createTable(sqLiteDatabase, 2);
            HolesMigration.createTable(sqLiteDatabase, 2);
            GamesMigration.createTable(sqLiteDatabase, 2);
            GameHolesMigration.createTable(sqLiteDatabase, 2);
            ScoresMigration.createTable(sqLiteDatabase, 2);
            Log.w(LOG_TAG, "Tables created");

            Log.w(LOG_TAG, "Create views");
            // Only the four views that existed at version 2 are built here. upgradeToVersion3
            // drops and rebuilds them.
            GameSummariesView.createView(sqLiteDatabase, 2);
            GameHoleSummariesView.createView(sqLiteDatabase, 2);
            CourseSummariesView.createView(sqLiteDatabase, 2);
            GameHoleStatisticsView.createView(sqLiteDatabase, 2);
            Log.w(LOG_TAG, "Views created");
            Log.w(LOG_TAG, "New tables and views created");

            Log.w(LOG_TAG, "Start data migration");

            // Create courses from unique game descriptions
            Log.w(LOG_TAG, "Migrate courses");
            // One course per distinct description, taking the earliest game's created_at. NULL,
            // empty and blank descriptions form one group, which becomes "". For example, "Park"
            // at 100, NULL at 150 and "" at 300 give two courses: "Park" at 100 and "" at 150.
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT description, " +
                    "MIN(created_at) AS created_at " +
                    "FROM games_temp " +
                    "GROUP BY CASE WHEN TRIM(IFNULL(description, '')) = '' THEN '' ELSE description END " +
                    "ORDER BY created_at ASC;", null);

            // Maps each normalized description, with blank folded to "", to its new course uuid.
            // The hole and game steps look courses up through this map with the same
            // normalization, and a miss there aborts the upgrade.
            Map<String, String> uniqueCoursesMap = new HashMap<>();

            // A null cursor is treated as a failure of the whole step rather than as an empty
            // table.
            if(cursor != null)
            {
                try {
                    while (cursor.moveToNext()) {
                        UUID uuid = UUID.randomUUID();
                        String name = null;
                        Long createdAt = null;

                        // With MIN() in the query, SQLite takes this bare column from the row that
                        // holds the minimum created_at. For the blank group it can therefore be
                        // NULL, empty or spaces, which the check below folds to "".
                        if(!cursor.isNull(cursor.getColumnIndex("description")))
                            name = (cursor.getString(cursor.getColumnIndex("description")));
                        if(!cursor.isNull(cursor.getColumnIndex("created_at")))
                            createdAt = (cursor.getLong(cursor.getColumnIndex("created_at")));

                        // Same folding as the SQL CASE, so the map key equals the group the row
                        // came from. Without it, a NULL and a "" description would look up
                        // different keys.
                        if(name == null || name.trim().equals(""))
                            name = "";

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("uuid", uuid.toString());
                        contentValues.put("name", name);
                        contentValues.put("created_at", createdAt);

                        // Returning here first runs the cursor's finally block and then the outer
                        // finally block, which ends the transaction unmarked and rolls back the
                        // whole step.
                        if (sqLiteDatabase.insert("courses", null, contentValues) == -1) {
                            Log.e(LOG_TAG, "Course migration failed - insertion of course failed: uuid = " + uuid.toString() +
                                    ", course name = " + name +
                                    ", created_at = " + createdAt);
                            success = false;
                            return;
                        }
                        else {
                            // Recorded only after a successful insert, so every uuid in the map
                            // refers to a course row that exists inside this transaction.
                            uniqueCoursesMap.put(name, uuid.toString());
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
            else
            {
                // Returning without marking the transaction rolls back the renames and the new
                // tables.
                Log.e(LOG_TAG, "Course migration failed - cursor is null!");
                success = false;
                return;
            }
            Log.w(LOG_TAG, "Courses migrated");

            // Create the holes of each course from the scores of its most recently ended game
            // This creates a list of holes with their par and data for the course
            Log.w(LOG_TAG, "Migrate holes");
            // Picks one ended game per description group. With MAX() in HAVING, SQLite takes _id
            // and description from the row with the latest ended_at, and a group whose maximum
            // ended_at is 0 is dropped. Games that never ended are excluded, so a course whose
            // games all lack ended_at gets no holes. For example, games "Park" ended at 500 and
            // "Park" ended at 900 give the _id of the game ended at 900.
            cursor = sqLiteDatabase.rawQuery("SELECT _id, description " +
                    "FROM games_temp " +
                    "WHERE ended_at IS NOT NULL " +
                    "GROUP BY CASE WHEN TRIM(IFNULL(description, '')) = '' THEN '' ELSE description END " +
                    "HAVING MAX(ended_at) " +
                    "ORDER BY ended_at ASC;", null);

            if(cursor != null)
            {
                try {
                    while (cursor.moveToNext()) {

                        Long id = null;
                        if(!cursor.isNull(cursor.getColumnIndex("_id")))
                            id = (cursor.getLong(cursor.getColumnIndex("_id")));

                        String description = null;
                        if(!cursor.isNull(cursor.getColumnIndex("description")))
                            description = (cursor.getString(cursor.getColumnIndex("description")));

                        if(description == null || description.trim().equals(""))
                            description = "";

                        // Both queries group by the same CASE expression, so each group here is
                        // expected to have a course. A miss aborts and rolls back the upgrade.
                        if(uniqueCoursesMap.containsKey(description)) {
                            String courseUuid = uniqueCoursesMap.get(description);

                            // Ordering by hole lets previousHole detect gaps in a single pass. The
                            // id is bound as text, which SQLite compares against game_id under the
                            // column's affinity.
                            Cursor scoresCursor = sqLiteDatabase.rawQuery("SELECT hole, par, created_at " +
                                    "FROM scores_temp " +
                                    "WHERE game_id = ? " +
                                    "ORDER BY hole ASC;", new String[] { String.valueOf(id) });

                            if(scoresCursor != null) {
                                // Resets for each game, so gaps are measured from hole 1.
                                int previousHole = 0;
                                try {
                                    while (scoresCursor.moveToNext()) {
                                        UUID uuid = UUID.randomUUID();
                                        Integer hole = null;
                                        Integer par = null;
                                        Long createdAt = null;

                                        if(!scoresCursor.isNull(scoresCursor.getColumnIndex("hole")))
                                            hole = (scoresCursor.getInt(scoresCursor.getColumnIndex("hole")));
                                        if(!scoresCursor.isNull(scoresCursor.getColumnIndex("par")))
                                            par = (scoresCursor.getInt(scoresCursor.getColumnIndex("par")));
                                        if(!scoresCursor.isNull(scoresCursor.getColumnIndex("created_at")))
                                            createdAt = (scoresCursor.getLong(scoresCursor.getColumnIndex("created_at")));

                                        // Use a sane default for par of 3 if it isn't set
                                        if(par == null)
                                            par = 3;

                                        ContentValues contentValues = new ContentValues();
                                        contentValues.put("uuid", uuid.toString());
                                        contentValues.put("course_uuid", courseUuid);
                                        contentValues.put("hole", hole);
                                        contentValues.put("par", par);
                                        contentValues.put("created_at", createdAt);

                                        // One course hole is inserted per score row of the chosen
                                        // game. Its par comes from that score, or 3 when the score
                                        // had none.
                                        if (sqLiteDatabase.insert("holes", null, contentValues) == -1) {
                                            Log.e(LOG_TAG, "Hole migration failed - insertion of hole failed: uuid = " + uuid.toString() +
                                                    ", course_uuid = " + courseUuid +
                                                    ", hole = " + hole +
                                                    ", par = " + par +
                                                    ", createdAt = " + createdAt);
                                            success = false;
                                            return;
                                        }

                                        // Make sure to fill in the gaps for holes where there are no scores
                                        int expectedHole = previousHole + 1;
                                        // Fills hole numbers skipped since the previous score with
                                        // par 3. For scores at holes 2 and 5: hole 2 is inserted,
                                        // then hole 1 (previousHole 0); hole 5 is inserted, then
                                        // holes 3 and 4. Filled holes are therefore inserted after
                                        // the scored hole that reveals them. No holes are created
                                        // after the last scored hole.
                                        if(expectedHole < hole) {
                                            for (int holeNumber = expectedHole; holeNumber < hole; holeNumber++) {
                                                UUID missingUuid = UUID.randomUUID();
                                                Integer missingHole = holeNumber;
                                                Integer missingPar = 3;
                                                // Filled holes have no score row to take a time
                                                // from, so they are stamped with the migration time.
                                                Long missingCreatedAt = System.currentTimeMillis();

                                                contentValues = new ContentValues();
                                                contentValues.put("uuid", missingUuid.toString());
                                                contentValues.put("course_uuid", courseUuid);
                                                contentValues.put("hole", missingHole);
                                                contentValues.put("par", missingPar);
                                                contentValues.put("created_at", missingCreatedAt);

                                                if (sqLiteDatabase.insert("holes", null, contentValues) == -1) {
                                                    Log.e(LOG_TAG, "Hole migration failed - insertion of missing hole failed: uuid = " + missingUuid.toString() +
                                                            ", course_uuid = " + courseUuid +
                                                            ", hole = " + missingHole +
                                                            ", par = " + missingPar +
                                                            ", createdAt = " + missingCreatedAt);
                                                    success = false;
                                                    return;
                                                }
                                            }
                                        }

                                        // previousHole advances only past holes that have been
                                        // written, so the next gap check starts right after them.
                                        previousHole = hole;
                                    }
                                } finally {
                                    scoresCursor.close();
                                }
                            }
                            else
                            {
                                Log.e(LOG_TAG, "Hole migration failed - scores cursor is null!");
                                success = false;
                                return;
                            }
                        }
                        else {
                            // Any description without a course aborts the step, since the hole
                            // would have no course_uuid.
                            Log.e(LOG_TAG, "Hole migration failed - game description does not map to a course uuid: description = " + description);
                            success = false;
                            return;
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
            else
            {
                Log.e(LOG_TAG, "Hole migration failed - cursor is null!");
                success = false;
                return;
            }
            Log.w(LOG_TAG, "Holes migrated");

            //Migrate games
            Log.w(LOG_TAG, "Migrate games");
            // All old games are copied, ended or not, oldest first, so each gets a new uuid and a
            // course.
            cursor = sqLiteDatabase.rawQuery("SELECT _id, description, started_at, ended_at, created_at, updated_at " +
                    "FROM games_temp " +
                    "ORDER BY created_at ASC;", null);

            // Maps the old integer _id to the new uuid. The score step needs it, because
            // scores_temp refers to games only by game_id.
            Map<Long, String> gameIdToUuidMap = new HashMap<>();

            if(cursor != null)
            {
                try {
                    while (cursor.moveToNext()) {
                        Long originalId = null;
                        UUID uuid = UUID.randomUUID();
                        String courseDescription = null;
                        Long startedAt = null;
                        Long endedAt = null;
                        Long createdAt = null;
                        Long updatedAt = null;

                        if(!cursor.isNull(cursor.getColumnIndex("_id")))
                            originalId = (cursor.getLong(cursor.getColumnIndex("_id")));
                        if(!cursor.isNull(cursor.getColumnIndex("description")))
                            courseDescription = (cursor.getString(cursor.getColumnIndex("description")));
                        if(!cursor.isNull(cursor.getColumnIndex("started_at")))
                            startedAt = (cursor.getLong(cursor.getColumnIndex("started_at")));
                        if(!cursor.isNull(cursor.getColumnIndex("ended_at")))
                            endedAt = (cursor.getLong(cursor.getColumnIndex("ended_at")));
                        if(!cursor.isNull(cursor.getColumnIndex("created_at")))
                            createdAt = (cursor.getLong(cursor.getColumnIndex("created_at")));
                        if(!cursor.isNull(cursor.getColumnIndex("updated_at")))
                            updatedAt = (cursor.getLong(cursor.getColumnIndex("updated_at")));

                        // Folded as in the course step, so every old game finds the course built
                        // from its description group.
                        if(courseDescription == null || courseDescription.trim().equals(""))
                            courseDescription = "";

                        if(uniqueCoursesMap.containsKey(courseDescription)) {

                            String courseUuid = uniqueCoursesMap.get(courseDescription);

                            ContentValues contentValues = new ContentValues();
                            contentValues.put("uuid", uuid.toString());
                            contentValues.put("course_uuid", courseUuid);
                            // The new description column is left NULL, and the old text survives
                            // only as the course name.
                            contentValues.putNull("description");
                            contentValues.put("started_at", startedAt);
                            contentValues.put("ended_at", endedAt);
                            contentValues.put("created_at", createdAt);
                            contentValues.put("updated_at", updatedAt);

                            if (sqLiteDatabase.insert("games", null, contentValues) == -1) {
                                Log.e(LOG_TAG, "Game migration failed - insertion of game failed: uuid = " + uuid.toString() +
                                        ", course_uuid = " + courseUuid +
                                        ", description = null" +
                                        ", started_at = " + startedAt +
                                        ", ended_at = " + endedAt +
                                        ", created_at = " + createdAt +
                                        ", updated_at = " + updatedAt);
                                success = false;
                                return;
                            }
                            else {
                                // Stored only after the insert succeeds, so a score can be linked
                                // only to a game that was written.
                                gameIdToUuidMap.put(originalId, uuid.toString());
                            }
                        }
                        else {
                            Log.e(LOG_TAG, "Game migration failed - game description does not map to a course uuid: description = " + courseDescription);
                            success = false;
                            return;
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
            else
            {
                Log.e(LOG_TAG, "Game migration failed - cursor is null!");
                success = false;
                return;
            }
            Log.w(LOG_TAG, "Games migrated");

            // Migrate the scores and game holes
            Log.w(LOG_TAG, "Migrate scores and game holes");
            // Ordering by game_id and then hole groups each game's scores together in hole order,
            // which the per-game gap filling below depends on.
            cursor = sqLiteDatabase.rawQuery("SELECT game_id, hole, par, score, " +
                    "created_at, updated_at " +
                    "FROM scores_temp " +
                    "ORDER BY game_id ASC, hole ASC;", null);

            if(cursor != null)
            {
                // Per-game state carried across rows: the last hole written and the game it
                // belonged to.
                int previousHole = 0;
                Long previousGameId = null;

                try {
                    while (cursor.moveToNext()) {
                        // Both uuids are generated up front, because the score row must name the
                        // game hole uuid that is written right after it.
                        UUID scoreUuid = UUID.randomUUID();
                        UUID gameHoleUuid = UUID.randomUUID();

                        Long originalGameId = null;
                        Integer hole = null;
                        Integer par = null;
                        Integer score = null;
                        Long createdAt = null;
                        Long updatedAt = null;

                        if(!cursor.isNull(cursor.getColumnIndex("game_id")))
                            originalGameId = (cursor.getLong(cursor.getColumnIndex("game_id")));
                        if(!cursor.isNull(cursor.getColumnIndex("hole")))
                            hole = (cursor.getInt(cursor.getColumnIndex("hole")));
                        if(!cursor.isNull(cursor.getColumnIndex("par")))
                            par = (cursor.getInt(cursor.getColumnIndex("par")));
                        if(!cursor.isNull(cursor.getColumnIndex("score")))
                            score = (cursor.getInt(cursor.getColumnIndex("score")));
                        if(!cursor.isNull(cursor.getColumnIndex("created_at")))
                            createdAt = (cursor.getLong(cursor.getColumnIndex("created_at")));
                        if(!cursor.isNull(cursor.getColumnIndex("updated_at")))
                            updatedAt = (cursor.getLong(cursor.getColumnIndex("updated_at")));

                        // Use a sane default for par of 3 if it isn't set
                        if(par == null)
                            par = 3;

                        // Scores whose game_id has no migrated game abort the whole step rather
                        // than being dropped.
                        if(gameIdToUuidMap.containsKey(originalGameId)) {
                            String gameUuid = gameIdToUuidMap.get(originalGameId);

                            // A null-safe check for a change of game that resets previousHole.
                            // Without it, a game 1 ending at hole 9 followed by game 2 starting at
                            // hole 3 would compute expectedHole 10 and fill nothing. With it, game
                            // 2 gets holes 1 and 2 filled.
                            if(previousGameId == null ? originalGameId != null : !previousGameId.equals(originalGameId))
                                previousHole = 0;

                            ContentValues contentValues = new ContentValues();

                            // A score row is written only when the old score was set. A game hole
                            // is written either way, so an unscored hole still appears in the
                            // game.
                            if(score != null) {
                                contentValues.put("uuid", scoreUuid.toString());
                                contentValues.put("game_uuid", gameUuid);
                                contentValues.put("game_hole_uuid", gameHoleUuid.toString());
                                contentValues.put("score", score);
                                contentValues.put("created_at", createdAt);
                                contentValues.put("updated_at", updatedAt);

                                if (sqLiteDatabase.insert("scores", null, contentValues) == -1) {
                                    Log.e(LOG_TAG, "Score migration failed - insertion of score failed: uuid = " + scoreUuid.toString() +
                                            ", game_uuid = " + gameUuid +
                                            ", game_hole_uuid = " + gameHoleUuid.toString() +
                                            ", score = " + score +
                                            ", created_at = " + createdAt +
                                            ", updated_at = " + updatedAt);
                                    success = false;
                                    return;
                                }
                            }

                            // Par here is the old row's par, or 3 when it was NULL. This sets the
                            // game's own par for the hole, independently of the course holes built
                            // earlier.
                            contentValues = new ContentValues();
                            contentValues.put("uuid", gameHoleUuid.toString());
                            contentValues.put("game_uuid", gameUuid);
                            contentValues.put("hole", hole);
                            contentValues.put("par", par);
                            contentValues.put("created_at", createdAt);

                            if (sqLiteDatabase.insert("game_holes", null, contentValues) == -1) {
                                Log.e(LOG_TAG, "Game holes migration failed - insertion of game hole failed: uuid = " + gameHoleUuid.toString() +
                                        ", game_uuid = " + gameUuid +
                                        ", hole = " + hole +
                                        ", par = " + par +
                                        ", created_at = " + createdAt);
                                success = false;
                                return;
                            }

                            // Make sure to fill in the gaps for holes where there are no scores
                            int expectedHole = previousHole + 1;
                            // Same gap filling as for course holes, but per game: missing hole
                            // numbers get game holes with par 3 and no score.
                            if(expectedHole < hole) {
                                for (int holeNumber = expectedHole; holeNumber < hole; holeNumber++) {
                                    UUID missingGameHoleUuid = UUID.randomUUID();
                                    Integer missingHole = holeNumber;
                                    Integer missingPar = 3;
                                    Long missingCreatedAt = System.currentTimeMillis();

                                    contentValues = new ContentValues();
                                    contentValues.put("uuid", missingGameHoleUuid.toString());
                                    contentValues.put("game_uuid", gameUuid);
                                    contentValues.put("hole", missingHole);
                                    contentValues.put("par", missingPar);
                                    contentValues.put("created_at", missingCreatedAt);

                                    if (sqLiteDatabase.insert("game_holes", null, contentValues) == -1) {
                                        Log.e(LOG_TAG, "Game holes migration failed - insertion of missing game hole failed: uuid = " + missingGameHoleUuid.toString() +
                                                ", game_uuid = " + gameUuid +
                                                ", hole = " + missingHole +
                                                ", par = " + missingPar +
                                                ", createdAt = " + missingCreatedAt);
                                        success = false;
                                        return;
                                    }
                                }
                            }

                            // Both values advance only after every insert for this row succeeded,
                            // so they describe what has actually been written.
                            previousHole = hole;
                            previousGameId = originalGameId;
                        }
                        else {
                            // Any score whose game_id has no migrated game aborts and rolls back
                            // the upgrade.
                            Log.e(LOG_TAG, "Score migration failed - game id does not map to a game uuid: game_id = " + originalGameId);
                            success = false;
                            return;
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
            else
            {
                Log.e(LOG_TAG, "Scores and game holes migration failed - cursor is null!");
                success = false;
                return;
            }
            Log.w(LOG_TAG, "Scores and game holes migrated");

            // Remove the backup tables
            Log.w(LOG_TAG, "Drop backup tables");
            // The old tables are dropped only after every copy has succeeded. Dropping them inside
            // the transaction means a later failure would restore them too.
            sqLiteDatabase.execSQL("DROP TABLE games_temp;");
            sqLiteDatabase.execSQL("DROP TABLE scores_temp;");
            Log.w(LOG_TAG, "Backup tables dropped successfully!");

            // Reached only when no early return ran, so only a complete migration commits.
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Throwable throwable) {
            // Logs the failure through success and rethrows, so the caller still sees the
            // exception after the rollback.
            success = false;
            throw throwable;
        } finally {
            // Ends the transaction on every path: commit if marked, rollback otherwise.
            sqLiteDatabase.endTransaction();
            if(success)
                Log.w(LOG_TAG, "Upgrade to version 2 completed successfully!");
            else
                Log.e(LOG_TAG, "Upgrade to version 2 failed!");
        }
    }

    /**
     * Adds players. It creates one owner player, gives every existing game a game player row for
     * that owner, and rebuilds scores so each score also names its game player. The step also
     * moves an old profile image into the profile images directory and records its new name on the
     * player.
     */
    private void upgradeToVersion3(SQLiteDatabase sqLiteDatabase) {

        Log.w(LOG_TAG, "Upgrade to version 3");

        sqLiteDatabase.beginTransaction();
        boolean success = true;
        // Declared outside the try so the finally block can see whether an image was moved and
        // undo the move if the step fails.
        String filename = null;
        try {
            // Backup the tables that need to be updated
            Log.w(LOG_TAG, "Backup existing tables");
            // Only scores changes shape at this step; the other version-2 tables keep their rows
            // in place.
            sqLiteDatabase.execSQL("ALTER TABLE scores RENAME TO scores_temp;");
            Log.w(LOG_TAG, "Existing tables backed up");

            Log.w(LOG_TAG, "Remove existing views");
            // The four version-2 views are dropped so they can be recreated below against the
            // rebuilt scores table at version 3.
            GameSummariesView.dropView(sqLiteDatabase);
            GameHoleSummariesView.dropView(sqLiteDatabase);
            CourseSummariesView.dropView(sqLiteDatabase);
            GameHoleStatisticsView.dropView(sqLiteDatabase);
            Log.w(LOG_TAG, "Existing views removed");

            Log.w(LOG_TAG, "Create the new tables and views");
            Log.w(LOG_TAG, "Create tables");
            // Players and game players are created before scores, since new scores carry a
            // game_player_uuid.
            PlayersMigration.createTable(sqLiteDatabase, 3);
            GamePlayersMigration.createTable(sqLiteDatabase, 3);
            ScoresMigration.createTable(sqLiteDatabase, 3);
            Log.w(LOG_TAG, "Tables created");

            Log.w(LOG_TAG, "Create indices");
            // Index creation for existing tables is keyed to version 3, so the migration classes
            // decide which indexes that version adds.
            HolesMigration.createIndexes(sqLiteDatabase, 3);
            GamesMigration.createIndexes(sqLiteDatabase, 3);
            GameHolesMigration.createIndexes(sqLiteDatabase, 3);
            GamePlayersMigration.createIndexes(sqLiteDatabase, 3);
            ScoresMigration.createIndexes(sqLiteDatabase, 3);
            Log.w(LOG_TAG, "Indices created");

            Log.w(LOG_TAG, "Create views");
            // All seven views are created here, matching the set that onCreate builds.
            GameSummariesView.createView(sqLiteDatabase, 3);
            GameHoleSummariesView.createView(sqLiteDatabase, 3);
            CourseSummariesView.createView(sqLiteDatabase, 3);
            GameHoleStatisticsView.createView(sqLiteDatabase, 3);
            PlayerSummariesView.createView(sqLiteDatabase, 3);
            GamePlayerSummariesView.createView(sqLiteDatabase, 3);
            GamePlayerPositionsView.createView(sqLiteDatabase, 3);
            Log.w(LOG_TAG, "Views created");

            Log.w(LOG_TAG, "New tables and views created");
            Log.w(LOG_TAG, "Start data migration");

            // Create the owner player, taking over an existing profile image
            Log.w(LOG_TAG, "Migrate players");

            // The single owner player's uuid. Every game_players row below uses it as player_uuid.
            UUID uuid = UUID.randomUUID();
            Boolean owner = true;
            // The old single profile image sits directly in the app's files directory.
            File source = new File(context.getFilesDir(), "profile_image.jpg");
            if (source.exists()) {

                // Move the source file to a new destination
                filename = ImageUtils.generateUuid() + ".jpg";
                // mkdirs' result is not checked. If the directory cannot be made, the failure
                // shows up when renameTo returns false below.
                File destination = new File(context.getFilesDir().getAbsolutePath() + File.separator + ScoreResources.profileImagesPath);

                if (!destination.exists()) {
                    destination.mkdirs();
                }

                // File.renameTo returns false instead of throwing. filename is already set by
                // then, so the finally block tries to move back a file that was never moved; that
                // rename finds nothing and also returns false.
                if (!source.renameTo(new File(destination, filename))) {
                    Log.e(LOG_TAG, "Unable to move owner profile image to new destination!");
                    success = false;
                    return;
                }
            }
            Long createdAt = System.currentTimeMillis();

            ContentValues contentValues = new ContentValues();
            contentValues.put("uuid", uuid.toString());
            contentValues.put("name", "");
            contentValues.put("owner", owner);
            contentValues.put("created_at", createdAt);
            // The column is set only when an image was moved. Otherwise it is left out of the
            // insert and gets the table's default.
            if(filename != null)
                contentValues.put("profile_image_filename", filename);

            // A failed insert returns early. The finally block then rolls back and moves the image
            // back, because filename is set.
            if (sqLiteDatabase.insert("players", null, contentValues) == -1) {
                Log.e(LOG_TAG, "Player migration failed - insertion of player failed: uuid = " + uuid.toString() +
                        ", player name = " + "" +
                        ", owner = " + owner);
                success = false;
                return;
            }
            Log.w(LOG_TAG, "Players migrated");

            // Create the game players and reference in scores
            Log.w(LOG_TAG, "Migrate game players and scores");
            // Every game from the version-2 games table is visited, oldest first, whether or not
            // it has scores.
            Cursor gamesCursor = sqLiteDatabase.rawQuery("SELECT uuid " +
                    "FROM games " +
                    "ORDER BY created_at ASC;", null);

            if(gamesCursor != null)
            {
                try {
                    while (gamesCursor.moveToNext()) {

                        // Each game gets one game player, the owner, with a fresh uuid that its
                        // scores will point to.
                        UUID gamePlayerUuid = UUID.randomUUID();
                        String originalGameUuid = null;
                        // The old schema has no game player time, so the migration time is used.
                        Long gamePlayerCreatedAt = System.currentTimeMillis();

                        if(!gamesCursor.isNull(gamesCursor.getColumnIndex("uuid")))
                            originalGameUuid = (gamesCursor.getString(gamesCursor.getColumnIndex("uuid")));

                        contentValues = new ContentValues();
                        contentValues.put("uuid", gamePlayerUuid.toString());
                        // Links to the game's existing uuid, so game holes and scores that already
                        // name this game still match.
                        contentValues.put("game_uuid", originalGameUuid);
                        contentValues.put("player_uuid", uuid.toString());
                        contentValues.put("created_at", gamePlayerCreatedAt);

                        if (sqLiteDatabase.insert("game_players", null, contentValues) == -1) {
                            Log.e(LOG_TAG, "Game player migration failed - insertion of game player failed: uuid = " + gamePlayerUuid.toString() +
                                    ", game_uuid = " + originalGameUuid +
                                    ", player_uuid = " + uuid.toString());
                            success = false;
                            return;
                        }

                        // Loads the old scores of this game only. String.valueOf turns a null uuid
                        // into the text "null", so such a game matches no score rows.
                        Cursor scoresCursor = sqLiteDatabase.rawQuery("SELECT uuid, game_uuid, " +
                                "game_hole_uuid, score, created_at, " +
                                "updated_at " +
                                "FROM scores_temp " +
                                "WHERE game_uuid = ? " +
                                "ORDER BY created_at ASC;", new String[] { String.valueOf(originalGameUuid) });

                        if(scoresCursor != null) {
                            try {
                                while (scoresCursor.moveToNext()) {
                                    String scoreUuid = null;
                                    String gameHoleUuid = null;
                                    Integer score = null;
                                    Long scoreCreatedAt = null;
                                    Long updatedAt = null;

                                    if(!scoresCursor.isNull(scoresCursor.getColumnIndex("uuid")))
                                        scoreUuid = (scoresCursor.getString(scoresCursor.getColumnIndex("uuid")));
                                    if(!scoresCursor.isNull(scoresCursor.getColumnIndex("game_hole_uuid")))
                                        gameHoleUuid = (scoresCursor.getString(scoresCursor.getColumnIndex("game_hole_uuid")));
                                    if(!scoresCursor.isNull(scoresCursor.getColumnIndex("score")))
                                        score = (scoresCursor.getInt(scoresCursor.getColumnIndex("score")));
                                    if(!scoresCursor.isNull(scoresCursor.getColumnIndex("created_at")))
                                        scoreCreatedAt = (scoresCursor.getLong(scoresCursor.getColumnIndex("created_at")));
                                    if(!scoresCursor.isNull(scoresCursor.getColumnIndex("updated_at")))
                                        updatedAt = (scoresCursor.getLong(scoresCursor.getColumnIndex("updated_at")));

                                    // Keeps the old score uuid, game hole uuid, score and
                                    // timestamps unchanged and adds game_player_uuid. Anything
                                    // that referenced a score or a game hole by uuid still matches
                                    // after the copy.
                                    contentValues = new ContentValues();
                                    contentValues.put("uuid", scoreUuid);
                                    contentValues.put("game_uuid", originalGameUuid);
                                    contentValues.put("game_player_uuid", gamePlayerUuid.toString());
                                    contentValues.put("game_hole_uuid", gameHoleUuid);
                                    contentValues.put("score", score);
                                    contentValues.put("created_at", scoreCreatedAt);
                                    contentValues.put("updated_at", updatedAt);

                                    // Any failed copy aborts and rolls back the step, including
                                    // the players and game players written so far.
                                    if (sqLiteDatabase.insert("scores", null, contentValues) == -1) {
                                        Log.e(LOG_TAG, "Score migration failed - insertion of score failed: uuid = " + scoreUuid  +
                                                ", game_uuid = " + originalGameUuid +
                                                ", game_player_uuid = " + gamePlayerUuid.toString() +
                                                ", game_hole_uuid = " + gameHoleUuid +
                                                ", score = " + score +
                                                ", createdAt = " + scoreCreatedAt +
                                                ", updatedAt = " + updatedAt);
                                        success = false;
                                        return;
                                    }
                                }
                            } finally {
                                scoresCursor.close();
                            }
                        }
                        else
                        {
                            Log.e(LOG_TAG, "Score migration failed - scores cursor is null!");
                            success = false;
                            return;
                        }
                    }
                } finally {
                    gamesCursor.close();
                }
            }
            else
            {
                Log.e(LOG_TAG, "Game player migration failed - cursor is null!");
                success = false;
                return;
            }
            Log.w(LOG_TAG, "Game players and scores migrated");

            // Remove the backup tables
            Log.w(LOG_TAG, "Drop backup tables");
            // scores_temp is dropped only after every game's scores have been copied.
            sqLiteDatabase.execSQL("DROP TABLE scores_temp;");
            Log.w(LOG_TAG, "Backup tables dropped successfully!");

            // Reached only when every insert succeeded and the image, if there was one, was moved.
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Throwable throwable) {
            success = false;
            throw throwable;
        } finally {
            // Ends the transaction before the file is moved back. The database and the image
            // location are then consistent again in both outcomes.
            sqLiteDatabase.endTransaction();
            // A rolled back upgrade moves the profile image back, so that the next attempt finds it
            if(!success && filename != null)
                new File(context.getFilesDir(), ScoreResources.profileImagesPath + filename).renameTo(new File(context.getFilesDir(), "profile_image.jpg"));
            // success is false both after an early return and after a caught Throwable, so this
            // log covers both kinds of failure.
            if(success)
                Log.w(LOG_TAG, "Upgrade to version 3 completed successfully!");
            else
                Log.e(LOG_TAG, "Upgrade to version 3 failed!");
        }
    }
}
