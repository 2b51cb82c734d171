/*
 * Writes and checks a meta.json file that guards the other backup files. On backup it writes a
 * header and then SHA-256 checksums of courses.json, games.json and players.json as they exist in
 * the backup directory. On restore it reads the header, accepts only version 1, recomputes the
 * three checksums and throws if any differs from the stored one. Backup reads those three files
 * from disk, so it must run after they have been written. Stored and recomputed values both come
 * from fileChecksum, and the database is never touched.
 */
package com.jalsavio.backup.agent;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalsavio.backup.BackupException;
import com.jalsavio.backup.BackupHandler;
import com.jalsavio.backup.RestoreException;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MetaFileBackupAgent extends BackupHandler {

    public MetaFileBackupAgent(Context context, File directory) {
        super(context, directory);
    }

    /**
     * Opens meta.json through the base class, begins one JSON object, then writes the header
     * followed by the checksum properties in the fixed order courses, games, players that
     * verifyChecksums later expects. Any failure, including a BackupException raised by
     * writeChecksums, is logged and rewrapped with the file name. The writer is closed in finally
     * on both the success and the failure path.
     */
    @Override
    public void backup(SQLiteDatabase db, int version) throws BackupException {
        JsonWriter jsonWriter = null;

        try {
            jsonWriter = openWriter("meta.json");
            new GsonBuilder()
                    .create();

            // write header: version & created_at
            jsonWriter.beginObject();
            writeHeader(jsonWriter, version, System.currentTimeMillis());
            // write checksums
            writeChecksums(jsonWriter);

            jsonWriter.endObject();
        }
        catch (Exception e) {
            Log.e("MetaFileBackupAgent", "Failed to write backup file: meta.json", e);
            throw new BackupException("Failed to write backup file: meta.json", e);
        }
        finally {
            if (null != jsonWriter) {
                try {
                    jsonWriter.close();
                } catch (IOException e) {
                    Log.e("MetaFileBackupAgent", "Failed to close JSON output stream", e);
                    throw new BackupException("Failed to close JSON output stream", e);
                }
            }
        }
    }

    /**
     * JsonReader is sequential, so keys must appear exactly in the order version, createdAt, then
     * the version-specific body. A file holding the same keys in another order is rejected. Every
     * RestoreException thrown inside the try is caught by the general handler and rewrapped, so
     * callers see it as the cause under the "Failed to read" message.
     */
    @Override
    public void restore(SQLiteDatabase db) throws RestoreException {
        JsonReader jsonReader = null;

        try {
            jsonReader = openReader("meta.json");
            new GsonBuilder()
                    .create();

            jsonReader.beginObject();
            if (!jsonReader.nextName().equals("version")) {
                Log.e("MetaFileBackupAgent", "Could not get version information");
                throw new RestoreException("Could not get version information");
            }
            int version = jsonReader.nextInt();
            Log.d("MetaFileBackupAgent", "Version " + version);
            if (!jsonReader.nextName().equals("createdAt")) {
                Log.e("MetaFileBackupAgent", "Could not get timestamp information");
                throw new RestoreException("Could not get timestamp information");
            }
            // The timestamp is consumed and discarded. Gson's nextString also accepts a numeric
            // token, returning it as text.
            jsonReader.nextString();

            // Only version 1 has a known layout. For example, a file carrying version 2 ends in
            // "No version matched".
            switch (version) {
                case 1:
                    verifyChecksums(jsonReader);
                    // Closing the object checks that nothing follows the players checksum. An
                    // extra property makes endObject throw.
                    jsonReader.endObject();
                    break;
                default:
                    Log.e("MetaFileBackupAgent", "No version matched");
                    throw new RestoreException("No version matched");
            }
        }
        catch (Exception e) {
            Log.e("MetaFileBackupAgent", "Failed to read backup file: meta.json", e);
            throw new RestoreException("Failed to read backup file: meta.json", e);
        }
        finally {
            if (null != jsonReader) {
                try {
                    jsonReader.close();
                } catch (IOException e) {
                    Log.e("MetaFileBackupAgent", "Failed to close JSON input stream", e);
                    throw new RestoreException("Failed to close JSON input stream", e);
                }
            }
        }
    }

    /**
     * This agent contributes no database rows, so it reports none and clearing has nothing to
     * remove.
     */
    @Override
    public boolean hasData(SQLiteDatabase db) {
        return false;
    }

    @Override
    public void clear(SQLiteDatabase db) {
        return;
    }

    /**
     * Streams the file through md in 1024-byte chunks, adds a fixed string after the content, then
     * calls digest(), which also resets md so the same instance can hash the next file. Each
     * digest byte is rendered with Integer.toHexString on its unsigned value without zero padding.
     * For example, bytes 0x0a and 0xff give "a" and "ff", so the result has at most 64 characters
     * and its length varies.
     */
    private String fileChecksum(MessageDigest md, File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        BufferedInputStream bis = new BufferedInputStream(fis, 1024);

        byte[] buffer = new byte[1024];
        int count = 0;

        while ((count = bis.read(buffer, 0, 1024)) != -1) {
            md.update(buffer, 0, count);
        }

        // This constant becomes part of every checksum, so backup and restore must append the
        // identical bytes for stored and recomputed values to match.
        md.update("CHECKSUM_SALT_PLACEHOLDER".getBytes());

        bis.close();

        byte[] data = md.digest();
        StringBuffer sb = new StringBuffer("");

        for (int i = 0; i < data.length; ++i) {
            sb.append(Integer.toHexString(data[i] & 0xff));
        }

        return sb.toString();
    }

    /**
     * Hashes the three data files with one MessageDigest and appends their checksums as properties
     * of the object that is already open.
     */
    private void writeChecksums(JsonWriter jsonWriter) throws BackupException, IOException {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
        }
        catch (NoSuchAlgorithmException e) {
            Log.e("MetaFileBackupAgent", "Could not get checksum algorithm");
            throw new BackupException("Checksum calculation failed - no such checksum algorithm");
        }

        String coursesChecksum;
        String gamesChecksum;
        String playersChecksum;
        File coursesFile = fileFor("courses.json");
        File gamesFile = fileFor("games.json");
        File playersFile = fileFor("players.json");

        try {
            // Because digest() resets md after each file, the call order does not change any
            // value. An IOException, for example from a file that is absent, becomes a
            // BackupException.
            coursesChecksum = fileChecksum(md, coursesFile);
            gamesChecksum = fileChecksum(md, gamesFile);
            playersChecksum = fileChecksum(md, playersFile);
        }
        catch (IOException e) {
            Log.e("MetaFileBackupAgent", "Could not calculate file checksums");
            throw new BackupException("Checksum calculation failed");
        }

        // These property names and their order must match what verifyChecksums reads.
        jsonWriter.name("courses").value(coursesChecksum);
        jsonWriter.name("games").value(gamesChecksum);
        jsonWriter.name("players").value(playersChecksum);
    }

    /**
     * Reads all three stored values first, then hashes the current files and compares each pair,
     * throwing on the first mismatch. For example, if only games.json changed after backup, the
     * courses check passes and the games check throws.
     */
    private void verifyChecksums(JsonReader jsonReader) throws RestoreException, IOException {
        String coursesChecksum, gamesChecksum, playersChecksum;

        // get checksums from JSON
        if (!jsonReader.nextName().equals("courses")) {
            Log.e("MetaFileBackupAgent", "Syntax error in meta JSON file: No property courses");
            throw new RestoreException("Syntax error in meta JSON file: No property courses");
        }

        coursesChecksum = jsonReader.nextString();

        if (!jsonReader.nextName().equals("games")) {
            Log.e("MetaFileBackupAgent", "Syntax error in meta JSON file: No property games");
            throw new RestoreException("Syntax error in meta JSON file: No property games");
        }

        gamesChecksum = jsonReader.nextString();

        if (!jsonReader.nextName().equals("players")) {
            Log.e("MetaFileBackupAgent", "Syntax error in meta JSON file: No property players");
            throw new RestoreException("Syntax error in meta JSON file: No property players");
        }

        playersChecksum = jsonReader.nextString();

        // calculate checksums for current files
        MessageDigest md = null;
        // A fresh digest is obtained here, independent of the reader position, after all three
        // stored strings have been consumed.
        try {
            md = MessageDigest.getInstance("SHA-256");
        }
        catch (NoSuchAlgorithmException e) {
            Log.e("MetaFileBackupAgent", "Could not get checksum algorithm", e);
            throw new RestoreException("Checksum calculation failed - no such checksum algorithm", e);
        }

        File coursesFile = fileFor("courses.json");
        File gamesFile = fileFor("games.json");
        File playersFile = fileFor("players.json");

        String coursesFileChecksum, gamesFileChecksum, playersFileChecksum;
        try {
            coursesFileChecksum = fileChecksum(md, coursesFile);
            gamesFileChecksum = fileChecksum(md, gamesFile);
            playersFileChecksum = fileChecksum(md, playersFile);
        }
        catch (IOException e) {
            Log.e("MetaFileBackupAgent", "Could not calculate file checksums", e);
            throw new RestoreException("Checksum calculation failed", e);
        }

        // verify checksums
        if (!coursesFileChecksum.equals(coursesChecksum)) {
            Log.e("MetaFileBackupAgent", "Checksum for courses file does not match");
            throw new RestoreException("Checksum for courses file does not match");
        }
        if (!gamesFileChecksum.equals(gamesChecksum)) {
            Log.e("MetaFileBackupAgent", "Checksum for games file does not match");
            throw new RestoreException("Checksum for games file does not match");
        }
        if (!playersFileChecksum.equals(playersChecksum)) {
            Log.e("MetaFileBackupAgent", "Checksum for players file does not match");
            throw new RestoreException("Checksum for players file does not match");
        }

        Log.d("MetaFileBackupAgent", "All checksums match");
    }
}
