/*
 * Backs up the courses and holes tables to a JSON file named courses.json and restores them from
 * it. backup opens one top-level object, passes the schema version and current time to
 * writeHeader, and then has writeTables write a "courses" array followed by a "holes" array.
 * restore expects "version" and then "createdAt" as the first two names. For version 1 it hands
 * off to readTables, which must find "courses" before "holes" and inserts each element as it reads
 * it. hasData and clear let a caller check whether either table holds rows and empty both tables.
 */
package com.jalsavio.backup.agent;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalsavio.backup.BackupException;
import com.jalsavio.backup.RestoreException;
import com.jalsavio.backup.BackupHandler;
import com.jalsavio.model.json.Course;
import com.jalsavio.model.json.Hole;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.IOException;

/**
 * A concrete backup handler for course backups
 */
public class CoursesFileBackupAgent extends BackupHandler {
    private static final String TAG = "CoursesFileBackupAgent";

    /**
     * Ctor
     *
     * @param context       Application context
     * @param backupPath    Path where the backup file is located
     */
    public CoursesFileBackupAgent(Context context, File backupPath) {
        super(context, backupPath);
    }

    /**
     * Perform the backup for all course data
     *
     * @param db        The database instance
     * @param version   Database schema version
     * @throws BackupException
     */
    @Override
    public void backup(SQLiteDatabase db, int version) throws BackupException {
        // Declared outside the try so that finally can close it; it stays null when openWriter
        // throws.
        JsonWriter writer = null;
        String filename = "courses.json";

        try {
            writer = openWriter(filename);
            Gson gson = new GsonBuilder().create();

            // restore reads the fields back strictly in the order they are written here, so
            // reordering the header or the two arrays makes existing backups unreadable.
            writer.beginObject();
            writeHeader(writer, version, System.currentTimeMillis());
            writeTables(db, writer, gson);
            writer.endObject();
        }
        catch (Exception e) {
            // Every failure, including a BackupException thrown by writeTables, is wrapped again,
            // so the original exception arrives as the cause of this one.
            Log.e(TAG, "Failed to write backup file: " + filename, e);
            throw new BackupException("Failed to write backup file: "
                    + filename, e);
        }
        finally {
            // Closing also flushes the writer; if close fails after the try already failed, the
            // exception thrown here replaces the one from catch.
            try {
                if (writer != null) {
                    writer.close();
                }
            }
            catch (IOException e) {
                Log.e(TAG, "Failed to close JSON output stream", e);
                throw new BackupException("Failed to close JSON output stream", e);
            }
        }
    }

