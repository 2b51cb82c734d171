/*
 * Exposes the app's courses, holes, games, players and hole-by-hole scores as content URIs backed
 * by one SQLite database. A static UriMatcher turns each request URI into a numeric code, and
 * every public method switches on that code. Queries build a SELECT with SQLiteQueryBuilder from a
 * table, view or join string, a per-family projection map, an optional id filter and a default
 * order. Writes reach only the seven base tables: insert fills defaults, update stamps updated_at,
 * and each write then notifies the changed URI plus the derived summary URIs tied to that table.
 * bulkInsert and applyBatch wrap their work in one transaction.
 */
package com.jalsavio.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.jalsavio.database.JalsavioDatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * The helper field is the only per-instance state; the codes, matcher and projection maps are
 * static and shared by every instance. Table, view and column names appear as string literals both
 * in the SQL below and in the projection maps. Renaming a column therefore means changing both
 * places, and also the contract URIs used for change notifications.
 */
public class JalsavioProvider extends ContentProvider {
	
	private static final Uri baseUri = JalsavioContract.authorityUri;
	
	/**
	 * The match codes follow one scheme. The tens digit picks a family, and the units digit is 0
	 * for the whole collection and 1 for a single row addressed by a numeric id. Codes 100 to 160
	 * are the seven writable tables, 200 to 260 are read-only views queried by name, and 300 to
	 * 340 are read-only joins whose SQL is assembled in query. A new family needs a code pair, two
	 * addURI calls and matching cases in query, getType, insert, delete and update.
	 */
	private static final int GAMES = 100;
	private static final int GAME_ID = 101;

	private static final int SCORES = 110;
	private static final int SCORE_ID = 111;

	private static final int COURSES = 120;
	private static final int COURSE_ID = 121;

	private static final int HOLES = 130;
	private static final int HOLE_ID = 131;

	private static final int GAME_HOLES = 140;
	private static final int GAME_HOLE_ID = 141;

	private static final int PLAYERS = 150;
	private static final int PLAYER_ID = 151;

	private static final int GAME_PLAYERS = 160;
	private static final int GAME_PLAYER_ID = 161;

	private static final int GAME_SUMMARY = 200;
	private static final int GAME_SUMMARY_ID = 201;

	private static final int GAME_HOLE_SUMMARY = 210;
	private static final int GAME_HOLE_SUMMARY_ID = 211;

	private static final int COURSE_SUMMARY = 220;
	private static final int COURSE_SUMMARY_ID = 221;

	private static final int GAME_HOLE_STATISTICS = 230;
	private static final int GAME_HOLE_STATISTICS_ID = 231;

	private static final int PLAYER_SUMMARY = 240;
	private static final int PLAYER_SUMMARY_ID = 241;

	private static final int GAME_PLAYER_SUMMARY = 250;
	private static final int GAME_PLAYER_SUMMARY_ID = 251;

	private static final int GAME_PLAYER_POSITION = 260;
	private static final int GAME_PLAYER_POSITION_ID = 261;

	private static final int CUMULATIVE_SCORES = 300;
	private static final int CUMULATIVE_SCORES_ID = 301;

	private static final int PLAYER_HOLE_STATISTICS = 310;
	private static final int PLAYER_HOLE_STATISTICS_ID = 311;

	private static final int GAMES_OWNER_SUMMARY = 320;
	private static final int GAMES_OWNER_SUMMARY_ID = 321;

	private static final int PLAYER_HOLE_SCORES = 330;
	private static final int PLAYER_HOLE_SCORES_ID = 331;

	private static final int CUMULATIVE_SCORES_POSITIONS = 340;
	private static final int CUMULATIVE_SCORES_POSITIONS_ID = 341;

	
	/**
	 * The matcher is created with NO_MATCH, so match returns -1 for any URI not registered below.
	 * Every switch on the result sends -1 to its default branch, which throws
	 * IllegalArgumentException.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		// Each family is registered twice: once bare, and once with '#', which UriMatcher matches
		// only against a segment made of digits. A request for games/12 therefore yields GAME_ID
		// with path segment 1 equal to "12", while games/abc or games/12/x matches nothing. The
		// authority is written out here as a literal, so a request matches only when its authority
		// is exactly this string.
		uriMatcher.addURI("com.jalsavio.provider", "games", GAMES);
		uriMatcher.addURI("com.jalsavio.provider", "games/#", GAME_ID);
		uriMatcher.addURI("com.jalsavio.provider", "scores", SCORES);
		uriMatcher.addURI("com.jalsavio.provider", "scores/#", SCORE_ID);
		uriMatcher.addURI("com.jalsavio.provider", "courses", COURSES);
		uriMatcher.addURI("com.jalsavio.provider", "courses/#", COURSE_ID);
		uriMatcher.addURI("com.jalsavio.provider", "holes", HOLES);
		uriMatcher.addURI("com.jalsavio.provider", "holes/#", HOLE_ID);
		uriMatcher.addURI("com.jalsavio.provider", "gameholes", GAME_HOLES);
		uriMatcher.addURI("com.jalsavio.provider", "gameholes/#", GAME_HOLE_ID);
		uriMatcher.addURI("com.jalsavio.provider", "players", PLAYERS);
		uriMatcher.addURI("com.jalsavio.provider", "players/#", PLAYER_ID);
		uriMatcher.addURI("com.jalsavio.provider", "gameplayers", GAME_PLAYERS);
		uriMatcher.addURI("com.jalsavio.provider", "gameplayers/#", GAME_PLAYER_ID);
		uriMatcher.addURI("com.jalsavio.provider", "gamesummaries", GAME_SUMMARY);
		uriMatcher.addURI("com.jalsavio.provider", "gamesummaries/#", GAME_SUMMARY_ID);
		uriMatcher.addURI("com.jalsavio.provider", "gameholesummaries", GAME_HOLE_SUMMARY);
		uriMatcher.addURI("com.jalsavio.provider", "gameholesummaries/#", GAME_HOLE_SUMMARY_ID);
		uriMatcher.addURI("com.jalsavio.provider", "coursesummaries", COURSE_SUMMARY);
		uriMatcher.addURI("com.jalsavio.provider", "coursesummaries/#", COURSE_SUMMARY_ID);
		uriMatcher.addURI("com.jalsavio.provider", "gameholestatistics", GAME_HOLE_STATISTICS);
		uriMatcher.addURI("com.jalsavio.provider", "gameholestatistics/#", GAME_HOLE_STATISTICS_ID);
		uriMatcher.addURI("com.jalsavio.provider", "playersummaries", PLAYER_SUMMARY);
		uriMatcher.addURI("com.jalsavio.provider", "playersummaries/#", PLAYER_SUMMARY_ID);
		uriMatcher.addURI("com.jalsavio.provider", "gameplayersummaries", GAME_PLAYER_SUMMARY);
		uriMatcher.addURI("com.jalsavio.provider", "gameplayersummaries/#", GAME_PLAYER_SUMMARY_ID);
		uriMatcher.addURI("com.jalsavio.provider", "gameplayerpositions", GAME_PLAYER_POSITION);
		uriMatcher.addURI("com.jalsavio.provider", "gameplayerpositions/#", GAME_PLAYER_POSITION_ID);
		uriMatcher.addURI("com.jalsavio.provider", "cumulativescores", CUMULATIVE_SCORES);
		uriMatcher.addURI("com.jalsavio.provider", "cumulativescores/#", CUMULATIVE_SCORES_ID);
		uriMatcher.addURI("com.jalsavio.provider", "playerholestatistics", PLAYER_HOLE_STATISTICS);
		uriMatcher.addURI("com.jalsavio.provider", "playerholestatistics/#", PLAYER_HOLE_STATISTICS_ID);
		uriMatcher.addURI("com.jalsavio.provider", "gamesownersummaries", GAMES_OWNER_SUMMARY);
		uriMatcher.addURI("com.jalsavio.provider", "gamesownersummaries/#", GAMES_OWNER_SUMMARY_ID);
		uriMatcher.addURI("com.jalsavio.provider", "playerholescores", PLAYER_HOLE_SCORES);
		uriMatcher.addURI("com.jalsavio.provider", "playerholescores/#", PLAYER_HOLE_SCORES_ID);
		uriMatcher.addURI("com.jalsavio.provider", "cumulativescorespositions", CUMULATIVE_SCORES_POSITIONS);
		uriMatcher.addURI("com.jalsavio.provider", "cumulativescorespositions/#", CUMULATIVE_SCORES_POSITIONS_ID);
	}
	
	/**
	 * Maps from a requestable column name to the SQL emitted for it, one per URI family. They are
	 * identity maps, except that a name two joined views share is qualified. A column added to a
	 * table or view must also be added here before a query can select it by name.
	 */
	private static HashMap<String, String> gamesProjectionMap;
	private static HashMap<String, String> scoresProjectionMap;
	private static HashMap<String, String> coursesProjectionMap;
	private static HashMap<String, String> holesProjectionMap;
	private static HashMap<String, String> gameHolesProjectionMap;
	private static HashMap<String, String> playersProjectionMap;
	private static HashMap<String, String> gamePlayersProjectionMap;
	private static HashMap<String, String> gameSummariesProjectionMap;
	private static HashMap<String, String> gameHoleSummariesProjectionMap;
	private static HashMap<String, String> courseSummariesProjectionMap;
	private static HashMap<String, String> gameHoleStatisticsProjectionMap;
	private static HashMap<String, String> playerSummariesProjectionMap;
	private static HashMap<String, String> gamePlayerSummariesProjectionMap;
	private static HashMap<String, String> gamePlayerPositionsProjectionMap;
	private static HashMap<String, String> cumulativeScoresProjectionMap;
	private static HashMap<String, String> playerHoleStatisticsProjectionMap;
	private static HashMap<String, String> gamesOwnerSummariesProjectionMap;
	private static HashMap<String, String> playerHoleScoresProjectionMap;
	private static HashMap<String, String> cumulativeScoresPositionsProjectionMap;
	
