/*
 * Copies the rows of four game tables (games, game_players, game_holes, scores) between the SQLite
 * database and one JSON file, games.json, opened through the base class. backup starts a JSON
 * object, has the base class write a header, then writeGames appends four named arrays, one per
 * table, in a fixed order. restore reads the version and createdAt header names, accepts only
 * version 1, and hands the reader to readGames, which expects the same four arrays in the same
 * order and inserts each element as a row. hasData and clear work on the same four tables, so a
 * change to the table list must be made in all five methods.
 */
package com.jalsavio.backup.agent;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalsavio.backup.BackupException;
import com.jalsavio.backup.BackupHandler;
import com.jalsavio.backup.RestoreException;
import com.jalsavio.model.backup.GameHoleRecord;
import com.jalsavio.model.backup.GamePlayerRecord;
import com.jalsavio.model.backup.GameRecord;
import com.jalsavio.model.backup.ScoreRecord;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.IOException;

/**
 * Handles only the game tables; the file name and JSON layout are fixed here, while opening
 * streams and writing the header come from BackupHandler.
 */
public class GamesBackupAgent extends BackupHandler {

  /**
   * Keeps no state of its own; both arguments go straight to the base class.
   */
  public GamesBackupAgent(Context context, File backupFolder) {
    super(context, backupFolder);
  }

  /**
   * Writes the whole file in one pass: open the writer, begin the root object, write the header
   * with the current time, write the four arrays, close the root object. Any failure surfaces as a
   * BackupException.
   */
  @Override
  public void backup(final SQLiteDatabase db, final int version) throws BackupException {
    JsonWriter writer = null;
    try {
      // Open the backup file writer
      writer = openWriter("games.json");

      // Create gson
      Gson gson = new GsonBuilder().create();

      // Write file header
      writer.beginObject();
      // The creation time is passed as epoch milliseconds; restore reads it back as a string and
      // ignores it.
      writeHeader(writer, version, System.currentTimeMillis());

      // Write games, game players, game holes and scores
      writeGames(db, writer, gson);

      // End JSON
      writer.endObject();
    } catch (Exception e) {
      // Because this catches every Exception, a BackupException thrown inside writeGames is
      // wrapped again under this message, with the original kept as its cause.
      Log.e("GamesFileBackupAgent", "Failed to write backup file: games.json", e);
      throw new BackupException("Failed to write backup file: games.json", e);
    } finally {
      if (writer != null) {
        try {
          // This runs on both success and failure; a throw from here replaces any exception
          // already leaving the catch block.
          writer.close();
        } catch (IOException e) {
          Log.e("GamesFileBackupAgent", "Failed to close JSON output stream", e);
          throw new BackupException("Failed to close JSON output stream", e);
        }
      }
    }
  }

  /**
   * Reads the header in strict order, first the name version, then createdAt, and only then the
   * table data. Any deviation throws a RestoreException.
   */
  @Override
  public void restore(final SQLiteDatabase db) throws RestoreException {
    JsonReader reader = null;
    try {
      // Open the backup file reader
      reader = openReader("games.json");

      // Create gson
      Gson gson = new GsonBuilder().create();

      // Check header
      reader.beginObject();

      // nextName itself throws if the next token is not a property name, for example when the root
      // object is empty; that error is wrapped by the catch below.
      if (!reader.nextName().equals("version")) {
        Log.e("GamesFileBackupAgent", "Could not get version information");
        throw new RestoreException("Could not get version information");
      }

      // nextInt accepts a JSON number or a numeric string; anything else throws and is reported as
      // a read failure.
      int version = reader.nextInt();

      Log.d("GamesFileBackupAgent", "Version " + version);

      if (!reader.nextName().equals("createdAt")) {
        Log.e("GamesFileBackupAgent", "Could not get timestamp information");
        throw new RestoreException("Could not get timestamp information");
      }

      // The timestamp is not used
      reader.nextString();

      // Only layout 1 is understood; a file written with any other version number, such as 2, is
      // rejected before any row is inserted.
      switch (version) {
        case 1:
          // Read games
          readGames(db, reader, gson);

          // endObject fails if the root object has any property after scores, so extra top-level
          // data makes the whole restore fail even though the rows are already inserted.
          reader.endObject();
          break;

        default:
          Log.e("GamesFileBackupAgent", "No version matched");
          throw new RestoreException("No version matched");
      }
    } catch (Exception e) {
      // Every failure above, including the RestoreExceptions thrown for a bad header or unknown
      // version, is wrapped here with the file name, with the original as the cause.
      Log.e("GamesFileBackupAgent", "Failed to read backup file: games.json", e);
      throw new RestoreException("Failed to read backup file: games.json", e);
    } finally {
      if (reader != null) {
        try {
          // Closing the reader also closes the stream it was built on; a failure here supersedes
          // any exception from the catch block.
          reader.close();
        } catch (IOException e) {
          Log.e("GamesFileBackupAgent", "Failed to close JSON input stream", e);
          throw new RestoreException("Failed to close JSON input stream", e);
        }
      }
    }
  }

