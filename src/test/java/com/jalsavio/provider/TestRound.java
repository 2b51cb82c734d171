/*
 * Wraps the Robolectric application's ContentResolver so tests can write and read the provider in
 * one call each. values and insert turn name/value pairs into rows, storing every value as a
 * string. rows renders a query as "|"-joined strings, which count and ownerUuid build on. seed
 * needs an owner player (owner = 1) to already exist, and it writes each row after the rows its
 * uuid columns name.
 */
package com.jalsavio.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A small round written through the ContentResolver as the screens write it: course "park" with
 * holes 1 (par 3) and 2 (par 4); game "g1" (ended) where the owner scores 4 and 4 and "ann"
 * scores 3 on hole 1 only; game "g2" (open, started later) with the owner and hole 1 unscored.
 */
public final class TestRound {

    public static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Inserts one row from name/value pairs and returns its row URI. */
    public static Uri insert(Uri uri, Object... pairs) {
        return resolver().insert(uri, values(pairs));
    }

    public static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        // Pairs alternate name and value, so an odd number of arguments throws
        // ArrayIndexOutOfBoundsException. String.valueOf makes 3 into "3" and a null value into
        // the text "null".
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }

    /** Each row as its columns joined by "|", in the provider's default order. */
    public static List<String> rows(Uri uri, String[] projection, String selection, String... args) {
        List<String> rows = new ArrayList<>();
        // No arguments are passed as null args, and the null sort order keeps the provider's
        // default order. try-with-resources closes the cursor.
        try (Cursor cursor = resolver().query(uri, projection, selection, args.length == 0 ? null : args, null)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // A NULL column comes back from getString as null, and StringBuilder appends
                    // it as "null"; for example, a row may read "2|2|null".
                    row.append(i == 0 ? "" : "|").append(cursor.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    public static int count(Uri uri, String selection, String... args) {
        // The COUNT(*) projection yields one row with one column, which is parsed as an int.
        return Integer.parseInt(rows(uri, new String[]{"COUNT(*) AS count"}, selection, args).get(0));
    }

    public static String ownerUuid() {
        // get(0) throws IndexOutOfBoundsException if no owner player exists.
        return rows(Players.contentUri, new String[]{"uuid"}, "owner = 1").get(0);
    }

    public static void seed() {
        // The owner's uuid is read first because the owner's game-player rows below refer to it.
        String owner = ownerUuid();
        insert(Courses.contentUri, "uuid", "park", "name", "Park");
        insert(Holes.contentUri, "course_uuid", "park", "hole", 1, "par", 3);
        insert(Holes.contentUri, "course_uuid", "park", "hole", 2, "par", 4);
        // g1 has ended_at set; g2 has none and starts later, at 3000.
        insert(Games.contentUri, "uuid", "g1", "course_uuid", "park", "started_at", 1000, "ended_at", 2000);
        insert(Games.contentUri, "uuid", "g2", "course_uuid", "park", "started_at", 3000);
        insert(Players.contentUri, "uuid", "ann", "name", "Ann", "owner", 0);
        insert(GamePlayers.contentUri, "uuid", "gp-owner", "game_uuid", "g1", "player_uuid", owner);
        insert(GamePlayers.contentUri, "uuid", "gp-ann", "game_uuid", "g1", "player_uuid", "ann");
        insert(GamePlayers.contentUri, "uuid", "gp-owner2", "game_uuid", "g2", "player_uuid", owner);
        insert(GameHoles.contentUri, "uuid", "g1h1", "game_uuid", "g1", "hole", 1, "par", 3);
        insert(GameHoles.contentUri, "uuid", "g1h2", "game_uuid", "g1", "hole", 2, "par", 4);
        insert(GameHoles.contentUri, "uuid", "g2h1", "game_uuid", "g2", "hole", 1, "par", 3);
        insert(Scores.contentUri, "game_uuid", "g1", "game_player_uuid", "gp-owner", "game_hole_uuid", "g1h1", "score", 4);
        insert(Scores.contentUri, "game_uuid", "g1", "game_player_uuid", "gp-owner", "game_hole_uuid", "g1h2", "score", 4);
        insert(Scores.contentUri, "game_uuid", "g1", "game_player_uuid", "gp-ann", "game_hole_uuid", "g1h1", "score", 3);
    }
}