	static {
		// The maps are filled once at class load and afterwards only read, by setProjectionMap in
		// query. When a caller passes a null projection, SQLiteQueryBuilder selects every value of
		// the chosen map. Column order then follows HashMap iteration rather than the order of
		// these put calls, so callers should look columns up by name. A requested name that is
		// absent from the map makes the query throw IllegalArgumentException.
		gamesProjectionMap = new HashMap<String, String>();
		gamesProjectionMap.put("_id", "_id");
		gamesProjectionMap.put("uuid", "uuid");
		gamesProjectionMap.put("course_uuid", "course_uuid");
		gamesProjectionMap.put("description", "description");
		gamesProjectionMap.put("started_at", "started_at");
		gamesProjectionMap.put("ended_at", "ended_at");
		gamesProjectionMap.put("created_at", "created_at");
		gamesProjectionMap.put("updated_at", "updated_at");

		// A score row refers by uuid to a game, a game player and a game hole, matching the three
		// uuid columns that insert requires for SCORES.
		scoresProjectionMap = new HashMap<String, String>();
		scoresProjectionMap.put("_id", "_id");
		scoresProjectionMap.put("uuid", "uuid");
		scoresProjectionMap.put("game_uuid", "game_uuid");
		scoresProjectionMap.put("game_player_uuid", "game_player_uuid");
		scoresProjectionMap.put("game_hole_uuid", "game_hole_uuid");
		scoresProjectionMap.put("score", "score");
		scoresProjectionMap.put("created_at", "created_at");
		scoresProjectionMap.put("updated_at", "updated_at");

		coursesProjectionMap = new HashMap<String, String>();
		coursesProjectionMap.put("_id", "_id");
		coursesProjectionMap.put("uuid", "uuid");
		coursesProjectionMap.put("name", "name");
		coursesProjectionMap.put("created_at", "created_at");
		coursesProjectionMap.put("updated_at", "updated_at");

		holesProjectionMap = new HashMap<String, String>();
		holesProjectionMap.put("_id", "_id");
		holesProjectionMap.put("uuid", "uuid");
		holesProjectionMap.put("course_uuid", "course_uuid");
		holesProjectionMap.put("hole", "hole");
		holesProjectionMap.put("par", "par");
		holesProjectionMap.put("created_at", "created_at");
		holesProjectionMap.put("updated_at", "updated_at");

		gameHolesProjectionMap = new HashMap<String, String>();
		gameHolesProjectionMap.put("_id", "_id");
		gameHolesProjectionMap.put("uuid", "uuid");
		gameHolesProjectionMap.put("game_uuid", "game_uuid");
		gameHolesProjectionMap.put("hole", "hole");
		gameHolesProjectionMap.put("par", "par");
		gameHolesProjectionMap.put("created_at", "created_at");
		gameHolesProjectionMap.put("updated_at", "updated_at");

		// The owner key holds the flag that the owner DESC sorts and the owner = 1 join condition
		// in query rely on.
		playersProjectionMap = new HashMap<String, String>();
		playersProjectionMap.put("_id", "_id");
		playersProjectionMap.put("uuid", "uuid");
		playersProjectionMap.put("name", "name");
		playersProjectionMap.put("owner", "owner");
		playersProjectionMap.put("profile_image_filename", "profile_image_filename");
		playersProjectionMap.put("created_at", "created_at");
		playersProjectionMap.put("updated_at", "updated_at");

		gamePlayersProjectionMap = new HashMap<String, String>();
		gamePlayersProjectionMap.put("_id", "_id");
		gamePlayersProjectionMap.put("uuid", "uuid");
		gamePlayersProjectionMap.put("game_uuid", "game_uuid");
		gamePlayersProjectionMap.put("player_uuid", "player_uuid");
		gamePlayersProjectionMap.put("created_at", "created_at");
		gamePlayersProjectionMap.put("updated_at", "updated_at");

		// From here on the maps describe views and joins rather than tables. The keys are the
		// names callers ask for. The values must be columns that the matching view or join really
		// yields, or SQLite rejects the statement when the query runs.
		gameSummariesProjectionMap = new HashMap<String, String>();
		gameSummariesProjectionMap.put("_id", "_id");
		gameSummariesProjectionMap.put("game_uuid", "game_uuid");
		gameSummariesProjectionMap.put("course_name", "course_name");
		gameSummariesProjectionMap.put("game_started_at", "game_started_at");
		gameSummariesProjectionMap.put("game_ended_at", "game_ended_at");
		gameSummariesProjectionMap.put("total_holes", "total_holes");
		gameSummariesProjectionMap.put("total_par", "total_par");

		gameHoleSummariesProjectionMap = new HashMap<String, String>();
		gameHoleSummariesProjectionMap.put("_id", "_id");
		gameHoleSummariesProjectionMap.put("game_hole_uuid", "game_hole_uuid");
		gameHoleSummariesProjectionMap.put("game_uuid", "game_uuid");
		gameHoleSummariesProjectionMap.put("game_player_uuid", "game_player_uuid");
		gameHoleSummariesProjectionMap.put("score_uuid", "score_uuid");
		gameHoleSummariesProjectionMap.put("hole", "hole");
		gameHoleSummariesProjectionMap.put("par", "par");
		gameHoleSummariesProjectionMap.put("score", "score");
		gameHoleSummariesProjectionMap.put("to_par", "to_par");

		courseSummariesProjectionMap = new HashMap<String, String>();
		courseSummariesProjectionMap.put("_id", "_id");
		courseSummariesProjectionMap.put("course_uuid", "course_uuid");
		courseSummariesProjectionMap.put("course_name", "course_name");
		courseSummariesProjectionMap.put("course_created_at", "course_created_at");
		courseSummariesProjectionMap.put("total_holes", "total_holes");
		courseSummariesProjectionMap.put("total_par", "total_par");

		gameHoleStatisticsProjectionMap = new HashMap<String, String>();
		gameHoleStatisticsProjectionMap.put("_id", "_id");
		gameHoleStatisticsProjectionMap.put("game_hole_uuid", "game_hole_uuid");
		gameHoleStatisticsProjectionMap.put("player_uuid", "player_uuid");
		gameHoleStatisticsProjectionMap.put("course_uuid", "course_uuid");
		gameHoleStatisticsProjectionMap.put("hole", "hole");
		gameHoleStatisticsProjectionMap.put("average_to_par", "average_to_par");
		gameHoleStatisticsProjectionMap.put("best_to_par", "best_to_par");
		gameHoleStatisticsProjectionMap.put("last_to_par", "last_to_par");

		playerSummariesProjectionMap = new HashMap<String, String>();
		playerSummariesProjectionMap.put("_id", "_id");
		playerSummariesProjectionMap.put("player_uuid", "player_uuid");
		playerSummariesProjectionMap.put("player_name", "player_name");
		playerSummariesProjectionMap.put("owner", "owner");
		playerSummariesProjectionMap.put("profile_image_filename", "profile_image_filename");
		playerSummariesProjectionMap.put("played_games", "played_games");

		gamePlayerSummariesProjectionMap = new HashMap<String, String>();
		gamePlayerSummariesProjectionMap.put("_id", "_id");
		gamePlayerSummariesProjectionMap.put("game_player_uuid", "game_player_uuid");
		gamePlayerSummariesProjectionMap.put("game_uuid", "game_uuid");
		gamePlayerSummariesProjectionMap.put("player_uuid", "player_uuid");
		gamePlayerSummariesProjectionMap.put("player_name", "player_name");
		gamePlayerSummariesProjectionMap.put("owner", "owner");
		gamePlayerSummariesProjectionMap.put("profile_image_filename", "profile_image_filename");
		gamePlayerSummariesProjectionMap.put("total_score", "total_score");
		gamePlayerSummariesProjectionMap.put("total_par", "total_par");
		gamePlayerSummariesProjectionMap.put("total_to_par", "total_to_par");
		gamePlayerSummariesProjectionMap.put("played_holes", "played_holes");
		gamePlayerSummariesProjectionMap.put("total_holes", "total_holes");

		// This map holds the same keys as the game player summaries map, minus total_holes, plus
		// position, which the gameplayerpositions family and the positions join expose.
		gamePlayerPositionsProjectionMap = new HashMap<String, String>();
		gamePlayerPositionsProjectionMap.put("_id", "_id");
		gamePlayerPositionsProjectionMap.put("game_player_uuid", "game_player_uuid");
		gamePlayerPositionsProjectionMap.put("game_uuid", "game_uuid");
		gamePlayerPositionsProjectionMap.put("player_uuid", "player_uuid");
		gamePlayerPositionsProjectionMap.put("player_name", "player_name");
		gamePlayerPositionsProjectionMap.put("owner", "owner");
		gamePlayerPositionsProjectionMap.put("profile_image_filename", "profile_image_filename");
		gamePlayerPositionsProjectionMap.put("total_score", "total_score");
		gamePlayerPositionsProjectionMap.put("total_par", "total_par");
		gamePlayerPositionsProjectionMap.put("total_to_par", "total_to_par");
		gamePlayerPositionsProjectionMap.put("played_holes", "played_holes");
		gamePlayerPositionsProjectionMap.put("position", "position");

		cumulativeScoresProjectionMap = new HashMap<String, String>();
		cumulativeScoresProjectionMap.put("_id", "_id");
		cumulativeScoresProjectionMap.put("game_hole_uuid", "game_hole_uuid");
		cumulativeScoresProjectionMap.put("game_uuid", "game_uuid");
		cumulativeScoresProjectionMap.put("game_player_uuid", "game_player_uuid");
		cumulativeScoresProjectionMap.put("player_uuid", "player_uuid");
		cumulativeScoresProjectionMap.put("player_name", "player_name");
		cumulativeScoresProjectionMap.put("owner", "owner");
		cumulativeScoresProjectionMap.put("hole", "hole");
		cumulativeScoresProjectionMap.put("par", "par");
		cumulativeScoresProjectionMap.put("score", "score");
		cumulativeScoresProjectionMap.put("to_par", "to_par");
		cumulativeScoresProjectionMap.put("cumulative_to_par", "cumulative_to_par");

		playerHoleStatisticsProjectionMap = new HashMap<String, String>();
		playerHoleStatisticsProjectionMap.put("_id", "_id");
		playerHoleStatisticsProjectionMap.put("player_uuid", "player_uuid");
		playerHoleStatisticsProjectionMap.put("player_name", "player_name");
		playerHoleStatisticsProjectionMap.put("owner", "owner");
		playerHoleStatisticsProjectionMap.put("profile_image_filename", "profile_image_filename");
		playerHoleStatisticsProjectionMap.put("game_hole_uuid", "game_hole_uuid");
		playerHoleStatisticsProjectionMap.put("course_uuid", "course_uuid");
		playerHoleStatisticsProjectionMap.put("hole", "hole");
		playerHoleStatisticsProjectionMap.put("average_to_par", "average_to_par");
		playerHoleStatisticsProjectionMap.put("best_to_par", "best_to_par");

		// Both joined views in the owner summary carry _id, game_uuid, total_holes and total_par.
		// Those four are therefore qualified with game_summaries and re-aliased to the bare name,
		// so callers still read them as _id, game_uuid and so on. The other keys appear in only
		// one of the two views and stay bare. Taking the totals from game_summaries keeps them
		// filled for games without an owner row, where the left-joined side is null.
		gamesOwnerSummariesProjectionMap = new HashMap<String, String>();
		gamesOwnerSummariesProjectionMap.put("_id", "game_summaries._id AS _id");
		gamesOwnerSummariesProjectionMap.put("game_uuid", "game_summaries.game_uuid AS game_uuid");
		gamesOwnerSummariesProjectionMap.put("course_name", "course_name");
		gamesOwnerSummariesProjectionMap.put("game_started_at", "game_started_at");
		gamesOwnerSummariesProjectionMap.put("game_ended_at", "game_ended_at");
		gamesOwnerSummariesProjectionMap.put("total_holes", "game_summaries.total_holes AS total_holes");
		gamesOwnerSummariesProjectionMap.put("total_par", "game_summaries.total_par AS total_par");
		gamesOwnerSummariesProjectionMap.put("total_score", "total_score");
		gamesOwnerSummariesProjectionMap.put("total_to_par", "total_to_par");
		gamesOwnerSummariesProjectionMap.put("played_holes", "played_holes");

		playerHoleScoresProjectionMap = new HashMap<String, String>();
		playerHoleScoresProjectionMap.put("_id", "_id");
		playerHoleScoresProjectionMap.put("player_uuid", "player_uuid");
		playerHoleScoresProjectionMap.put("player_name", "player_name");
		playerHoleScoresProjectionMap.put("owner", "owner");
		playerHoleScoresProjectionMap.put("profile_image_filename", "profile_image_filename");
		playerHoleScoresProjectionMap.put("game_hole_uuid", "game_hole_uuid");
		playerHoleScoresProjectionMap.put("game_uuid", "game_uuid");
		playerHoleScoresProjectionMap.put("game_player_uuid", "game_player_uuid");
		playerHoleScoresProjectionMap.put("score_uuid", "score_uuid");
		playerHoleScoresProjectionMap.put("hole", "hole");
		playerHoleScoresProjectionMap.put("par", "par");
		playerHoleScoresProjectionMap.put("score", "score");
		playerHoleScoresProjectionMap.put("to_par", "to_par");

		// This map mirrors the cumulative scores map with one extra key, position. Among the
		// sources joined for this family, only game_player_positions lists that column.
		cumulativeScoresPositionsProjectionMap = new HashMap<String, String>();
		cumulativeScoresPositionsProjectionMap.put("_id", "_id");
		cumulativeScoresPositionsProjectionMap.put("game_hole_uuid", "game_hole_uuid");
		cumulativeScoresPositionsProjectionMap.put("game_uuid", "game_uuid");
		cumulativeScoresPositionsProjectionMap.put("game_player_uuid", "game_player_uuid");
		cumulativeScoresPositionsProjectionMap.put("player_uuid", "player_uuid");
		cumulativeScoresPositionsProjectionMap.put("player_name", "player_name");
		cumulativeScoresPositionsProjectionMap.put("owner", "owner");
		cumulativeScoresPositionsProjectionMap.put("hole", "hole");
		cumulativeScoresPositionsProjectionMap.put("par", "par");
		cumulativeScoresPositionsProjectionMap.put("score", "score");
		cumulativeScoresPositionsProjectionMap.put("to_par", "to_par");
		cumulativeScoresPositionsProjectionMap.put("cumulative_to_par", "cumulative_to_par");
		cumulativeScoresPositionsProjectionMap.put("position", "position");
	}
	