  /**
   * Runs one query per table and streams each row as a JSON object inside a named array, closing
   * each cursor before the next query. The property order (games, gamePlayers, gameHoles, scores)
   * must match what readGames expects, since the reader checks each name in sequence.
   */
  private void writeGames(SQLiteDatabase db, JsonWriter writer, Gson gson) throws BackupException, IOException {
    // Ordering by _id makes the output order repeatable; _id is read as a string even though it is
    // stored back under the same column on restore.
    Cursor cGames = db.rawQuery("SELECT _id, uuid, course_uuid, description, started_at, ended_at, created_at, updated_at FROM games ORDER BY _id ASC;", null);
    // rawQuery should return a cursor rather than null, but a null result is treated as a failure
    // before any output for this table is written.
    if (cGames == null) {
      Log.e("GamesFileBackupAgent", "Games backup failed - cursor is null!");
      throw new BackupException("Games backup failed - cursor is null!");
    }

    // The name must be written before beginArray, and it is written only after the query
    // succeeded, so a null cursor never leaves a dangling property name.
    writer.name("games");

    writer.beginArray();
    try {
      // An empty table still produces an empty array, which readGames accepts, so every backup
      // contains all four properties.
      while (cGames.moveToNext()) {
        GameRecord game = new GameRecord();

        // Columns that are NULL in the database leave the record field unset; with the default
        // Gson settings used here null fields are left out of the JSON object.
        if (!cGames.isNull(cGames.getColumnIndex("_id"))) {
          game.id = cGames.getString(cGames.getColumnIndex("_id"));
        }
        if (!cGames.isNull(cGames.getColumnIndex("uuid"))) {
          game.uuid = cGames.getString(cGames.getColumnIndex("uuid"));
        }
        if (!cGames.isNull(cGames.getColumnIndex("course_uuid"))) {
          game.courseUuid = cGames.getString(cGames.getColumnIndex("course_uuid"));
        }
        if (!cGames.isNull(cGames.getColumnIndex("description"))) {
          game.description = cGames.getString(cGames.getColumnIndex("description"));
        }
        if (!cGames.isNull(cGames.getColumnIndex("started_at"))) {
          game.startedAt = cGames.getString(cGames.getColumnIndex("started_at"));
        }
        if (!cGames.isNull(cGames.getColumnIndex("ended_at"))) {
          game.endedAt = cGames.getString(cGames.getColumnIndex("ended_at"));
        }
        if (!cGames.isNull(cGames.getColumnIndex("created_at"))) {
          game.createdAt = cGames.getString(cGames.getColumnIndex("created_at"));
        }
        if (!cGames.isNull(cGames.getColumnIndex("updated_at"))) {
          game.updatedAt = cGames.getString(cGames.getColumnIndex("updated_at"));
        }

        // Gson writes the record straight into the open stream as one array element, so no full
        // JSON string is built in memory.
        gson.toJson(game, GameRecord.class, writer);
      }
    } finally {
      // The cursor is closed even when serialisation throws; endArray runs only on the normal
      // path.
      cGames.close();
    }
    writer.endArray();

    // Same pattern for game_players; each row points to a game and a player by uuid.
    Cursor cGamePlayers = db.rawQuery("SELECT _id, uuid, game_uuid, player_uuid, created_at, updated_at FROM game_players ORDER BY _id ASC;", null);
    if (cGamePlayers == null) {
      Log.e("GamesFileBackupAgent", "Game players backup failed - cursor is null!");
      throw new BackupException("Game players backup failed - cursor is null!");
    }

    writer.name("gamePlayers");

    writer.beginArray();
    try {
      while (cGamePlayers.moveToNext()) {
        GamePlayerRecord gamePlayer = new GamePlayerRecord();

        if (!cGamePlayers.isNull(cGamePlayers.getColumnIndex("_id"))) {
          gamePlayer.id = cGamePlayers.getString(cGamePlayers.getColumnIndex("_id"));
        }
        if (!cGamePlayers.isNull(cGamePlayers.getColumnIndex("uuid"))) {
          gamePlayer.uuid = cGamePlayers.getString(cGamePlayers.getColumnIndex("uuid"));
        }
        if (!cGamePlayers.isNull(cGamePlayers.getColumnIndex("game_uuid"))) {
          gamePlayer.gameUuid = cGamePlayers.getString(cGamePlayers.getColumnIndex("game_uuid"));
        }
        if (!cGamePlayers.isNull(cGamePlayers.getColumnIndex("player_uuid"))) {
          gamePlayer.playerUuid = cGamePlayers.getString(cGamePlayers.getColumnIndex("player_uuid"));
        }
        if (!cGamePlayers.isNull(cGamePlayers.getColumnIndex("created_at"))) {
          gamePlayer.createdAt = cGamePlayers.getString(cGamePlayers.getColumnIndex("created_at"));
        }
        if (!cGamePlayers.isNull(cGamePlayers.getColumnIndex("updated_at"))) {
          gamePlayer.updatedAt = cGamePlayers.getString(cGamePlayers.getColumnIndex("updated_at"));
        }

        gson.toJson(gamePlayer, GamePlayerRecord.class, writer);
      }
    } finally {
      cGamePlayers.close();
    }
    writer.endArray();

    // Same pattern for game_holes; hole and par are read as integers rather than strings.
    Cursor cGameHoles = db.rawQuery("SELECT _id, uuid, game_uuid, hole, par, created_at, updated_at FROM game_holes ORDER BY _id ASC;", null);
    if (cGameHoles == null) {
      Log.e("GamesFileBackupAgent", "Game holes backup failed - cursor is null!");
      throw new BackupException("Game holes backup failed - cursor is null!");
    }

    writer.name("gameHoles");

    writer.beginArray();
    try {
      while (cGameHoles.moveToNext()) {
        GameHoleRecord gameHole = new GameHoleRecord();

        if (!cGameHoles.isNull(cGameHoles.getColumnIndex("_id"))) {
          gameHole.id = cGameHoles.getString(cGameHoles.getColumnIndex("_id"));
        }
        if (!cGameHoles.isNull(cGameHoles.getColumnIndex("uuid"))) {
          gameHole.uuid = cGameHoles.getString(cGameHoles.getColumnIndex("uuid"));
        }
        if (!cGameHoles.isNull(cGameHoles.getColumnIndex("game_uuid"))) {
          gameHole.gameUuid = cGameHoles.getString(cGameHoles.getColumnIndex("game_uuid"));
        }
        if (!cGameHoles.isNull(cGameHoles.getColumnIndex("hole"))) {
          gameHole.hole = cGameHoles.getInt(cGameHoles.getColumnIndex("hole"));
        }
        if (!cGameHoles.isNull(cGameHoles.getColumnIndex("par"))) {
          gameHole.par = cGameHoles.getInt(cGameHoles.getColumnIndex("par"));
        }
        if (!cGameHoles.isNull(cGameHoles.getColumnIndex("created_at"))) {
          gameHole.createdAt = cGameHoles.getString(cGameHoles.getColumnIndex("created_at"));
        }
        if (!cGameHoles.isNull(cGameHoles.getColumnIndex("updated_at"))) {
          gameHole.updatedAt = cGameHoles.getString(cGameHoles.getColumnIndex("updated_at"));
        }

        gson.toJson(gameHole, GameHoleRecord.class, writer);
      }
    } finally {
      cGameHoles.close();
    }
    writer.endArray();

    // Same pattern for scores, which reference a game, a game player and a game hole by uuid;
    // score is read as an integer.
    Cursor cScores = db.rawQuery("SELECT _id, uuid, game_uuid, game_player_uuid, game_hole_uuid, score, created_at, updated_at FROM scores ORDER BY _id ASC;", null);
    if (cScores == null) {
      Log.e("GamesFileBackupAgent", "Scores backup failed - cursor is null!");
      throw new BackupException("Scores backup failed - cursor is null!");
    }

    writer.name("scores");

    writer.beginArray();
    try {
      while (cScores.moveToNext()) {
        ScoreRecord score = new ScoreRecord();

        if (!cScores.isNull(cScores.getColumnIndex("_id"))) {
          score.id = cScores.getString(cScores.getColumnIndex("_id"));
        }
        if (!cScores.isNull(cScores.getColumnIndex("uuid"))) {
          score.uuid = cScores.getString(cScores.getColumnIndex("uuid"));
        }
        if (!cScores.isNull(cScores.getColumnIndex("game_uuid"))) {
          score.gameUuid = cScores.getString(cScores.getColumnIndex("game_uuid"));
        }
        if (!cScores.isNull(cScores.getColumnIndex("game_player_uuid"))) {
          score.gamePlayerUuid = cScores.getString(cScores.getColumnIndex("game_player_uuid"));
        }
        if (!cScores.isNull(cScores.getColumnIndex("game_hole_uuid"))) {
          score.gameHoleUuid = cScores.getString(cScores.getColumnIndex("game_hole_uuid"));
        }
        if (!cScores.isNull(cScores.getColumnIndex("score"))) {
          score.score = cScores.getInt(cScores.getColumnIndex("score"));
        }
        if (!cScores.isNull(cScores.getColumnIndex("created_at"))) {
          score.createdAt = cScores.getString(cScores.getColumnIndex("created_at"));
        }
        if (!cScores.isNull(cScores.getColumnIndex("updated_at"))) {
          score.updatedAt = cScores.getString(cScores.getColumnIndex("updated_at"));
        }

        gson.toJson(score, ScoreRecord.class, writer);
      }
    } finally {
      cScores.close();
    }
    writer.endArray();
  }

