/*
 * Backs up and restores the players table as players.json, together with the profile image files
 * it references. Backup writes a header and then every row, ordered by _id, as a serialized
 * PlayerRecord inside a players array, copying each referenced image from the app's files area
 * into the backup directory. Restore reads the header, accepts only version 1, inserts each record
 * with its stored _id and copies its image back. hasData decides whether the table holds anything
 * beyond a blank owner row, and clear empties the table. The key order written by backup is the
 * order restore requires.
 */
package com.jalsavio.backup.agent;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.jalsavio.backup.BackupException;
import com.jalsavio.backup.BackupHandler;
import com.jalsavio.backup.RestoreException;
import com.jalsavio.constants.ScoreResources;
import com.jalsavio.model.json.PlayerRecord;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class PlayersFileBackupAgent extends BackupHandler {

    public PlayersFileBackupAgent(Context context, File directory) {
        super(context, directory);
    }

    /**
     * Opens players.json through the base class and writes one object: the header, then the
     * players array. Any exception, including a BackupException raised by writePlayers, is logged
     * and rewrapped with the file name. The writer is closed in finally.
     */
    @Override
    public void backup(SQLiteDatabase db, int version) throws BackupException {
        JsonWriter jsonWriter = null;

        try {
            jsonWriter = openWriter("players.json");
            Gson gson = new GsonBuilder()
                    .create();

            jsonWriter.beginObject();
            writeHeader(jsonWriter, version, System.currentTimeMillis());
            writePlayers(db, jsonWriter, gson);
            jsonWriter.endObject();
        }
        catch (Exception e) {
            Log.e("PlayersFileBackupAgent", "Failed to write backup file: players.json", e);
            throw new BackupException("Failed to write backup file: players.json", e);
        }
        finally {
            if (null != jsonWriter) {
                try {
                    jsonWriter.close();
                } catch (IOException e) {
                    Log.e("PlayersFileBackupAgent", "Failed to close JSON output stream", e);
                    throw new BackupException("Failed to close JSON output stream", e);
                }
            }
        }
    }

    /**
     * Reads keys strictly in the order version, createdAt, players, because JsonReader cannot look
     * ahead. The timestamp is read and discarded. Any failure, including the RestoreExceptions
     * thrown inside, is rewrapped under "Failed to read backup file", with the original attached
     * as the cause.
     */
    @Override
    public void restore(SQLiteDatabase db) throws RestoreException {
        JsonReader jsonReader = null;

        try {
            jsonReader = openReader("players.json");
            Gson gson = new GsonBuilder()
                    .create();

            jsonReader.beginObject();
            if (!jsonReader.nextName().equals("version")) {
                Log.e("PlayersFileBackupAgent", "Could not get version information");
                throw new RestoreException("Could not get version information");
            }
            int version = jsonReader.nextInt();
            Log.d("PlayersFileBackupAgent", "Version " + version);
            if (!jsonReader.nextName().equals("createdAt")) {
                Log.e("PlayersFileBackupAgent", "Could not get timestamp information");
                throw new RestoreException("Could not get timestamp information");
            }
            jsonReader.nextString();

            // Only version 1 is understood. Any other number aborts the restore before a single
            // row is inserted.
            switch (version) {
                case 1:
                    readPlayers(db, jsonReader, gson);
                    jsonReader.endObject();
                    break;
                default:
                    Log.e("PlayersFileBackupAgent", "No version matched");
                    throw new RestoreException("No version matched");
            }
        }
        catch (Exception e) {
            Log.e("PlayersFileBackupAgent", "Failed to read backup file: players.json", e);
            throw new RestoreException("Failed to read backup file: players.json", e);
        }
        finally {
            if (null != jsonReader) {
                try {
                    jsonReader.close();
                } catch (IOException e) {
                    Log.e("PlayersFileBackupAgent", "Failed to close JSON input stream", e);
                    throw new RestoreException("Failed to close JSON input stream", e);
                }
            }
        }
    }

    /**
     * Returns true as soon as any row has an owner other than 1. Otherwise it loads the owner row
     * and returns false only when that row has an empty name, an empty profile image filename and
     * a NULL updated_at. For example, a table holding just the owner, with name "", image NULL and
     * updated_at NULL, gives false; once a name is set it gives true.
     */
    @Override
    public boolean hasData(SQLiteDatabase db) throws RestoreException {
        boolean hasData = true;

        // players not belonging to the owner always count as existing data
        String playersUnownedSelectionSql = "SELECT COUNT(*) as count FROM players WHERE owner != 1";
        // Rows whose owner is NULL are not counted here, because NULL != 1 is not true in SQL.
        Cursor cursorUnownedCount = db.rawQuery(playersUnownedSelectionSql, null);

        if (null == cursorUnownedCount) {
            Log.e("PlayersFileBackupAgent", "Could not check existing player data - cursor is null");
            throw new RestoreException("Could not check existing player data - cursor is null");
        }

        int count;
        try {
            cursorUnownedCount.moveToFirst();
            count = cursorUnownedCount.getInt(0);
        }
        finally {
            cursorUnownedCount.close();
        }

        // only the owner exists: check whether the owner has any profile information
        if (count <= 0) {
            String playersSelectionSql = "SELECT _id, uuid, name, owner, profile_image_filename, created_at, updated_at FROM players WHERE owner = 1";
            Cursor cursor = db.rawQuery(playersSelectionSql, null);

            if (null == cursor) {
                Log.e("PlayersFileBackupAgent", "Could not check existing player data - cursor is null");
                throw new RestoreException("Could not check existing player data - cursor is null");
            }

            PlayerRecord player = new PlayerRecord();

            try {
                // More than one row with owner = 1 is treated as an inconsistent table rather than
                // picking one of them.
                if (cursor.getCount() > 1) {
                    Log.e("PlayersFileBackupAgent", "Could not check existing player data - too many owners");
                    throw new RestoreException("Could not check existing player data - too many owners");
                }

                cursor.moveToFirst();

                if (!cursor.isNull(cursor.getColumnIndex("_id")))
                    player.id = cursor.getString(cursor.getColumnIndex("_id"));
                if (!cursor.isNull(cursor.getColumnIndex("uuid")))
                    player.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                if (!cursor.isNull(cursor.getColumnIndex("name")))
                    player.name = cursor.getString(cursor.getColumnIndex("name"));
                if (!cursor.isNull(cursor.getColumnIndex("owner")))
                    player.owner = cursor.getInt(cursor.getColumnIndex("owner"));
                if (!cursor.isNull(cursor.getColumnIndex("profile_image_filename")))
                    player.profileImageFilename = cursor.getString(cursor.getColumnIndex("profile_image_filename"));
                if (!cursor.isNull(cursor.getColumnIndex("created_at")))
                    player.createdAt = cursor.getString(cursor.getColumnIndex("created_at"));
                if (!cursor.isNull(cursor.getColumnIndex("updated_at")))
                    player.updatedAt = cursor.getString(cursor.getColumnIndex("updated_at"));
            }
            finally {
                cursor.close();
            }

            // the record found must belong to the owner
            if (player.owner != 1) {
                Log.e("PlayersFileBackupAgent", "Could not check existing player data - owner is not owner");
                throw new RestoreException("Could not check existing player data - owner is not owner");
            }
            // Only updated_at is tested for null alone, so an empty string there still counts as
            // data.
            if (TextUtils.isEmpty(player.name) &&
                    TextUtils.isEmpty(player.profileImageFilename) &&
                    null == player.updatedAt) {
                hasData = false;
            }
        }

        return hasData;
    }

    /**
     * A null where clause deletes every row of players, the owner row included.
     */
    @Override
    public void clear(SQLiteDatabase db) {
        db.delete("players", null, null);
        Log.d("PlayersFileBackupAgent", "All rows deleted from the players table");
    }

    /**
     * Copies one image between two directories under the same name, keeping the file's
     * modification date through the third argument of FileUtils.copyFile. A missing source is
     * logged and returned as false rather than thrown, so a player whose image file is absent does
     * not stop backup or restore. A real copy failure still throws IOException.
     */
    private boolean copyProfileImage(String filename, File fromDir, File toDir) throws IOException {
        boolean copied = true;
        // Only the last name segment is used, so the copy stays inside both image directories
        filename = new File(filename).getName();
        File sourceFile = new File(fromDir, filename);
        File destFile = new File(toDir, filename);
        // NOTE: it can happen that a player exists who does not have an associated
        // profile photo
        if (sourceFile.exists()) {
            FileUtils.copyFile(sourceFile, destFile, true);
        }
        else {
            Log.d("PlayersFileBackupAgent", "Profile image file does not exist:" + sourceFile.getAbsolutePath());
            copied = false;
        }

        return copied;
    }

    /**
     * Builds one PlayerRecord per row. Columns that are NULL leave their record field unset, and
     * reference fields left null are omitted from the output, since this Gson instance was built
     * without serializeNulls. The array name and brackets are written around the loop, and the
     * cursor is closed in finally.
     */
    private void writePlayers(SQLiteDatabase db, JsonWriter jsonWriter, Gson gson) throws BackupException, IOException {
        String selectSql = "SELECT _id, uuid, name, owner, profile_image_filename, created_at, updated_at FROM players ORDER BY _id ASC;";
        Cursor cursor = db.rawQuery(selectSql, null);
        if (null == cursor) {
            Log.e("PlayersFileBackupAgent", "Players backup failed - cursor is null!");
            throw new BackupException("Players backup failed - cursor is null!");
        }
        jsonWriter.name("players");
        jsonWriter.beginArray();
        try {
            while (cursor.moveToNext()) {
                PlayerRecord record = new PlayerRecord();
                if (!cursor.isNull(cursor.getColumnIndex("_id")))
                    record.id = cursor.getString(cursor.getColumnIndex("_id"));
                if (!cursor.isNull(cursor.getColumnIndex("uuid")))
                    record.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                if (!cursor.isNull(cursor.getColumnIndex("name")))
                    record.name = cursor.getString(cursor.getColumnIndex("name"));
                if (!cursor.isNull(cursor.getColumnIndex("owner")))
                    record.owner = cursor.getInt(cursor.getColumnIndex("owner"));
                if (!cursor.isNull(cursor.getColumnIndex("profile_image_filename"))) {
                    record.profileImageFilename = cursor.getString(cursor.getColumnIndex("profile_image_filename"));
                    // The source is the profile images folder under the app's internal files
                    // directory. The target is the subfolder of the backup directory with the same
                    // name.
                    String fromPathName = context.getFilesDir().getAbsolutePath() + File.separator + ScoreResources.profileImagesPath;
                    File fromDir = new File(fromPathName);
                    File toDir = new File(directory, ScoreResources.profileImagesPath);
                    // A false result only means no image file existed; the row is still written.
                    if (copyProfileImage(record.profileImageFilename, fromDir, toDir)) {
                        Log.d("PlayersFileBackupAgent", "Profile image successfully backed up: " + record.profileImageFilename);
                    }
                }
                if (!cursor.isNull(cursor.getColumnIndex("created_at")))
                    record.createdAt = cursor.getString(cursor.getColumnIndex("created_at"));
                if (!cursor.isNull(cursor.getColumnIndex("updated_at")))
                    record.updatedAt = cursor.getString(cursor.getColumnIndex("updated_at"));

                gson.toJson(record, PlayerRecord.class, jsonWriter);
            }
        }
        catch (IOException e) {
            Log.e("PlayersFileBackupAgent", "Could not backup profile image");
            throw new BackupException("Profile image backup failed");
        }
        finally {
            cursor.close();
        }
        // The array is closed after the cursor, and the caller then closes the enclosing object.
        jsonWriter.endArray();
    }

    /**
     * Expects the players key directly after the header. It deserializes each array element into a
     * PlayerRecord and inserts it with its stored _id, so restored rows keep their original ids.
     * Restoring a player's image comes after inserting that player's row.
     */
    private void readPlayers(SQLiteDatabase db, JsonReader jsonReader, Gson gson) throws RestoreException, IOException {
        if (!jsonReader.nextName().equals("players")) {
            Log.e("PlayersFileBackupAgent", "Syntax error in players JSON file: No property players");
            throw new RestoreException("Syntax error in players JSON file: No property players");
        }
        jsonReader.beginArray();
        while (jsonReader.hasNext()) {
            PlayerRecord record = gson.fromJson(jsonReader, PlayerRecord.class);
            ContentValues values = new ContentValues();
            values.put("_id", record.id);
            values.put("uuid", record.uuid);
            values.put("name", record.name);
            values.put("owner", record.owner);
            values.put("profile_image_filename", record.profileImageFilename);
            values.put("created_at", record.createdAt);
            values.put("updated_at", record.updatedAt);

            // SQLiteDatabase.insert returns -1 on failure. The message lists the record's fields
            // so the offending row can be identified.
            if (db.insert("players", null, values) == -1) {
                String msg = "Player restore failed: uuid = " + record.uuid +
                        ", name = " + record.name +
                        ", owner = " + record.owner +
                        ", profile image filename = " + record.profileImageFilename +
                        ", created_at = " + record.createdAt +
                        ", updated_at = " + record.updatedAt;
                Log.e("PlayersFileBackupAgent", msg);
                throw new RestoreException(msg);
            }

            // copy the profile image back from the backup to the files area
            if (!TextUtils.isEmpty(record.profileImageFilename)) {
                // The direction is reversed from writePlayers: images go from the backup subfolder
                // back into the internal files area.
                File fromDir = new File(directory, ScoreResources.profileImagesPath);
                String toPathName = context.getFilesDir().getAbsolutePath() + File.separator + ScoreResources.profileImagesPath;
                File toDir = new File(toPathName);
                try {
                    if (copyProfileImage(record.profileImageFilename, fromDir, toDir)) {
                        Log.d("PlayersFileBackupAgent", "Profile image successfully imported: " + record.profileImageFilename);
                    }
                }
                catch (IOException e) {
                    Log.e("PlayersFileBackupAgent", "Could not import profile image");
                    throw new RestoreException("Profile image import failed");
                }
            }
        }
        // endArray fails if unread elements remain. The caller then closes the enclosing object.
        jsonReader.endArray();
        Log.d("PlayersFileBackupAgent", "All players restored successfully");
    }

}