	/**
	 * The helper is created in onCreate and used on every call. query asks it for a readable
	 * database, and the write paths ask for a writable one.
	 */
	private JalsavioDatabaseHelper databaseHelper;


	/**
	 * This method only constructs the helper and returns true, which tells the platform the
	 * provider loaded. The methods below request a database from the helper each time they run.
	 */
	@Override
	public boolean onCreate() {
		databaseHelper = new JalsavioDatabaseHelper(getContext());
		return true;
	}

	/**
	 * Resolves the URI to a table, view or join, its projection map, an optional numeric id
	 * filter, a default sort and, for joins, a GROUP BY, then runs one SELECT through
	 * SQLiteQueryBuilder. The caller's projection, selection and selectionArgs pass straight to
	 * the builder, and a non-empty sortOrder replaces the default. The limit and offset query
	 * parameters become the LIMIT clause. The cursor is registered on the request URI, so a later
	 * notifyChange from the write methods lets its observers requery.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String defaultSort;
		// Paging comes from the URI's query string rather than from a method argument, e.g.
		// games?limit=10&offset=20. Each parameter is null when absent; both are parsed only after
		// the switch.
		String limit = uri.getQueryParameter("limit");
		String offset = uri.getQueryParameter("offset");
		// groupBy stays null for plain tables and views. Only the join families set it, because
		// their joins fan one logical row out into several SQL rows.
		String groupBy = null;
		
		SQLiteQueryBuilder sqliteQueryBuilder = new SQLiteQueryBuilder();

		// Every case that does not throw must assign defaultSort. Java's definite-assignment rule
		// requires it for the use after the switch, so a new case that forgets it fails to build.
		switch (uriMatcher.match(uri)) {
		case GAMES:
			sqliteQueryBuilder.setTables("games");
			sqliteQueryBuilder.setProjectionMap(gamesProjectionMap);
			// Newest game first, ordered by start time.
			defaultSort = "games.started_at DESC";
			break;
		case GAME_ID:
			sqliteQueryBuilder.setTables("games");
			sqliteQueryBuilder.setProjectionMap(gamesProjectionMap);
			// The id comes from path segment 1, which the '#' pattern restricts to digits, and it
			// is appended as SQL text. appendWhere conditions are ANDed with the caller's
			// selection. For example, games/5 with selection ended_at IS NULL returns row 5 only
			// if that game has no end time.
			sqliteQueryBuilder.appendWhere("_id = " + uri.getPathSegments().get(1));
			defaultSort = "games.started_at DESC";
			break;
		case SCORES:
			sqliteQueryBuilder.setTables("scores");
			sqliteQueryBuilder.setProjectionMap(scoresProjectionMap);
			defaultSort = "scores.created_at DESC";
			break;
		case SCORE_ID:
			sqliteQueryBuilder.setTables("scores");
			sqliteQueryBuilder.setProjectionMap(scoresProjectionMap);
			sqliteQueryBuilder.appendWhere("_id = " + uri.getPathSegments().get(1));
			defaultSort = "scores.created_at DESC";
			break;
		case COURSES:
			sqliteQueryBuilder.setTables("courses");
			sqliteQueryBuilder.setProjectionMap(coursesProjectionMap);
			defaultSort = "courses.name ASC";
			break;
		case COURSE_ID:
			sqliteQueryBuilder.setTables("courses");
			sqliteQueryBuilder.setProjectionMap(coursesProjectionMap);
			sqliteQueryBuilder.appendWhere("_id = " + uri.getPathSegments().get(1));
			defaultSort = "courses.name ASC";
			break;
		case HOLES:
			sqliteQueryBuilder.setTables("holes");
			sqliteQueryBuilder.setProjectionMap(holesProjectionMap);
			// Holes are ordered by number only. A query spanning several courses interleaves their
			// holes, while one filtered by course_uuid returns 1, 2, 3 in order.
			defaultSort = "hole ASC";
			break;
		case HOLE_ID:
			sqliteQueryBuilder.setTables("holes");
			sqliteQueryBuilder.setProjectionMap(holesProjectionMap);
			sqliteQueryBuilder.appendWhere("_id = " + uri.getPathSegments().get(1));
			defaultSort = "hole ASC";
			break;
		case GAME_HOLES:
			sqliteQueryBuilder.setTables("game_holes");
			sqliteQueryBuilder.setProjectionMap(gameHolesProjectionMap);
			defaultSort = "game_holes.hole ASC";
			break;
		case GAME_HOLE_ID:
			sqliteQueryBuilder.setTables("game_holes");
			sqliteQueryBuilder.setProjectionMap(gameHolesProjectionMap);
			sqliteQueryBuilder.appendWhere("_id = " + uri.getPathSegments().get(1));
			defaultSort = "game_holes.hole ASC";
			break;
		case PLAYERS:
			sqliteQueryBuilder.setTables("players");
			sqliteQueryBuilder.setProjectionMap(playersProjectionMap);
			// owner DESC puts the row whose owner flag is 1 before those at 0, and the rest follow
			// by name. Players Ann and Bob plus an owner named Zed come back as Zed, Ann, Bob.
			defaultSort = "players.owner DESC, players.name ASC";
			break;
		case PLAYER_ID:
			sqliteQueryBuilder.setTables("players");
			sqliteQueryBuilder.setProjectionMap(playersProjectionMap);
			sqliteQueryBuilder.appendWhere("_id = " + uri.getPathSegments().get(1));
			defaultSort = "players.owner DESC, players.name ASC";
			break;
		case GAME_PLAYERS:
			sqliteQueryBuilder.setTables("game_players");
			sqliteQueryBuilder.setProjectionMap(gamePlayersProjectionMap);
			// Game players come back in the order they were added, because insert sets created_at
			// to the insert time.
			defaultSort = "game_players.created_at ASC";
			break;
		case GAME_PLAYER_ID:
			sqliteQueryBuilder.setTables("game_players");
			sqliteQueryBuilder.setProjectionMap(gamePlayersProjectionMap);
			sqliteQueryBuilder.appendWhere("_id = " + uri.getPathSegments().get(1));
			defaultSort = "game_players.created_at ASC";
			break;
		// From here to GAME_PLAYER_POSITION_ID the source is a single view, handled exactly like a
		// table; only the projection map and the default sort change between cases.
		case GAME_SUMMARY:
			sqliteQueryBuilder.setTables("game_summaries");
			sqliteQueryBuilder.setProjectionMap(gameSummariesProjectionMap);
			defaultSort = "game_started_at DESC";
			break;
		case GAME_SUMMARY_ID:
			sqliteQueryBuilder.setTables("game_summaries");
			sqliteQueryBuilder.setProjectionMap(gameSummariesProjectionMap);
			sqliteQueryBuilder.appendWhere("_id = " + uri.getPathSegments().get(1));
			defaultSort = "game_started_at DESC";
			break;
		case GAME_HOLE_SUMMARY:
			sqliteQueryBuilder.setTables("game_hole_summaries");
			sqliteQueryBuilder.setProjectionMap(gameHoleSummariesProjectionMap);
			// Sorting on game_uuid first keeps all holes of one game together, and hole number
			// then orders them within the game.
			defaultSort = "game_uuid ASC, hole ASC";
			break;
		case GAME_HOLE_SUMMARY_ID:
			sqliteQueryBuilder.setTables("game_hole_summaries");
			sqliteQueryBuilder.setProjectionMap(gameHoleSummariesProjectionMap);
			sqliteQueryBuilder.appendWhere("_id = " + uri.getPathSegments().get(1));
			defaultSort = "game_uuid ASC, hole ASC";
			break;
		case COURSE_SUMMARY:
			sqliteQueryBuilder.setTables("course_summaries");
			sqliteQueryBuilder.setProjectionMap(courseSummariesProjectionMap);
			defaultSort = "course_name ASC";
			break;
		case COURSE_SUMMARY_ID:
			sqliteQueryBuilder.setTables("course_summaries");
			sqliteQueryBuilder.setProjectionMap(courseSummariesProjectionMap);
			sqliteQueryBuilder.appendWhere("_id = " + uri.getPathSegments().get(1));
			defaultSort = "course_name ASC";
			break;
		case GAME_HOLE_STATISTICS:
			sqliteQueryBuilder.setTables("game_hole_statistics");
			sqliteQueryBuilder.setProjectionMap(gameHoleStatisticsProjectionMap);
			defaultSort = "course_uuid ASC, hole ASC";
			break;
		case GAME_HOLE_STATISTICS_ID:
			sqliteQueryBuilder.setTables("game_hole_statistics");
			sqliteQueryBuilder.setProjectionMap(gameHoleStatisticsProjectionMap);
			sqliteQueryBuilder.appendWhere("_id = " + uri.getPathSegments().get(1));
			defaultSort = "course_uuid ASC, hole ASC";
			break;
		case PLAYER_SUMMARY:
			sqliteQueryBuilder.setTables("player_summaries");
			sqliteQueryBuilder.setProjectionMap(playerSummariesProjectionMap);
			defaultSort = "owner DESC, player_name ASC";
			break;
		case PLAYER_SUMMARY_ID:
			sqliteQueryBuilder.setTables("player_summaries");
			sqliteQueryBuilder.setProjectionMap(playerSummariesProjectionMap);
			sqliteQueryBuilder.appendWhere("_id = " + uri.getPathSegments().get(1));
			defaultSort = "owner DESC, player_name ASC";
			break;
		case GAME_PLAYER_SUMMARY:
			sqliteQueryBuilder.setTables("game_player_summaries");
			sqliteQueryBuilder.setProjectionMap(gamePlayerSummariesProjectionMap);
			defaultSort = "owner DESC, player_name ASC";
			break;
		case GAME_PLAYER_SUMMARY_ID:
			sqliteQueryBuilder.setTables("game_player_summaries");
			sqliteQueryBuilder.setProjectionMap(gamePlayerSummariesProjectionMap);
			sqliteQueryBuilder.appendWhere("_id = " + uri.getPathSegments().get(1));
			defaultSort = "owner DESC, player_name ASC";
			break;
		case GAME_PLAYER_POSITION:
			sqliteQueryBuilder.setTables("game_player_positions");
			sqliteQueryBuilder.setProjectionMap(gamePlayerPositionsProjectionMap);
			// Positions are ordered by owner and name by default, not by position. A caller
			// wanting standings passes a sortOrder such as position ASC.
			defaultSort = "owner DESC, player_name ASC";
			break;
		case GAME_PLAYER_POSITION_ID:
			sqliteQueryBuilder.setTables("game_player_positions");
			sqliteQueryBuilder.setProjectionMap(gamePlayerPositionsProjectionMap);
			sqliteQueryBuilder.appendWhere("_id = " + uri.getPathSegments().get(1));
			defaultSort = "owner DESC, player_name ASC";
			break;
		// Builds one row per hole of a game for each player in that game, including holes not yet
		// scored. game_holes joined to game_players on game_uuid gives every hole-player pair, and
		// players adds name and owner. ghs1 is that player's summary for that hole, if there is
		// one. ghs2 then adds every summary row of the same game player at or before ghs1's hole.
		// A player who scored holes 1 to 3 gets three ghs2 rows at hole 3. When ghs1 is null, ghs2
		// finds nothing and is null too.
		case CUMULATIVE_SCORES:
			sqliteQueryBuilder.setTables(
				"game_holes" +
				" INNER JOIN game_players ON game_holes.game_uuid = game_players.game_uuid" +
				" INNER JOIN players ON game_players.player_uuid = players.uuid" +
				" LEFT JOIN game_hole_summaries AS ghs1 ON game_holes.uuid = ghs1.game_hole_uuid" +
				" AND game_players.uuid = ghs1.game_player_uuid" +
				" LEFT JOIN game_hole_summaries AS ghs2" +
				" ON ghs1.hole >= ghs2.hole" +
				" AND ghs1.game_player_uuid = ghs2.game_player_uuid");
			sqliteQueryBuilder.setProjectionMap(cumulativeScoresProjectionMap);
			// Holes of one game appear in order, and the players of each hole follow each other in
			// no fixed order, since no player column is sorted.
			defaultSort = "game_holes.game_uuid ASC, game_holes.hole ASC";
			// Groups by game, hole number and game player, so the rows that ghs2 multiplied
			// collapse back into one. Example: scores on holes 1, 2 and 3 produce 1, 2 and 3 raw
			// rows for those holes, six in all, and three rows after grouping. Without this,
			// callers would see one row per earlier scored hole.
			groupBy = "game_holes.game_uuid, game_holes.hole, game_players.uuid";
			break;
		case CUMULATIVE_SCORES_ID:
			sqliteQueryBuilder.setTables(
				"game_holes" +
				" INNER JOIN game_players ON game_holes.game_uuid = game_players.game_uuid" +
				" INNER JOIN players ON game_players.player_uuid = players.uuid" +
				" LEFT JOIN game_hole_summaries AS ghs1 ON game_holes.uuid = ghs1.game_hole_uuid" +
				" AND game_players.uuid = ghs1.game_player_uuid" +
				" LEFT JOIN game_hole_summaries AS ghs2" +
				" ON ghs1.hole >= ghs2.hole" +
				" AND ghs1.game_player_uuid = ghs2.game_player_uuid");
			sqliteQueryBuilder.setProjectionMap(cumulativeScoresProjectionMap);
			// The filter is qualified as game_holes._id because players and both summary aliases
			// also expose _id. The id picks one game hole, and the result holds that hole's row
			// for each player in its game.
			sqliteQueryBuilder.appendWhere("game_holes._id = " + uri.getPathSegments().get(1));
			defaultSort = "game_holes.game_uuid ASC, game_holes.hole ASC";
			groupBy = "game_holes.game_uuid, game_holes.hole, game_players.uuid";
			break;
		// Yields one row per player, course and hole number. Each player joins to every game they
		// were in, to every hole of those games, and to the game's course_uuid.
		// game_hole_statistics is left-joined on player, course and hole, so holes without
		// statistics still appear with nulls. Playing the same hole number in three games on one
		// course gives three raw rows before grouping.
		case PLAYER_HOLE_STATISTICS:
			sqliteQueryBuilder.setTables(
				"players" +
				" INNER JOIN game_players ON players.uuid = game_players.player_uuid" +
				" INNER JOIN game_holes ON game_players.game_uuid = game_holes.game_uuid" +
				" INNER JOIN games ON game_players.game_uuid = games.uuid" +
				" LEFT JOIN game_hole_statistics ON " +
				"players.uuid = game_hole_statistics.player_uuid AND " +
				"games.course_uuid = game_hole_statistics.course_uuid AND " +
				"game_holes.hole = game_hole_statistics.hole");
			sqliteQueryBuilder.setProjectionMap(playerHoleStatisticsProjectionMap);
			defaultSort = "players.owner DESC, players.name ASC";
			// Collapses the rows of the same hole from several games into a single row per player,
			// course and hole.
			groupBy = "players.uuid, games.course_uuid, game_holes.hole";
			break;
		case PLAYER_HOLE_STATISTICS_ID:
			sqliteQueryBuilder.setTables(
				"players" +
				" INNER JOIN game_players ON players.uuid = game_players.player_uuid" +
				" INNER JOIN game_holes ON game_players.game_uuid = game_holes.game_uuid" +
				" INNER JOIN games ON game_players.game_uuid = games.uuid" +
				" LEFT JOIN game_hole_statistics ON " +
				"players.uuid = game_hole_statistics.player_uuid AND " +
				"games.course_uuid = game_hole_statistics.course_uuid AND " +
				"game_holes.hole = game_hole_statistics.hole");
			sqliteQueryBuilder.setProjectionMap(playerHoleStatisticsProjectionMap);
			// The filter is players._id, so the id names a player. It returns that player's
			// per-course, per-hole rows, not a single row.
			sqliteQueryBuilder.appendWhere("players._id = " + uri.getPathSegments().get(1));
			defaultSort = "players.owner DESC, players.name ASC";
			groupBy = "players.uuid, games.course_uuid, game_holes.hole";
			break;
		// Lists every game with the owner's totals alongside. Putting owner = 1 in the ON clause
		// rather than in WHERE keeps games in which no player has the owner flag. Those rows carry
		// nulls in total_score, total_to_par and played_holes, and a WHERE on owner would drop
		// them.
		case GAMES_OWNER_SUMMARY:
			sqliteQueryBuilder.setTables(
				"game_summaries" +
				" LEFT JOIN game_player_summaries ON game_summaries.game_uuid = game_player_summaries.game_uuid" +
				" AND game_player_summaries.owner = 1");
			sqliteQueryBuilder.setProjectionMap(gamesOwnerSummariesProjectionMap);
			defaultSort = "game_started_at DESC";
			// Grouping on game_summaries._id keeps one row per game even if several players in it
			// have owner set.
			groupBy = "game_summaries._id";
			break;
		case GAMES_OWNER_SUMMARY_ID:
			sqliteQueryBuilder.setTables(
				"game_summaries" +
				" LEFT JOIN game_player_summaries ON game_summaries.game_uuid = game_player_summaries.game_uuid" +
				" AND game_player_summaries.owner = 1");
			sqliteQueryBuilder.setProjectionMap(gamesOwnerSummariesProjectionMap);
			// The filter is qualified because both views expose _id, and the id selects one game
			// summary row.
			sqliteQueryBuilder.appendWhere("game_summaries._id = " + uri.getPathSegments().get(1));
			defaultSort = "game_started_at DESC";
			groupBy = "game_summaries._id";
			break;
		// Yields one row per player, game and hole, with no grouping. Every hole of every game the
		// player joined is listed. The left-joined game_hole_summaries row supplies score_uuid,
		// score and to_par, or nulls where the hole has no summary row.
		case PLAYER_HOLE_SCORES:
			sqliteQueryBuilder.setTables(
				"players" +
				" INNER JOIN game_players ON players.uuid = game_players.player_uuid" +
				" INNER JOIN game_holes ON game_players.game_uuid = game_holes.game_uuid" +
				" LEFT JOIN game_hole_summaries ON " +
				"game_players.uuid = game_hole_summaries.game_player_uuid AND " +
				"game_holes.hole = game_hole_summaries.hole");
			sqliteQueryBuilder.setProjectionMap(playerHoleScoresProjectionMap);
			defaultSort = "players.owner DESC, players.name ASC";
			break;
		case PLAYER_HOLE_SCORES_ID:
			sqliteQueryBuilder.setTables(
				"players" +
				" INNER JOIN game_players ON players.uuid = game_players.player_uuid" +
				" INNER JOIN game_holes ON game_players.game_uuid = game_holes.game_uuid" +
				" LEFT JOIN game_hole_summaries ON " +
				"game_players.uuid = game_hole_summaries.game_player_uuid AND " +
				"game_holes.hole = game_hole_summaries.hole");
			sqliteQueryBuilder.setProjectionMap(playerHoleScoresProjectionMap);
			// As with the statistics join, the id is a player's _id. The result is all of that
			// player's hole rows across games.
			sqliteQueryBuilder.appendWhere("players._id = " + uri.getPathSegments().get(1));
			defaultSort = "players.owner DESC, players.name ASC";
			break;
		// This join has the same shape as the cumulative scores join, but game_player_positions
		// takes the place of game_players. Each row therefore also carries the player's position,
		// and the view's game_player_uuid does the job that game_players.uuid did there.
		case CUMULATIVE_SCORES_POSITIONS:
			sqliteQueryBuilder.setTables(
				"game_holes" +
				" INNER JOIN game_player_positions ON game_holes.game_uuid = game_player_positions.game_uuid" +
				" INNER JOIN players ON game_player_positions.player_uuid = players.uuid" +
				" LEFT JOIN game_hole_summaries AS ghs1 ON game_holes.uuid = ghs1.game_hole_uuid" +
				" AND game_player_positions.game_player_uuid = ghs1.game_player_uuid" +
				" LEFT JOIN game_hole_summaries AS ghs2" +
				" ON ghs1.hole >= ghs2.hole" +
				" AND ghs1.game_player_uuid = ghs2.game_player_uuid");
			sqliteQueryBuilder.setProjectionMap(cumulativeScoresPositionsProjectionMap);
			defaultSort = "game_holes.game_uuid ASC, game_holes.hole ASC";
			// The grouping uses the view's game_player_uuid for the same reason as in the
			// cumulative scores join: ghs2 multiplies each hole row by the number of scored holes
			// up to it.
			groupBy = "game_holes.game_uuid, game_holes.hole, game_player_positions.game_player_uuid";
			break;
		case CUMULATIVE_SCORES_POSITIONS_ID:
			sqliteQueryBuilder.setTables(
				"game_holes" +
				" INNER JOIN game_player_positions ON game_holes.game_uuid = game_player_positions.game_uuid" +
				" INNER JOIN players ON game_player_positions.player_uuid = players.uuid" +
				" LEFT JOIN game_hole_summaries AS ghs1 ON game_holes.uuid = ghs1.game_hole_uuid" +
				" AND game_player_positions.game_player_uuid = ghs1.game_player_uuid" +
				" LEFT JOIN game_hole_summaries AS ghs2" +
				" ON ghs1.hole >= ghs2.hole" +
				" AND ghs1.game_player_uuid = ghs2.game_player_uuid");
			sqliteQueryBuilder.setProjectionMap(cumulativeScoresPositionsProjectionMap);
			sqliteQueryBuilder.appendWhere("game_holes._id = " + uri.getPathSegments().get(1));
			defaultSort = "game_holes.game_uuid ASC, game_holes.hole ASC";
			groupBy = "game_holes.game_uuid, game_holes.hole, game_player_positions.game_player_uuid";
			break;
		// Any URI not registered above ends here, including a registered family with extra path
		// segments.
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
    	// TextUtils.isEmpty is true for both null and "", so a caller passing an empty string
    	// still gets the family's default order.
    	String orderBy;
    	if (TextUtils.isEmpty(sortOrder)) {
    		orderBy = defaultSort;
    	} else {
    		orderBy = sortOrder;
    	}

    	// SQLite's LIMIT accepts "offset, count" in that order, so ?limit=10&offset=20 becomes
    	// "20, 10" and returns rows 21 to 30. Both values go through parseNumber, which rejects
    	// anything that is not a whole number before it reaches the SQL.
    	if (limit != null && offset != null) {
    		limit = parseNumber(offset) + ", " + parseNumber(limit);
    	} else if (limit != null && offset == null) {
    		// With only limit given, ?limit= 5 becomes "5"; re-rendering the parsed long drops the
    		// surrounding spaces.
    		limit = String.valueOf(parseNumber(limit));
    	} else {
    		// This branch runs whenever limit is absent. An offset given alone is ignored, and all
    		// matching rows come back.
    		limit = null;
    	}
		
		// Reads use getReadableDatabase; the write methods below call getWritableDatabase on the
		// same helper.
		SQLiteDatabase sqliteDatabase = databaseHelper.getReadableDatabase();
		// The null argument is HAVING. groupBy is non-null only for the join families, and limit
		// is null unless the URI asked for one.
		Cursor cursor = sqliteQueryBuilder.query(sqliteDatabase, projection, selection, selectionArgs, groupBy, null, orderBy, limit);
		
		// Tell the cursor what uri to watch, so it knows when its source data changes
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		
		// The cursor is returned open, and closing it is left to the caller.
		return cursor;
	}

	/**
	 * Used by both the limit and offset paths. It turns a NumberFormatException into an
	 * IllegalArgumentException that carries the raw text, so ?limit=ten fails as a bad argument.
	 * After trim, " 15 " parses to 15.
	 */
	private static long parseNumber(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid number " + value, e);
		}
	}

	/**
	 * Reports a MIME type for each registered URI: vnd.android.cursor.dir for collections, with a
	 * suffix taken from the URI path. The seven table families return vnd.android.cursor.item for
	 * their id form, the convention for a cursor of one row. An unregistered URI throws instead of
	 * returning null.
	 */
	@Override
	public String getType(Uri uri) {
		String type;
		
		switch (uriMatcher.match(uri)) {
		case GAMES:
			type = "vnd.android.cursor.dir/vnd.com.jalsavio.provider.games";
			break;
		case GAME_ID:
			type = "vnd.android.cursor.item/vnd.com.jalsavio.provider.games";
			break;
		case SCORES:
			type = "vnd.android.cursor.dir/vnd.com.jalsavio.provider.scores";
			break;
		case SCORE_ID:
			type = "vnd.android.cursor.item/vnd.com.jalsavio.provider.scores";
			break;
		case COURSES:
			type = "vnd.android.cursor.dir/vnd.com.jalsavio.provider.courses";
			break;
		case COURSE_ID:
			type = "vnd.android.cursor.item/vnd.com.jalsavio.provider.courses";
			break;
		case HOLES:
			type = "vnd.android.cursor.dir/vnd.com.jalsavio.provider.holes";
			break;
		case HOLE_ID:
			type = "vnd.android.cursor.item/vnd.com.jalsavio.provider.holes";
			break;
		case GAME_HOLES:
			type = "vnd.android.cursor.dir/vnd.com.jalsavio.provider.gameholes";
			break;
		case GAME_HOLE_ID:
			type = "vnd.android.cursor.item/vnd.com.jalsavio.provider.gameholes";
			break;
		case PLAYERS:
			type = "vnd.android.cursor.dir/vnd.com.jalsavio.provider.players";
			break;
		case PLAYER_ID:
			type = "vnd.android.cursor.item/vnd.com.jalsavio.provider.players";
			break;
		case GAME_PLAYERS:
			type = "vnd.android.cursor.dir/vnd.com.jalsavio.provider.gameplayers";
			break;
		case GAME_PLAYER_ID:
			type = "vnd.android.cursor.item/vnd.com.jalsavio.provider.gameplayers";
			break;
		case GAME_SUMMARY:
			type = "vnd.android.cursor.dir/vnd.com.jalsavio.provider.gamesummaries";
			break;
		case GAME_SUMMARY_ID:
			type = "vnd.android.cursor.dir/vnd.com.jalsavio.provider.gamesummaries";
			break;
		case GAME_HOLE_SUMMARY:
			type = "vnd.android.cursor.dir/vnd.com.jalsavio.provider.gameholesummaries";
			break;
		case GAME_HOLE_SUMMARY_ID:
			type = "vnd.android.cursor.dir/vnd.com.jalsavio.provider.gameholesummaries";
			break;
		case COURSE_SUMMARY:
			type = "vnd.android.cursor.dir/vnd.com.jalsavio.provider.coursesummaries";
			break;
		case COURSE_SUMMARY_ID:
			type = "vnd.android.cursor.dir/vnd.com.jalsavio.provider.coursesummaries";
			break;
		case GAME_HOLE_STATISTICS:
			type = "vnd.android.cursor.dir/vnd.com.jalsavio.provider.gameholestatistics";
			break;
		case GAME_HOLE_STATISTICS_ID:
			type = "vnd.android.cursor.dir/vnd.com.jalsavio.provider.gameholestatistics";
			break;
		case PLAYER_SUMMARY:
			type = "vnd.android.cursor.dir/vnd.com.jalsavio.provider.playersummaries";
			break;
		case PLAYER_SUMMARY_ID:
			type = "vnd.android.cursor.dir/vnd.com.jalsavio.provider.playersummaries";
			break;
		case GAME_PLAYER_SUMMARY:
			type = "vnd.android.cursor.dir/vnd.com.jalsavio.provider.gameplayersummaries";
			break;
		case GAME_PLAYER_SUMMARY_ID:
			type = "vnd.android.cursor.dir/vnd.com.jalsavio.provider.gameplayersummaries";
			break;
		case GAME_PLAYER_POSITION:
			type = "vnd.android.cursor.dir/vnd.com.jalsavio.provider.gameplayerpositions";
			break;
		case GAME_PLAYER_POSITION_ID:
			type = "vnd.android.cursor.dir/vnd.com.jalsavio.provider.gameplayerpositions";
			break;
		case CUMULATIVE_SCORES:
			type = "vnd.android.cursor.dir/vnd.com.jalsavio.provider.cumulativescores";
			break;
		case CUMULATIVE_SCORES_ID:
			type = "vnd.android.cursor.dir/vnd.com.jalsavio.provider.cumulativescores";
			break;
		case PLAYER_HOLE_STATISTICS:
			type = "vnd.android.cursor.dir/vnd.com.jalsavio.provider.playerholestatistics";
			break;
		case PLAYER_HOLE_STATISTICS_ID:
			type = "vnd.android.cursor.dir/vnd.com.jalsavio.provider.playerholestatistics";
			break;
		case GAMES_OWNER_SUMMARY:
			type = "vnd.android.cursor.dir/vnd.com.jalsavio.provider.gamesownersummaries";
			break;
		case GAMES_OWNER_SUMMARY_ID:
			type = "vnd.android.cursor.dir/vnd.com.jalsavio.provider.gamesownersummaries";
			break;
		case PLAYER_HOLE_SCORES:
			type = "vnd.android.cursor.dir/vnd.com.jalsavio.provider.playerholescores";
			break;
		case PLAYER_HOLE_SCORES_ID:
			type = "vnd.android.cursor.dir/vnd.com.jalsavio.provider.playerholescores";
			break;
		case CUMULATIVE_SCORES_POSITIONS:
			type = "vnd.android.cursor.dir/vnd.com.jalsavio.provider.cumulativescorespositions";
			break;
		case CUMULATIVE_SCORES_POSITIONS_ID:
			type = "vnd.android.cursor.dir/vnd.com.jalsavio.provider.cumulativescorespositions";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		return type;
	}

	/**
	 * Inserts one row into one of the seven base tables, which must be addressed by its collection
	 * URI. Absent optional columns get a fresh uuid, the current time or NULL. An absent required
	 * column raises SQLException before the database is touched. On success it notifies the new
	 * row's URI and the derived URIs listed for that table, then returns the row URI; a row id
	 * that is not positive throws.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table;
		String nullColumnHack;
		Uri contentUri;
		ContentValues contentValues;
		
		// Defaults are filled on a copy, so the ContentValues the caller passed is not changed. A
		// null argument becomes an empty set, which then fails the required-column checks.
		if (values != null) {
			contentValues = new ContentValues(values);
		} else {
			contentValues = new ContentValues();
		}

		// The uuid and the timestamp are made once per call and shared by every default below. A
		// game inserted without started_at or created_at therefore gets the same millisecond value
		// in both. The uuid is used only when the caller supplied none.
		UUID uuid = UUID.randomUUID();
		Long ts = System.currentTimeMillis();
		
		switch (uriMatcher.match(uri)) {
		case GAMES:
			table = "games";
			// nullColumnHack names the column SQLite may set to NULL when the values are empty.
			// Each case always adds at least uuid, so the values are never empty here.
			nullColumnHack = "description";
			contentUri = Games.contentUri;

			// Keys are tested with containsKey, so an explicit null for uuid counts as supplied
			// and is written as NULL.
			if (!contentValues.containsKey("uuid")) {
				contentValues.put("uuid", uuid.toString());
			}
			// Required keys are checked in order, and the first one absent throws SQLException
			// while nothing has been written yet. A key present with a null value passes the
			// check.
			if (!contentValues.containsKey("course_uuid")) {
				throw new SQLException("Course uuid must be specified");
			}
			if (!contentValues.containsKey("description")) {
				contentValues.putNull("description");
			}
			// started_at defaults to the insert time, while ended_at and updated_at default to
			// NULL, so a fresh game reads as begun and not finished.
			if (!contentValues.containsKey("started_at")) {
				contentValues.put("started_at", ts);
			}
			if (!contentValues.containsKey("ended_at")) {
				contentValues.putNull("ended_at");
			}
			if (!contentValues.containsKey("created_at")) {
				contentValues.put("created_at", ts);
			}
			if (!contentValues.containsKey("updated_at")) {
				contentValues.putNull("updated_at");
			}
			break;
		// A score needs the game, game player and game hole uuids plus the score itself. This
		// method stores the uuids as given and does not look up the rows they name.
		case SCORES:
			table = "scores";
			nullColumnHack = "updated_at";
			contentUri = Scores.contentUri;

			if (!contentValues.containsKey("uuid")) {
				contentValues.put("uuid", uuid.toString());
			}
			if (!contentValues.containsKey("game_uuid")) {
				throw new SQLException("Game uuid must be specified");
			}
			if (!contentValues.containsKey("game_player_uuid")) {
				throw new SQLException("Player uuid must be specified");
			}
			if (!contentValues.containsKey("game_hole_uuid")) {
				throw new SQLException("Game hole uuid must be specified");
			}
			if (!contentValues.containsKey("score")) {
				throw new SQLException("Score must be specified");
			}
			if (!contentValues.containsKey("created_at")) {
				contentValues.put("created_at", ts);
			}
			if (!contentValues.containsKey("updated_at")) {
				contentValues.putNull("updated_at");
			}
			break;
		case COURSES:
			table = "courses";
			nullColumnHack = "updated_at";
			contentUri = Courses.contentUri;

			if (!contentValues.containsKey("uuid")) {
				contentValues.put("uuid", uuid.toString());
			}
			if (!contentValues.containsKey("name")) {
				throw new SQLException("Course name must be specified");
			}
			if (!contentValues.containsKey("created_at")) {
				contentValues.put("created_at", ts);
			}
			if (!contentValues.containsKey("updated_at")) {
				contentValues.putNull("updated_at");
			}
			break;
		case HOLES:
			table = "holes";
			nullColumnHack = "updated_at";
			contentUri = Holes.contentUri;

			if (!contentValues.containsKey("uuid")) {
				contentValues.put("uuid", uuid.toString());
			}
			if (!contentValues.containsKey("course_uuid")) {
				throw new SQLException("Course uuid must be specified");
			}
			if (!contentValues.containsKey("hole")) {
				throw new SQLException("Hole must be specified");
			}
			if (!contentValues.containsKey("par")) {
				throw new SQLException("Par must be specified");
			}
			if (!contentValues.containsKey("created_at")) {
				contentValues.put("created_at", ts);
			}
			if (!contentValues.containsKey("updated_at")) {
				contentValues.putNull("updated_at");
			}
			break;
		// Game holes take their own hole number and par, both required, and are tied to a game
		// rather than to a course.
		case GAME_HOLES:
			table = "game_holes";
			nullColumnHack = "updated_at";
			contentUri = GameHoles.contentUri;

			if (!contentValues.containsKey("uuid")) {
				contentValues.put("uuid", uuid.toString());
			}
			if (!contentValues.containsKey("game_uuid")) {
				throw new SQLException("Game uuid must be specified");
			}
			if (!contentValues.containsKey("hole")) {
				throw new SQLException("Hole must be specified");
			}
			if (!contentValues.containsKey("par")) {
				throw new SQLException("Par must be specified");
			}
			if (!contentValues.containsKey("created_at")) {
				contentValues.put("created_at", ts);
			}
			if (!contentValues.containsKey("updated_at")) {
				contentValues.putNull("updated_at");
			}
			break;
		// Only the name is required for a player; owner and profile image have defaults.
		case PLAYERS:
			table = "players";
			nullColumnHack = "updated_at";
			contentUri = Players.contentUri;

			if (!contentValues.containsKey("uuid")) {
				contentValues.put("uuid", uuid.toString());
			}
			if (!contentValues.containsKey("name")) {
				throw new SQLException("Player name must be specified");
			}
			if (!contentValues.containsKey("owner")) {
				// Boolean false is bound as 0. That fails the owner = 1 condition in the owner
				// summary join, and it places new players after the owner in the owner DESC sorts.
				contentValues.put("owner", false);
			}
			if (!contentValues.containsKey("profile_image_filename")) {
				contentValues.putNull("profile_image_filename");
			}
			if (!contentValues.containsKey("created_at")) {
				contentValues.put("created_at", ts);
			}
			if (!contentValues.containsKey("updated_at")) {
				contentValues.putNull("updated_at");
			}
			break;
		case GAME_PLAYERS:
			table = "game_players";
			nullColumnHack = "updated_at";
			contentUri = GamePlayers.contentUri;

			if (!contentValues.containsKey("uuid")) {
				contentValues.put("uuid", uuid.toString());
			}
			if (!contentValues.containsKey("game_uuid")) {
				throw new SQLException("Game uuid must be specified");
			}
			if (!contentValues.containsKey("player_uuid")) {
				throw new SQLException("Player uuid must be specified");
			}
			if (!contentValues.containsKey("created_at")) {
				contentValues.put("created_at", ts);
			}
			if (!contentValues.containsKey("updated_at")) {
				contentValues.putNull("updated_at");
			}
			break;
		// Views and joins are read-only, so their collection URIs throw
		// UnsupportedOperationException.
		case GAME_SUMMARY:
			throw new UnsupportedOperationException("Insert is not supported for URI " + uri);
		case GAME_HOLE_SUMMARY:
			throw new UnsupportedOperationException("Insert is not supported for URI " + uri);
		case COURSE_SUMMARY:
			throw new UnsupportedOperationException("Insert is not supported for URI " + uri);
		case GAME_HOLE_STATISTICS:
			throw new UnsupportedOperationException("Insert is not supported for URI " + uri);
		case PLAYER_SUMMARY:
			throw new UnsupportedOperationException("Insert is not supported for URI " + uri);
		case GAME_PLAYER_SUMMARY:
			throw new UnsupportedOperationException("Insert is not supported for URI " + uri);
		case GAME_PLAYER_POSITION:
			throw new UnsupportedOperationException("Insert is not supported for URI " + uri);
		case CUMULATIVE_SCORES:
			throw new UnsupportedOperationException("Insert is not supported for URI " + uri);
		case PLAYER_HOLE_STATISTICS:
			throw new UnsupportedOperationException("Insert is not supported for URI " + uri);
		case GAMES_OWNER_SUMMARY:
			throw new UnsupportedOperationException("Insert is not supported for URI " + uri);
		case PLAYER_HOLE_SCORES:
			throw new UnsupportedOperationException("Insert is not supported for URI " + uri);
		case CUMULATIVE_SCORES_POSITIONS:
			throw new UnsupportedOperationException("Insert is not supported for URI " + uri);
		// Id URIs such as games/5 have no insert case and end here with IllegalArgumentException,
		// as unregistered URIs do.
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		SQLiteDatabase sqliteDatabase = databaseHelper.getWritableDatabase();
		// SQLiteDatabase.insert returns -1 instead of throwing when SQLite rejects the row, for
		// example on a constraint violation.
		long rowId = sqliteDatabase.insert(table, nullColumnHack, contentValues);
		if (rowId > 0) {
			// The row URI is built from the contract's content URI for the table, not from the
			// request URI. Row id 7 in games gives Games.contentUri with /7 appended.
			Uri rowUri = ContentUris.withAppendedId(contentUri, rowId);
			getContext().getContentResolver().notifyChange(rowUri, null);
			
			// Each branch names the derived URIs told to requery after a write to that table. The
			// same seven lists are repeated in delete, update and bulkInsert, and they need to
			// stay alike. A games insert notifies seven derived URIs.
			if (uriMatcher.match(uri) == GAMES) {
				getContext().getContentResolver().notifyChange(GameSummaries.contentUri, null);
				getContext().getContentResolver().notifyChange(GameHoleStatistics.contentUri, null);
				getContext().getContentResolver().notifyChange(GamePlayerSummaries.contentUri, null);
				getContext().getContentResolver().notifyChange(GamePlayerPositions.contentUri, null);
				getContext().getContentResolver().notifyChange(PlayerSummaries.contentUri, null);
				getContext().getContentResolver().notifyChange(GamesOwnerSummaries.contentUri, null);
				getContext().getContentResolver().notifyChange(CumulativeScoresPositions.contentUri, null);
			} else if (uriMatcher.match(uri) == SCORES) {
				getContext().getContentResolver().notifyChange(GameSummaries.contentUri, null);
				getContext().getContentResolver().notifyChange(GameHoleSummaries.contentUri, null);
				getContext().getContentResolver().notifyChange(GameHoleStatistics.contentUri, null);
				getContext().getContentResolver().notifyChange(CumulativeScores.contentUri, null);
				getContext().getContentResolver().notifyChange(GamePlayerSummaries.contentUri, null);
				getContext().getContentResolver().notifyChange(GamePlayerPositions.contentUri, null);
				getContext().getContentResolver().notifyChange(PlayerSummaries.contentUri, null);
				getContext().getContentResolver().notifyChange(GamesOwnerSummaries.contentUri, null);
				getContext().getContentResolver().notifyChange(PlayerHoleScores.contentUri, null);
				getContext().getContentResolver().notifyChange(CumulativeScoresPositions.contentUri, null);
			} else if (uriMatcher.match(uri) == COURSES) {
				getContext().getContentResolver().notifyChange(GameSummaries.contentUri, null);
				getContext().getContentResolver().notifyChange(CourseSummaries.contentUri, null);
				getContext().getContentResolver().notifyChange(GamesOwnerSummaries.contentUri, null);
			} else if (uriMatcher.match(uri) == HOLES) {
				getContext().getContentResolver().notifyChange(CourseSummaries.contentUri, null);
			} else if (uriMatcher.match(uri) == GAME_HOLES) {
				getContext().getContentResolver().notifyChange(GameSummaries.contentUri, null);
				getContext().getContentResolver().notifyChange(GameHoleSummaries.contentUri, null);
				getContext().getContentResolver().notifyChange(GameHoleStatistics.contentUri, null);
				getContext().getContentResolver().notifyChange(CumulativeScores.contentUri, null);
				getContext().getContentResolver().notifyChange(GamePlayerSummaries.contentUri, null);
				getContext().getContentResolver().notifyChange(GamePlayerPositions.contentUri, null);
				getContext().getContentResolver().notifyChange(PlayerSummaries.contentUri, null);
				getContext().getContentResolver().notifyChange(GamesOwnerSummaries.contentUri, null);
				getContext().getContentResolver().notifyChange(PlayerHoleScores.contentUri, null);
				getContext().getContentResolver().notifyChange(CumulativeScoresPositions.contentUri, null);
			} else if (uriMatcher.match(uri) == PLAYERS) {
				getContext().getContentResolver().notifyChange(PlayerHoleStatistics.contentUri, null);
				getContext().getContentResolver().notifyChange(GamePlayerSummaries.contentUri, null);
				getContext().getContentResolver().notifyChange(GamePlayerPositions.contentUri, null);
				getContext().getContentResolver().notifyChange(PlayerSummaries.contentUri, null);
				getContext().getContentResolver().notifyChange(GamesOwnerSummaries.contentUri, null);
				getContext().getContentResolver().notifyChange(PlayerHoleScores.contentUri, null);
				getContext().getContentResolver().notifyChange(CumulativeScoresPositions.contentUri, null);
			} else if (uriMatcher.match(uri) == GAME_PLAYERS) {
				getContext().getContentResolver().notifyChange(PlayerHoleStatistics.contentUri, null);
				getContext().getContentResolver().notifyChange(GamePlayerSummaries.contentUri, null);
				getContext().getContentResolver().notifyChange(GamePlayerPositions.contentUri, null);
				getContext().getContentResolver().notifyChange(PlayerSummaries.contentUri, null);
				getContext().getContentResolver().notifyChange(GamesOwnerSummaries.contentUri, null);
				getContext().getContentResolver().notifyChange(PlayerHoleScores.contentUri, null);
				getContext().getContentResolver().notifyChange(CumulativeScoresPositions.contentUri, null);
			}
			
			return rowUri;
		}
		
		// Reached only when insert returned -1 or another id that is not positive; nothing is
		// notified in that case.
		throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * Deletes from one of the seven base tables. A collection URI uses the caller's selection as
	 * given. An id URI puts _id = ? first, binds the id as argument 0 and wraps any caller
	 * selection in parentheses. Afterwards it notifies the request URI and, for collection URIs
	 * only, the derived URIs listed for that table. It returns the count of deleted rows reported
	 * by SQLite.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table;
		String where;
		// The placeholder array is replaced in every case that reaches the database, so its
		// contents never reach SQL.
		String[] whereArgs = { "" };
		
		SQLiteDatabase sqliteDatabase = databaseHelper.getWritableDatabase();
		int deletedCount;
		
		switch (uriMatcher.match(uri)) {
		case GAMES:
			// A null selection makes SQLiteDatabase.delete remove every row, so deleting on the
			// bare games URI with no selection empties the table.
			table = "games";
			where = selection;
			whereArgs = selectionArgs;
			
			deletedCount = sqliteDatabase.delete(table, where, whereArgs);
			break;
		case GAME_ID:
			table = "games";
			
			// The id is bound as an argument at index 0 of whereArgs, matching the leading _id = ?
			// in the where clause.
			String gameId = uri.getPathSegments().get(1);
			// The array is one longer than the caller's arguments. Take games/5 with selection
			// "ended_at IS NULL AND course_uuid = ?" and args ["c1"]. The where clause becomes
			// "_id = ? AND (ended_at IS NULL AND course_uuid = ?)" with args ["5", "c1"], so each
			// ? lines up. The parentheses stop a caller's OR from widening the match beyond row 5.
			whereArgs = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
			whereArgs[0] = gameId;
			for(int i=0; selectionArgs != null && i<selectionArgs.length; i++) {
				whereArgs[i+1] = selectionArgs[i];
			}

			where = TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
	
			deletedCount = sqliteDatabase.delete(table, where, whereArgs);
			break;
		case SCORES:
			table = "scores";
			where = selection;
			whereArgs = selectionArgs;
			
			deletedCount = sqliteDatabase.delete(table, where, whereArgs);
			break;
		case SCORE_ID:
			table = "scores";
			
			String scoreId = uri.getPathSegments().get(1);
			whereArgs = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
			whereArgs[0] = scoreId;
			for(int i=0; selectionArgs != null && i<selectionArgs.length; i++) {
				whereArgs[i+1] = selectionArgs[i];
			}

			where = TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
	
			deletedCount = sqliteDatabase.delete(table, where, whereArgs);
			break;
		case COURSES:
			table = "courses";
			where = selection;
			whereArgs = selectionArgs;
			
			deletedCount = sqliteDatabase.delete(table, where, whereArgs);
			break;
		case COURSE_ID:
			table = "courses";
			
			String courseId = uri.getPathSegments().get(1);
			whereArgs = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
			whereArgs[0] = courseId;
			for(int i=0; selectionArgs != null && i<selectionArgs.length; i++) {
				whereArgs[i+1] = selectionArgs[i];
			}

			where = TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
	
			deletedCount = sqliteDatabase.delete(table, where, whereArgs);
			break;
		case HOLES:
			table = "holes";
			where = selection;
			whereArgs = selectionArgs;
			
			deletedCount = sqliteDatabase.delete(table, where, whereArgs);
			break;
		case HOLE_ID:
			table = "holes";
			
			String holeId = uri.getPathSegments().get(1);
			whereArgs = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
			whereArgs[0] = holeId;
			for(int i=0; selectionArgs != null && i<selectionArgs.length; i++) {
				whereArgs[i+1] = selectionArgs[i];
			}

			where = TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
	
			deletedCount = sqliteDatabase.delete(table, where, whereArgs);
			break;
		case GAME_HOLES:
			table = "game_holes";
			where = selection;
			whereArgs = selectionArgs;
			
			deletedCount = sqliteDatabase.delete(table, where, whereArgs);
			break;
		case GAME_HOLE_ID:
			table = "game_holes";
			
			String gameHoleId = uri.getPathSegments().get(1);
			whereArgs = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
			whereArgs[0] = gameHoleId;
			for(int i=0; selectionArgs != null && i<selectionArgs.length; i++) {
				whereArgs[i+1] = selectionArgs[i];
			}

			where = TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
	
			deletedCount = sqliteDatabase.delete(table, where, whereArgs);
			break;
		case PLAYERS:
			table = "players";
			where = selection;
			whereArgs = selectionArgs;
			
			deletedCount = sqliteDatabase.delete(table, where, whereArgs);
			break;
		case PLAYER_ID:
			table = "players";
			
			String playerId = uri.getPathSegments().get(1);
			whereArgs = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
			whereArgs[0] = playerId;
			for(int i=0; selectionArgs != null && i<selectionArgs.length; i++) {
				whereArgs[i+1] = selectionArgs[i];
			}

			where = TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
	
			deletedCount = sqliteDatabase.delete(table, where, whereArgs);
			break;
		case GAME_PLAYERS:
			table = "game_players";
			where = selection;
			whereArgs = selectionArgs;
			
			deletedCount = sqliteDatabase.delete(table, where, whereArgs);
			break;
		case GAME_PLAYER_ID:
			table = "game_players";
			
			String gamePlayerId = uri.getPathSegments().get(1);
			whereArgs = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
			whereArgs[0] = gamePlayerId;
			for(int i=0; selectionArgs != null && i<selectionArgs.length; i++) {
				whereArgs[i+1] = selectionArgs[i];
			}

			where = TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
	
			deletedCount = sqliteDatabase.delete(table, where, whereArgs);
			break;
		// Derived URIs, in both collection and id form, cannot be deleted from.
		case GAME_SUMMARY:
			throw new UnsupportedOperationException("Delete is not supported for URI " + uri);
		case GAME_SUMMARY_ID:
			throw new UnsupportedOperationException("Delete is not supported for URI " + uri);
		case GAME_HOLE_SUMMARY:
			throw new UnsupportedOperationException("Delete is not supported for URI " + uri);
		case GAME_HOLE_SUMMARY_ID:
			throw new UnsupportedOperationException("Delete is not supported for URI " + uri);
		case COURSE_SUMMARY:
			throw new UnsupportedOperationException("Delete is not supported for URI " + uri);
		case COURSE_SUMMARY_ID:
			throw new UnsupportedOperationException("Delete is not supported for URI " + uri);
		case GAME_HOLE_STATISTICS:
			throw new UnsupportedOperationException("Delete is not supported for URI " + uri);
		case GAME_HOLE_STATISTICS_ID:
			throw new UnsupportedOperationException("Delete is not supported for URI " + uri);
		case PLAYER_SUMMARY:
			throw new UnsupportedOperationException("Delete is not supported for URI " + uri);
		case PLAYER_SUMMARY_ID:
			throw new UnsupportedOperationException("Delete is not supported for URI " + uri);
		case GAME_PLAYER_SUMMARY:
			throw new UnsupportedOperationException("Delete is not supported for URI " + uri);
		case GAME_PLAYER_SUMMARY_ID:
			throw new UnsupportedOperationException("Delete is not supported for URI " + uri);
		case GAME_PLAYER_POSITION:
			throw new UnsupportedOperationException("Delete is not supported for URI " + uri);
		case GAME_PLAYER_POSITION_ID:
			throw new UnsupportedOperationException("Delete is not supported for URI " + uri);
		case CUMULATIVE_SCORES:
			throw new UnsupportedOperationException("Delete is not supported for URI " + uri);
		case CUMULATIVE_SCORES_ID:
			throw new UnsupportedOperationException("Delete is not supported for URI " + uri);
		case PLAYER_HOLE_STATISTICS:
			throw new UnsupportedOperationException("Delete is not supported for URI " + uri);
		case PLAYER_HOLE_STATISTICS_ID:
			throw new UnsupportedOperationException("Delete is not supported for URI " + uri);
		case GAMES_OWNER_SUMMARY:
			throw new UnsupportedOperationException("Delete is not supported for URI " + uri);
		case GAMES_OWNER_SUMMARY_ID:
			throw new UnsupportedOperationException("Delete is not supported for URI " + uri);
		case PLAYER_HOLE_SCORES:
			throw new UnsupportedOperationException("Delete is not supported for URI " + uri);
		case PLAYER_HOLE_SCORES_ID:
			throw new UnsupportedOperationException("Delete is not supported for URI " + uri);
		case CUMULATIVE_SCORES_POSITIONS:
			throw new UnsupportedOperationException("Delete is not supported for URI " + uri);
		case CUMULATIVE_SCORES_POSITIONS_ID:
			throw new UnsupportedOperationException("Delete is not supported for URI " + uri);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		// Sent even when deletedCount is 0. For an id URI only the request URI is notified,
		// because the lists below compare against the collection codes.
		getContext().getContentResolver().notifyChange(uri, null);
		
		// These are the same dependent lists as in insert; after a games delete, for example,
		// cursors on GameSummaries are told to requery.
		if (uriMatcher.match(uri) == GAMES) {
			getContext().getContentResolver().notifyChange(GameSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GameHoleStatistics.contentUri, null);
			getContext().getContentResolver().notifyChange(GamePlayerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GamePlayerPositions.contentUri, null);
			getContext().getContentResolver().notifyChange(PlayerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GamesOwnerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(CumulativeScoresPositions.contentUri, null);
		} else if (uriMatcher.match(uri) == SCORES) {
			getContext().getContentResolver().notifyChange(GameSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GameHoleSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GameHoleStatistics.contentUri, null);
			getContext().getContentResolver().notifyChange(CumulativeScores.contentUri, null);
			getContext().getContentResolver().notifyChange(GamePlayerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GamePlayerPositions.contentUri, null);
			getContext().getContentResolver().notifyChange(PlayerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GamesOwnerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(PlayerHoleScores.contentUri, null);
			getContext().getContentResolver().notifyChange(CumulativeScoresPositions.contentUri, null);
		} else if (uriMatcher.match(uri) == COURSES) {
			getContext().getContentResolver().notifyChange(GameSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(CourseSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GamesOwnerSummaries.contentUri, null);
		} else if (uriMatcher.match(uri) == HOLES) {
			getContext().getContentResolver().notifyChange(CourseSummaries.contentUri, null);
		} else if (uriMatcher.match(uri) == GAME_HOLES) {
			getContext().getContentResolver().notifyChange(GameSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GameHoleSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GameHoleStatistics.contentUri, null);
			getContext().getContentResolver().notifyChange(CumulativeScores.contentUri, null);
			getContext().getContentResolver().notifyChange(GamePlayerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GamePlayerPositions.contentUri, null);
			getContext().getContentResolver().notifyChange(PlayerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GamesOwnerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(PlayerHoleScores.contentUri, null);
			getContext().getContentResolver().notifyChange(CumulativeScoresPositions.contentUri, null);
		} else if (uriMatcher.match(uri) == PLAYERS) {
			getContext().getContentResolver().notifyChange(PlayerHoleStatistics.contentUri, null);
			getContext().getContentResolver().notifyChange(GamePlayerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GamePlayerPositions.contentUri, null);
			getContext().getContentResolver().notifyChange(PlayerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GamesOwnerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(PlayerHoleScores.contentUri, null);
			getContext().getContentResolver().notifyChange(CumulativeScoresPositions.contentUri, null);
		} else if (uriMatcher.match(uri) == GAME_PLAYERS) {
			getContext().getContentResolver().notifyChange(PlayerHoleStatistics.contentUri, null);
			getContext().getContentResolver().notifyChange(GamePlayerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GamePlayerPositions.contentUri, null);
			getContext().getContentResolver().notifyChange(PlayerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GamesOwnerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(PlayerHoleScores.contentUri, null);
			getContext().getContentResolver().notifyChange(CumulativeScoresPositions.contentUri, null);
		}
		
		// The count is the value SQLiteDatabase.delete returned.
		return deletedCount;
	}

	/**
	 * Updates rows of one of the seven base tables, building the where clause the same way delete
	 * does. It stamps updated_at with the current time unless the caller set it. Notifications
	 * follow delete's pattern: the request URI always, the dependent list only for collection
	 * URIs. Unlike insert, it writes updated_at into the caller's own ContentValues object rather
	 * than into a copy.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String table;
		String where;
		String[] whereArgs = { "" };
		
		SQLiteDatabase sqliteDatabase = databaseHelper.getWritableDatabase();
		int updatedCount;
		
		// One timestamp is taken per call, so every row changed by a collection update gets the
		// same updated_at.
		Long ts = System.currentTimeMillis();
		
		switch (uriMatcher.match(uri)) {
		case GAMES:
			table = "games";
			where = selection;
			whereArgs = selectionArgs;
			
			// containsKey lets a caller keep a chosen updated_at, or clear it with an explicit
			// null.
			if (!values.containsKey("updated_at")) {
				values.put("updated_at", ts);
			}
			
			updatedCount = sqliteDatabase.update(table, values, where, whereArgs);
			break;
		// Same as the delete id case: the id from the URI is argument 0, and the caller's
		// selection, if any, is ANDed in parentheses.
		case GAME_ID:
			table = "games";
			
			String gameId = uri.getPathSegments().get(1);
			whereArgs = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
			whereArgs[0] = gameId;
			for(int i=0; selectionArgs != null && i<selectionArgs.length; i++) {
				whereArgs[i+1] = selectionArgs[i];
			}

			where = TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
	
			if (!values.containsKey("updated_at")) {
				values.put("updated_at", ts);
			}
			
			updatedCount = sqliteDatabase.update(table, values, where, whereArgs);
			break;
		case SCORES:
			table = "scores";
			where = selection;
			whereArgs = selectionArgs;
			
			if (!values.containsKey("updated_at")) {
				values.put("updated_at", ts);
			}
			
			updatedCount = sqliteDatabase.update(table, values, where, whereArgs);
			break;
		case SCORE_ID:
			table = "scores";
			
			String scoreId = uri.getPathSegments().get(1);
			whereArgs = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
			whereArgs[0] = scoreId;
			for(int i=0; selectionArgs != null && i<selectionArgs.length; i++) {
				whereArgs[i+1] = selectionArgs[i];
			}

			where = TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
	
			if (!values.containsKey("updated_at")) {
				values.put("updated_at", ts);
			}
			
			updatedCount = sqliteDatabase.update(table, values, where, whereArgs);
			break;
		case COURSES:
			table = "courses";
			where = selection;
			whereArgs = selectionArgs;
			
			if (!values.containsKey("updated_at")) {
				values.put("updated_at", ts);
			}
			
			updatedCount = sqliteDatabase.update(table, values, where, whereArgs);
			break;
		case COURSE_ID:
			table = "courses";
			
			String courseId = uri.getPathSegments().get(1);
			whereArgs = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
			whereArgs[0] = courseId;
			for(int i=0; selectionArgs != null && i<selectionArgs.length; i++) {
				whereArgs[i+1] = selectionArgs[i];
			}

			where = TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
	
			if (!values.containsKey("updated_at")) {
				values.put("updated_at", ts);
			}
			
			updatedCount = sqliteDatabase.update(table, values, where, whereArgs);
			break;
		case HOLES:
			table = "holes";
			where = selection;
			whereArgs = selectionArgs;
			
			if (!values.containsKey("updated_at")) {
				values.put("updated_at", ts);
			}
			
			updatedCount = sqliteDatabase.update(table, values, where, whereArgs);
			break;
		case HOLE_ID:
			table = "holes";
			
			String holeId = uri.getPathSegments().get(1);
			whereArgs = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
			whereArgs[0] = holeId;
			for(int i=0; selectionArgs != null && i<selectionArgs.length; i++) {
				whereArgs[i+1] = selectionArgs[i];
			}

			where = TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
	
			if (!values.containsKey("updated_at")) {
				values.put("updated_at", ts);
			}
			
			updatedCount = sqliteDatabase.update(table, values, where, whereArgs);
			break;
		case GAME_HOLES:
			table = "game_holes";
			where = selection;
			whereArgs = selectionArgs;
				
			if (!values.containsKey("updated_at")) {
				values.put("updated_at", ts);
			}
			
			updatedCount = sqliteDatabase.update(table, values, where, whereArgs);
			break;
		case GAME_HOLE_ID:
			table = "game_holes";
			
			String gameHoleId = uri.getPathSegments().get(1);
			whereArgs = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
			whereArgs[0] = gameHoleId;
			for(int i=0; selectionArgs != null && i<selectionArgs.length; i++) {
				whereArgs[i+1] = selectionArgs[i];
			}

			where = TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
	
			if (!values.containsKey("updated_at")) {
				values.put("updated_at", ts);
			}
			
			updatedCount = sqliteDatabase.update(table, values, where, whereArgs);
			break;
		case PLAYERS:
			table = "players";
			where = selection;
			whereArgs = selectionArgs;
			
			if (!values.containsKey("updated_at")) {
				values.put("updated_at", ts);
			}
			
			updatedCount = sqliteDatabase.update(table, values, where, whereArgs);
			break;
		case PLAYER_ID:
			table = "players";
			
			String playerId = uri.getPathSegments().get(1);
			whereArgs = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
			whereArgs[0] = playerId;
			for(int i=0; selectionArgs != null && i<selectionArgs.length; i++) {
				whereArgs[i+1] = selectionArgs[i];
			}

			where = TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
	
			if (!values.containsKey("updated_at")) {
				values.put("updated_at", ts);
			}
			
			updatedCount = sqliteDatabase.update(table, values, where, whereArgs);
			break;
		case GAME_PLAYERS:
			table = "game_players";
			where = selection;
			whereArgs = selectionArgs;
			
			if (!values.containsKey("updated_at")) {
				values.put("updated_at", ts);
			}
			
			updatedCount = sqliteDatabase.update(table, values, where, whereArgs);
			break;
		case GAME_PLAYER_ID:
			table = "game_players";
			
			String gamePlayerId = uri.getPathSegments().get(1);
			whereArgs = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
			whereArgs[0] = gamePlayerId;
			for(int i=0; selectionArgs != null && i<selectionArgs.length; i++) {
				whereArgs[i+1] = selectionArgs[i];
			}

			where = TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
	
			if (!values.containsKey("updated_at")) {
				values.put("updated_at", ts);
			}
			
			updatedCount = sqliteDatabase.update(table, values, where, whereArgs);
			break;
		// Derived URIs, in both forms, reject updates just as they reject deletes.
		case GAME_SUMMARY:
			throw new UnsupportedOperationException("Update is not supported for URI " + uri);
		case GAME_SUMMARY_ID:
			throw new UnsupportedOperationException("Update is not supported for URI " + uri);
		case GAME_HOLE_SUMMARY:
			throw new UnsupportedOperationException("Update is not supported for URI " + uri);
		case GAME_HOLE_SUMMARY_ID:
			throw new UnsupportedOperationException("Update is not supported for URI " + uri);
		case COURSE_SUMMARY:
			throw new UnsupportedOperationException("Update is not supported for URI " + uri);
		case COURSE_SUMMARY_ID:
			throw new UnsupportedOperationException("Update is not supported for URI " + uri);
		case GAME_HOLE_STATISTICS:
			throw new UnsupportedOperationException("Update is not supported for URI " + uri);
		case GAME_HOLE_STATISTICS_ID:
			throw new UnsupportedOperationException("Update is not supported for URI " + uri);
		case PLAYER_SUMMARY:
			throw new UnsupportedOperationException("Update is not supported for URI " + uri);
		case PLAYER_SUMMARY_ID:
			throw new UnsupportedOperationException("Update is not supported for URI " + uri);
		case GAME_PLAYER_SUMMARY:
			throw new UnsupportedOperationException("Update is not supported for URI " + uri);
		case GAME_PLAYER_SUMMARY_ID:
			throw new UnsupportedOperationException("Update is not supported for URI " + uri);
		case GAME_PLAYER_POSITION:
			throw new UnsupportedOperationException("Update is not supported for URI " + uri);
		case GAME_PLAYER_POSITION_ID:
			throw new UnsupportedOperationException("Update is not supported for URI " + uri);
		case CUMULATIVE_SCORES:
			throw new UnsupportedOperationException("Update is not supported for URI " + uri);
		case CUMULATIVE_SCORES_ID:
			throw new UnsupportedOperationException("Update is not supported for URI " + uri);
		case PLAYER_HOLE_STATISTICS:
			throw new UnsupportedOperationException("Update is not supported for URI " + uri);
		case PLAYER_HOLE_STATISTICS_ID:
			throw new UnsupportedOperationException("Update is not supported for URI " + uri);
		case GAMES_OWNER_SUMMARY:
			throw new UnsupportedOperationException("Update is not supported for URI " + uri);
		case GAMES_OWNER_SUMMARY_ID:
			throw new UnsupportedOperationException("Update is not supported for URI " + uri);
		case PLAYER_HOLE_SCORES:
			throw new UnsupportedOperationException("Update is not supported for URI " + uri);
		case PLAYER_HOLE_SCORES_ID:
			throw new UnsupportedOperationException("Update is not supported for URI " + uri);
		case CUMULATIVE_SCORES_POSITIONS:
			throw new UnsupportedOperationException("Update is not supported for URI " + uri);
		case CUMULATIVE_SCORES_POSITIONS_ID:
			throw new UnsupportedOperationException("Update is not supported for URI " + uri);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		// The request URI is notified even when updatedCount is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		
		if (uriMatcher.match(uri) == GAMES) {
			getContext().getContentResolver().notifyChange(GameSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GameHoleStatistics.contentUri, null);
			getContext().getContentResolver().notifyChange(GamePlayerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GamePlayerPositions.contentUri, null);
			getContext().getContentResolver().notifyChange(PlayerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GamesOwnerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(CumulativeScoresPositions.contentUri, null);
		} else if (uriMatcher.match(uri) == SCORES) {
			getContext().getContentResolver().notifyChange(GameSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GameHoleSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GameHoleStatistics.contentUri, null);
			getContext().getContentResolver().notifyChange(CumulativeScores.contentUri, null);
			getContext().getContentResolver().notifyChange(GamePlayerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GamePlayerPositions.contentUri, null);
			getContext().getContentResolver().notifyChange(PlayerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GamesOwnerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(PlayerHoleScores.contentUri, null);
			getContext().getContentResolver().notifyChange(CumulativeScoresPositions.contentUri, null);
		} else if (uriMatcher.match(uri) == COURSES) {
			getContext().getContentResolver().notifyChange(GameSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(CourseSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GamesOwnerSummaries.contentUri, null);
		} else if (uriMatcher.match(uri) == HOLES) {
			getContext().getContentResolver().notifyChange(CourseSummaries.contentUri, null);
		} else if (uriMatcher.match(uri) == GAME_HOLES) {
			getContext().getContentResolver().notifyChange(GameSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GameHoleSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GameHoleStatistics.contentUri, null);
			getContext().getContentResolver().notifyChange(CumulativeScores.contentUri, null);
			getContext().getContentResolver().notifyChange(GamePlayerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GamePlayerPositions.contentUri, null);
			getContext().getContentResolver().notifyChange(PlayerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GamesOwnerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(PlayerHoleScores.contentUri, null);
			getContext().getContentResolver().notifyChange(CumulativeScoresPositions.contentUri, null);
		} else if (uriMatcher.match(uri) == PLAYERS) {
			getContext().getContentResolver().notifyChange(PlayerHoleStatistics.contentUri, null);
			getContext().getContentResolver().notifyChange(GamePlayerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GamePlayerPositions.contentUri, null);
			getContext().getContentResolver().notifyChange(PlayerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GamesOwnerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(PlayerHoleScores.contentUri, null);
			getContext().getContentResolver().notifyChange(CumulativeScoresPositions.contentUri, null);
		} else if (uriMatcher.match(uri) == GAME_PLAYERS) {
			getContext().getContentResolver().notifyChange(PlayerHoleStatistics.contentUri, null);
			getContext().getContentResolver().notifyChange(GamePlayerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GamePlayerPositions.contentUri, null);
			getContext().getContentResolver().notifyChange(PlayerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GamesOwnerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(PlayerHoleScores.contentUri, null);
			getContext().getContentResolver().notifyChange(CumulativeScoresPositions.contentUri, null);
		}
		
		// The count is the number of rows matched by the where clause, as SQLiteDatabase.update
		// returned it.
		return updatedCount;
	}
	
	/**
	 * Inserts each ContentValues through insert, inside a transaction begun on the helper's
	 * writable database, then sends one final round of notifications. insert also notifies for
	 * every row, so 18 game holes cause 18 rounds inside the transaction plus one after it. If any
	 * insert throws, setTransactionSuccessful is skipped and endTransaction rolls the transaction
	 * back. The exception then propagates before the final notifications are sent.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
	    SQLiteDatabase db = databaseHelper.getWritableDatabase();
	    // The return value is this length, not a count of rows written. Reaching the return means
	    // every insert produced a positive row id, since insert throws otherwise.
	    final int count = values.length;

	    db.beginTransaction();
	    try	{
	        for (int i = 0; i < count; i++)	{
	            // Each element gets the full insert path: its own defaults, required-column checks
	            // and per-row notifications.
	            insert(uri, values[i]);
	        }
	        // Success is marked only after the last insert. endTransaction in the finally block
	        // then commits, or rolls back if an exception meant this line was never reached.
	        db.setTransactionSuccessful();
	    } finally {
	        db.endTransaction();
	    }

		// Notifies the collection URI, which the per-row inserts never did; they notified only the
		// row URIs and the derived URIs.
		getContext().getContentResolver().notifyChange(uri, null);
		
		if (uriMatcher.match(uri) == GAMES) {
			getContext().getContentResolver().notifyChange(GameSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GameHoleStatistics.contentUri, null);
			getContext().getContentResolver().notifyChange(GamePlayerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GamePlayerPositions.contentUri, null);
			getContext().getContentResolver().notifyChange(PlayerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GamesOwnerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(CumulativeScoresPositions.contentUri, null);
		} else if (uriMatcher.match(uri) == SCORES) {
			getContext().getContentResolver().notifyChange(GameSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GameHoleSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GameHoleStatistics.contentUri, null);
			getContext().getContentResolver().notifyChange(CumulativeScores.contentUri, null);
			getContext().getContentResolver().notifyChange(GamePlayerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GamePlayerPositions.contentUri, null);
			getContext().getContentResolver().notifyChange(PlayerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GamesOwnerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(PlayerHoleScores.contentUri, null);
			getContext().getContentResolver().notifyChange(CumulativeScoresPositions.contentUri, null);
		} else if (uriMatcher.match(uri) == COURSES) {
			getContext().getContentResolver().notifyChange(GameSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(CourseSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GamesOwnerSummaries.contentUri, null);
		} else if (uriMatcher.match(uri) == HOLES) {
			getContext().getContentResolver().notifyChange(CourseSummaries.contentUri, null);
		} else if (uriMatcher.match(uri) == GAME_HOLES) {
			getContext().getContentResolver().notifyChange(GameSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GameHoleSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GameHoleStatistics.contentUri, null);
			getContext().getContentResolver().notifyChange(CumulativeScores.contentUri, null);
			getContext().getContentResolver().notifyChange(GamePlayerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GamePlayerPositions.contentUri, null);
			getContext().getContentResolver().notifyChange(PlayerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GamesOwnerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(PlayerHoleScores.contentUri, null);
			getContext().getContentResolver().notifyChange(CumulativeScoresPositions.contentUri, null);
		} else if (uriMatcher.match(uri) == PLAYERS) {
			getContext().getContentResolver().notifyChange(PlayerHoleStatistics.contentUri, null);
			getContext().getContentResolver().notifyChange(GamePlayerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GamePlayerPositions.contentUri, null);
			getContext().getContentResolver().notifyChange(PlayerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GamesOwnerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(PlayerHoleScores.contentUri, null);
			getContext().getContentResolver().notifyChange(CumulativeScoresPositions.contentUri, null);
		} else if (uriMatcher.match(uri) == GAME_PLAYERS) {
			getContext().getContentResolver().notifyChange(PlayerHoleStatistics.contentUri, null);
			getContext().getContentResolver().notifyChange(GamePlayerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GamePlayerPositions.contentUri, null);
			getContext().getContentResolver().notifyChange(PlayerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(GamesOwnerSummaries.contentUri, null);
			getContext().getContentResolver().notifyChange(PlayerHoleScores.contentUri, null);
			getContext().getContentResolver().notifyChange(CumulativeScoresPositions.contentUri, null);
		}
		
	    return count;
	}
	
	/**
	 * Runs the operations in list order inside one transaction on the writable database. Each
	 * operation receives the results gathered so far and its own index. Through a back reference
	 * it can therefore reuse a value, such as an inserted row id, from an earlier result. An
	 * exception from any operation skips setTransactionSuccessful, so endTransaction rolls
	 * everything back and the caller gets the exception instead of results.
	 */
	@Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        ContentProviderResult[] results;
        try {
        	int operationCount = operations.size();
        	results = new ContentProviderResult[operationCount];
        	for (int i = 0; i < operationCount; i++) {
        		// apply calls back into this provider's insert, update, delete or, for assertions,
        		// query. The write methods send their change notifications at once, before the
        		// transaction commits.
        		results[i] = operations.get(i).apply(this, results, i);
        	}
        	// Reached only after every operation has returned a result.
        	db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // One result per operation, in the same order as the list.
        return results;
    }
}