  /**
   * Reads the four arrays in the exact order writeGames produced them and inserts each element as
   * soon as it is parsed. Nothing here opens a transaction, so rows inserted before a failure
   * remain unless the caller rolls back.
   */
  private void readGames(SQLiteDatabase db, JsonReader reader, Gson gson) throws RestoreException, IOException {
    // The property name must be exactly games; a file with its properties reordered fails here.
    if (!reader.nextName().equals("games")) {
      Log.e("GamesFileBackupAgent", "Syntax error in games JSON file: No property games");
      throw new RestoreException("Syntax error in games JSON file: No property games");
    }

    // Read games and insert them into database
    reader.beginArray();
    while (reader.hasNext()) {
      // Gson consumes one object from the stream; properties missing from the file leave the
      // matching record fields at their defaults.
      GameRecord game = gson.fromJson(reader, GameRecord.class);

      ContentValues values = new ContentValues();
      // The stored _id is written back, so primary keys keep their backed-up values, and an
      // existing row with the same _id makes the insert fail.
      values.put("_id", game.id);
      values.put("uuid", game.uuid);
      values.put("course_uuid", game.courseUuid);
      values.put("description", game.description);
      values.put("started_at", game.startedAt);
      values.put("ended_at", game.endedAt);
      values.put("created_at", game.createdAt);
      values.put("updated_at", game.updatedAt);

      // insert reports errors by returning -1 rather than throwing, so the check is needed to stop
      // on the first row that cannot be stored, such as a constraint violation.
      if (db.insert("games", null, values) == -1) {
        Log.e("GamesFileBackupAgent", "Game restore failed: uuid = " + game.uuid + ", course uuid = " + game.courseUuid + ", description = " + game.description + ", started_at = " + game.startedAt + ", ended_at = " + game.endedAt + ", created_at = " + game.createdAt + ", updated_at = " + game.updatedAt);
        throw new RestoreException("Game restore failed: uuid = " + game.uuid + ", course uuid = " + game.courseUuid + ", description = " + game.description + ", started_at = " + game.startedAt + ", ended_at = " + game.endedAt + ", created_at = " + game.createdAt + ", updated_at = " + game.updatedAt);
      }
    }
    reader.endArray();

    Log.d("GamesFileBackupAgent", "All games restored successfully");

    // gamePlayers must follow games directly; insertion order across tables is fixed by the file
    // order.
    if (!reader.nextName().equals("gamePlayers")) {
      Log.e("GamesFileBackupAgent", "Syntax error in games JSON file: No property gamePlayers");
      throw new RestoreException("Syntax error in games JSON file: No property gamePlayers");
    }

    reader.beginArray();
    while (reader.hasNext()) {
      // Each game player row is inserted with the uuid links it had in the backup.
      GamePlayerRecord gamePlayer = gson.fromJson(reader, GamePlayerRecord.class);

      ContentValues values = new ContentValues();
      values.put("_id", gamePlayer.id);
      values.put("uuid", gamePlayer.uuid);
      values.put("game_uuid", gamePlayer.gameUuid);
      values.put("player_uuid", gamePlayer.playerUuid);
      values.put("created_at", gamePlayer.createdAt);
      values.put("updated_at", gamePlayer.updatedAt);

      if (db.insert("game_players", null, values) == -1) {
        Log.e("GamesFileBackupAgent", "Game player restore failed: uuid = " + gamePlayer.uuid + ", game_uuid = " + gamePlayer.gameUuid + ", player_uuid = " + gamePlayer.playerUuid + ", created_at = " + gamePlayer.createdAt + ", updated_at = " + gamePlayer.updatedAt);
        throw new RestoreException("Game player restore failed: uuid = " + gamePlayer.uuid + ", game_uuid = " + gamePlayer.gameUuid + ", player_uuid = " + gamePlayer.playerUuid + ", created_at = " + gamePlayer.createdAt + ", updated_at = " + gamePlayer.updatedAt);
      }
    }
    reader.endArray();

    Log.d("GamesFileBackupAgent", "All game players restored successfully");

    if (!reader.nextName().equals("gameHoles")) {
      Log.e("GamesFileBackupAgent", "Syntax error in games JSON file: No property gameHoles");
      throw new RestoreException("Syntax error in games JSON file: No property gameHoles");
    }

    reader.beginArray();
    while (reader.hasNext()) {
      // hole and par are copied back as integers, matching how writeGames read them.
      GameHoleRecord gameHole = gson.fromJson(reader, GameHoleRecord.class);

      ContentValues values = new ContentValues();
      values.put("_id", gameHole.id);
      values.put("uuid", gameHole.uuid);
      values.put("game_uuid", gameHole.gameUuid);
      values.put("hole", gameHole.hole);
      values.put("par", gameHole.par);
      values.put("created_at", gameHole.createdAt);
      values.put("updated_at", gameHole.updatedAt);

      if (db.insert("game_holes", null, values) == -1) {
        Log.e("GamesFileBackupAgent", "Game hole restore failed: uuid = " + gameHole.uuid + ", game_uuid = " + gameHole.gameUuid + ", hole = " + gameHole.hole + ", par = " + gameHole.par + ", created_at = " + gameHole.createdAt + ", updated_at = " + gameHole.updatedAt);
        throw new RestoreException("Game hole restore failed: uuid = " + gameHole.uuid + ", game_uuid = " + gameHole.gameUuid + ", hole = " + gameHole.hole + ", par = " + gameHole.par + ", created_at = " + gameHole.createdAt + ", updated_at = " + gameHole.updatedAt);
      }
    }
    reader.endArray();

    Log.d("GamesFileBackupAgent", "All game holes restored successfully");

    // scores is the last expected property; restore then closes the root object.
    if (!reader.nextName().equals("scores")) {
      Log.e("GamesFileBackupAgent", "Syntax error in games JSON file: No property scores");
      throw new RestoreException("Syntax error in games JSON file: No property scores");
    }

    reader.beginArray();
    while (reader.hasNext()) {
      // Scores go in last, after every table they reference by uuid has been filled.
      ScoreRecord score = gson.fromJson(reader, ScoreRecord.class);

      ContentValues values = new ContentValues();
      values.put("_id", score.id);
      values.put("uuid", score.uuid);
      values.put("game_uuid", score.gameUuid);
      values.put("game_player_uuid", score.gamePlayerUuid);
      values.put("game_hole_uuid", score.gameHoleUuid);
      values.put("score", score.score);
      values.put("created_at", score.createdAt);
      values.put("updated_at", score.updatedAt);

      if (db.insert("scores", null, values) == -1) {
        Log.e("GamesFileBackupAgent", "Score restore failed: uuid = " + score.uuid + ", game_uuid = " + score.gameUuid + ", game_player_uuid = " + score.gamePlayerUuid + ", game_hole_uuid = " + score.gameHoleUuid + ", score = " + score.score + ", created_at = " + score.createdAt + ", updated_at = " + score.updatedAt);
        throw new RestoreException("Score restore failed: uuid = " + score.uuid + ", game_uuid = " + score.gameUuid + ", game_player_uuid = " + score.gamePlayerUuid + ", game_hole_uuid = " + score.gameHoleUuid + ", score = " + score.score + ", created_at = " + score.createdAt + ", updated_at = " + score.updatedAt);
      }
    }
    reader.endArray();

    Log.d("GamesFileBackupAgent", "All scores restored successfully");
  }