    /**
     * Restore all courses into the database
     *
     * @param db    The database instance
     * @throws RestoreException
     */
    @Override
    public void restore(SQLiteDatabase db) throws RestoreException {
        // Kept outside the try so that finally can close it; it stays null when openReader throws.
        JsonReader reader = null;
        String filename = "courses.json";

        try {
            reader = openReader(filename);

            Gson gson = new GsonBuilder().create();
            reader.beginObject();

            // Names are checked by position, not looked up, so a file listing createdAt before
            // version is rejected even though JSON objects are unordered.
            String name = reader.nextName();

            if (!name.equals("version")) {
                Log.e(TAG, "Could not get version information");
                throw new RestoreException("Could not get version information");
            }

            int version = reader.nextInt();
            Log.d(TAG, "Version " + version);

            // createdAt must directly follow version; nextString below accepts either a string or
            // a number token.
            name = reader.nextName();
            if (!name.equals("createdAt")) {
                Log.e(TAG, "Could not get timestamp information");
                throw new RestoreException("Could not get timestamp information");
            }
            // the timestamp is read but not used
            reader.nextString();

            // Only version 1 is understood: a file with version 2 throws here, and catch wraps
            // that again, so callers see "Failed to read backup file" with "No version matched" as
            // the cause.
            switch (version) {
                case 1: {
                    readTables(db, reader, gson);
                    // Closes the top-level object, so any extra field after the "holes" array
                    // makes the restore fail.
                    reader.endObject();
                } break;

                default: {
                    Log.e(TAG, "No version matched");
                    throw new RestoreException("No version matched");
                }
            }
        }
        catch (Exception e) {
            Log.e(TAG, "Failed to read backup file: " + filename, e);
            throw new RestoreException("Failed to read backup file: "
                    + filename, e);
        }
        finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            }
            catch (IOException e) {
                Log.e(TAG, "Failed to close JSON input stream", e);
                throw new RestoreException(
                        "Failed to close JSON input stream", e);
            }
        }
    }

    /**
     * Write all courses into JSON format file
     *
     * @param db        The database instance
     * @param writer    JSON writer
     * @param gson      GSON parser
     *
     * @throws BackupException
     * @throws IOException
     */
    private void writeTables(
            SQLiteDatabase db,
            JsonWriter writer,
            Gson gson)
        throws BackupException, IOException
    {
        // write all of the course table data to the JSON file
        Cursor c = db.rawQuery(
                "SELECT _id, uuid, name, created_at, updated_at " +
                        "FROM courses ORDER BY _id ASC;", null);
        // A null cursor aborts before anything is written for this table.
        if (c == null) {
            Log.e(TAG, "Courses backup failed - cursor is null!");
            throw new BackupException("Courses backup failed - cursor is null");
        }


        // The name and the array start are written before the try, and the array is ended only
        // after the loop finishes, so an exception mid-loop leaves the JSON unterminated and
        // reaches backup's catch.
        writer.name("courses");
        writer.beginArray();
        try {
            // store the course data as JSON objects in the array
            while (c.moveToNext()) {
                // Each column is copied only when not NULL, so a NULL column leaves that Course
                // field unset.
                Course course = new Course();

                if (!c.isNull(c.getColumnIndex("_id"))) {
                    course.id = c.getString(c.getColumnIndex("_id"));
                }

                if (!c.isNull(c.getColumnIndex("uuid"))) {
                    course.uuid = c.getString(c.getColumnIndex("uuid"));
                }

                if (!c.isNull(c.getColumnIndex("name"))) {
                    course.name = c.getString(c.getColumnIndex("name"));
                }

                if (!c.isNull(c.getColumnIndex("created_at"))) {
                    course.createdAt = c.getString(c.getColumnIndex("created_at"));
                }

                if (!c.isNull(c.getColumnIndex("updated_at"))) {
                    course.updatedAt = c.getString(c.getColumnIndex("updated_at"));
                }

                // Gson streams each object straight into the open array rather than building the
                // whole list in memory.
                gson.toJson(course, Course.class, writer);
            }
        }
        finally {
            // Closed in finally so that the cursor is released even when Gson or the writer
            // throws.
            c.close();
        }
        writer.endArray();

        // write all of the hole table data to the JSON file
        c = db.rawQuery(
                "SELECT _id, uuid, course_uuid, hole, par, created_at, updated_at " +
                        "FROM holes ORDER BY _id ASC;", null);
        if (c == null) {
            Log.e(TAG, "Hole backup failed - cursor is null!");
            throw new BackupException("Hole backup failed - cursor is null");
        }

        // The holes array follows courses inside the same top-level object, matching the order
        // readTables expects.
        writer.name("holes");
        writer.beginArray();
        try {
            while (c.moveToNext()) {
                Hole hole = new Hole();

                if (!c.isNull(c.getColumnIndex("_id"))) {
                    hole.id = c.getString(c.getColumnIndex("_id"));
                }

                if (!c.isNull(c.getColumnIndex("uuid"))) {
                    hole.uuid = c.getString(c.getColumnIndex("uuid"));
                }

                if (!c.isNull(c.getColumnIndex("course_uuid"))) {
                    hole.courseUuid = c.getString(c.getColumnIndex("course_uuid"));
                }

                if (!c.isNull(c.getColumnIndex("hole"))) {
                    hole.hole = c.getInt(c.getColumnIndex("hole"));
                }

                if (!c.isNull(c.getColumnIndex("par"))) {
                    hole.par = c.getInt(c.getColumnIndex("par"));
                }

                if (!c.isNull(c.getColumnIndex("created_at"))) {
                    hole.createdAt = c.getString(c.getColumnIndex("created_at"));
                }

                if (!c.isNull(c.getColumnIndex("updated_at"))) {
                    hole.updatedAt = c.getString(c.getColumnIndex("updated_at"));
                }

                gson.toJson(hole, Hole.class, writer);
            }
        }
        finally {
            c.close();
        }

        writer.endArray();
    }

    /**
     * Read the courses and holes arrays from the JSON file and insert them into the database
     */
    private void readTables(
            SQLiteDatabase db,
            JsonReader reader,
            Gson gson)
        throws RestoreException, IOException
    {
        // After the header, the next name must be "courses"; "holes" is checked only once the
        // whole courses array has been consumed.
        String name = reader.nextName();

        if (!name.equals("courses")) {
            Log.e(TAG, "Syntax error in courses JSON file: No property "
                    + "courses");
            throw new RestoreException(
                    "Syntax error in courses JSON file: No property "
                    + "courses");
        }

        reader.beginArray();
        while (reader.hasNext()) {
            // Gson consumes exactly one array element from the stream per call, so hasNext stays
            // accurate for the next iteration.
            Course course = gson.fromJson(reader, Course.class);

            ContentValues values = new ContentValues();
            // _id is put back as saved, so restored rows keep their original ids; a field missing
            // from the JSON puts null into its column.
            values.put("_id", course.id);
            values.put("uuid", course.uuid);
            values.put("name", course.name);
            values.put("created_at", course.createdAt);
            values.put("updated_at", course.updatedAt);

            // insert returns -1 on failure, and the first failing row aborts the restore; no
            // transaction is opened here, so rows inserted before it stay unless the caller wraps
            // the restore in one.
            if (db.insert("courses", null, values) == -1) {
                Log.e(TAG, "Course restore failed: uuid = " + course.uuid
                        + ", course name = " + course.name
                        + ", created_at = " + course.createdAt
                        + ", updated_at = " + course.updatedAt);

                throw new RestoreException("Course restore failed: uuid = " + course.uuid
                        + ", course name = " + course.name
                        + ", created_at = " + course.createdAt
                        + ", updated_at = " + course.updatedAt);
            }
        }

        reader.endArray();
        Log.d(TAG, "All courses restored successfully");

        name = reader.nextName();

        if (!name.equals("holes")) {
            Log.e(TAG, "Syntax error in courses JSON file: No property "
                    + "holes");
            throw new RestoreException(
                    "Syntax error in courses JSON file: No property "
                            + "holes");
        }

        reader.beginArray();
        while (reader.hasNext()) {
            // Each hole is read and inserted one at a time, the same way as courses.
            Hole hole = gson.fromJson(reader, Hole.class);

            ContentValues values = new ContentValues();
            values.put("_id", hole.id);
            values.put("uuid", hole.uuid);
            values.put("course_uuid", hole.courseUuid);
            values.put("hole", hole.hole);
            values.put("par", hole.par);
            values.put("created_at", hole.createdAt);
            values.put("updated_at", hole.updatedAt);

            // A failing hole insert throws, leaving all courses and the earlier holes already
            // inserted.
            if (db.insert("holes", null, values) == -1) {
                Log.e(TAG, "Hole restore failed: uuid = " + hole.uuid
                        + ", course_uuid = " + hole.courseUuid
                        + ", hole = " + hole.hole
                        + ", par = " + hole.par
                        + ", created_at = " + hole.createdAt
                        + ", updated_at = " + hole.updatedAt);

                throw new RestoreException("Hole restore failed: uuid = " + hole.uuid
                        + ", course_uuid = " + hole.courseUuid
                        + ", hole = " + hole.hole
                        + ", par = " + hole.par
                        + ", created_at = " + hole.createdAt
                        + ", updated_at = " + hole.updatedAt);

            }
        }

        reader.endArray();
        Log.d(TAG, "All holes restored successfully");
    }

    /**
     * Check if there are any records in either the courses or holes tables
     *
     * @param db    The database instance
     * @return      True if there are rows stored in one of the tables
     * @throws RestoreException
     */
    @Override
    public boolean hasData(SQLiteDatabase db) throws RestoreException {
        // Every path that reaches the return assigns this again, so the initial value never
        // decides the result.
        boolean hasData = true;

        // Courses are counted first, and holes are queried only when courses is empty; for
        // example, 0 courses and 3 holes returns true.
        Cursor c = db.rawQuery("SELECT COUNT(*) as count FROM courses;", null);
        if (c == null) {
            Log.e(TAG, "Could not check existing course data - cursor is null");
            throw new RestoreException("Could not check existing course data - cursor is null");
        }

        try {
            // COUNT(*) always yields exactly one row, so the result of moveToFirst is not checked.
            c.moveToFirst();
            int rowCount = c.getInt(0);
            if (rowCount > 0) {
                hasData = true;
            }
            else {
                // The first cursor is closed before c is reassigned, because finally closes only
                // the cursor c refers to at the end.
                c.close();

                c = db.rawQuery("SELECT COUNT(*) as count FROM holes;", null);
                // If this query returns null, c is null and finally skips the close.
                if (c == null) {
                    Log.e(TAG, "Could not check existing course data - cursor is null");
                    throw new RestoreException("Could not check existing course data - cursor is null");
                }

                c.moveToFirst();
                rowCount = c.getInt(0);

                if (rowCount > 0) {
                    hasData = true;
                }
                else {
                    hasData = false;
                }
            }
        }
        finally {
            if (c != null) {
                c.close();
            }
        }

        return hasData;
    }

    /**
     * Clear the courses and holes tables
     *
     * @param db    The database instance
     */
    @Override
    public void clear(SQLiteDatabase db) {
        // A null where clause deletes every row; both deletes run without a transaction, courses
        // before holes.
        db.delete("courses", null, null);
        Log.d(TAG, "All rows deleted from the courses table");

        db.delete("holes", null, null);
        Log.d(TAG, "All rows deleted from the holes table");
    }
}