  /**
   * Returns true as soon as any one of the four tables has a row, checking games, game_players,
   * game_holes, then scores. For example, with games empty and three game_players rows it returns
   * after the second query and never counts the last two tables.
   */
  @Override
  public boolean hasData(final SQLiteDatabase db) throws RestoreException {
    // Check games count
    Cursor cursorGames = db.rawQuery("SELECT COUNT(*) as count FROM games;", null);
    if (cursorGames == null) {
      Log.e("GamesFileBackupAgent", "Could not check existing game data - cursor is null");
      throw new RestoreException("Could not check existing game data - cursor is null");
    }

    int count = 0;
    try {
      // COUNT(*) always yields exactly one row, so moveToFirst lands on it and column 0 holds the
      // count, 0 for an empty table.
      cursorGames.moveToFirst();
      count = cursorGames.getInt(0);

      // Returning from inside try still runs the finally block, so the cursor is closed on every
      // exit path.
      if (count > 0) {
        return true;
      }
    } finally {
      cursorGames.close();
    }

    // Check game players count
    Cursor cursorGamePlayers = db.rawQuery("SELECT COUNT(*) as count FROM game_players;", null);
    // Each table gets its own null check, so a failure names the moment of the check but not which
    // table caused it; all four messages are identical.
    if (cursorGamePlayers == null) {
      Log.e("GamesFileBackupAgent", "Could not check existing game data - cursor is null");
      throw new RestoreException("Could not check existing game data - cursor is null");
    }

    try {
      cursorGamePlayers.moveToFirst();
      count = cursorGamePlayers.getInt(0);

      if (count > 0) {
        return true;
      }
    } finally {
      cursorGamePlayers.close();
    }

    // Check game holes count
    Cursor cursorGameHoles = db.rawQuery("SELECT COUNT(*) as count FROM game_holes;", null);
    if (cursorGameHoles == null) {
      Log.e("GamesFileBackupAgent", "Could not check existing game data - cursor is null");
      throw new RestoreException("Could not check existing game data - cursor is null");
    }

    try {
      cursorGameHoles.moveToFirst();
      count = cursorGameHoles.getInt(0);

      if (count > 0) {
        return true;
      }
    } finally {
      cursorGameHoles.close();
    }

    // Check scores count
    Cursor cursorScores = db.rawQuery("SELECT COUNT(*) as count FROM scores;", null);
    if (cursorScores == null) {
      Log.e("GamesFileBackupAgent", "Could not check existing game data - cursor is null");
      throw new RestoreException("Could not check existing game data - cursor is null");
    }

    try {
      cursorScores.moveToFirst();
      count = cursorScores.getInt(0);

      if (count > 0) {
        return true;
      }
    } finally {
      cursorScores.close();
    }

    // Reached only when all four counts are zero.
    return false;
  }

  /**
   * Empties the four tables one after another; passing a null where clause to delete removes every
   * row. Nothing here wraps the four deletes in a transaction, so a failure part way leaves the
   * earlier tables empty.
   */
  @Override
  public void clear(final SQLiteDatabase db) {
    db.delete("games", null, null);
    Log.d("GamesFileBackupAgent", "All rows deleted from the games table");
    db.delete("game_players", null, null);
    Log.d("GamesFileBackupAgent", "All rows deleted from the game players table");
    db.delete("game_holes", null, null);
    Log.d("GamesFileBackupAgent", "All rows deleted from the game holes table");
    db.delete("scores", null, null);
    Log.d("GamesFileBackupAgent", "All rows deleted from the scores table");
  }
}
