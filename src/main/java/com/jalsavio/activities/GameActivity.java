package com.jalsavio.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsavio.R;
import com.jalsavio.fragments.GameOverviewFragment;
import com.jalsavio.fragments.HoleChangeListener;
import com.jalsavio.fragments.LoadingIndicator;
import com.jalsavio.fragments.MarkScoreFragment;
import com.jalsavio.fragments.DeleteConfirmationDialogListener;
import com.jalsavio.fragments.OnGamePlayerRemovedListener;
import com.jalsavio.fragments.OnScoreMarkedListener;
import com.jalsavio.fragments.OnPlayersSelectedListener;
import com.jalsavio.fragments.PlayersFragment;
import com.jalsavio.fragments.ScoreSelectionListener;
import com.jalsavio.fragments.ShareProgressView;
import com.jalsavio.provider.Courses;
import com.jalsavio.provider.GameHoles;
import com.jalsavio.provider.GamePlayers;
import com.jalsavio.provider.Games;
import com.jalsavio.provider.Holes;
import com.jalsavio.provider.PlayerHoleScores;
import com.jalsavio.provider.Players;
import com.jalsavio.utils.Analytics;
import com.jalsavio.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The activity that is used both to start a new game and continue an existing game.
 */
public class GameActivity extends AppCompatActivity
                          implements LoaderManager.LoaderCallbacks<Cursor>, HoleChangeListener, ShareProgressView,
                          LoadingIndicator, ScoreSelectionListener, DeleteConfirmationDialogListener,
                          OnScoreMarkedListener, OnGamePlayerRemovedListener,
                          OnPlayersSelectedListener{

    private static final String LOG_TAG = "GameActivity";

    /** Flag indicating whether or not a previous state has been saved */
    private boolean hasSavedState;

    /**
     * Shown while onCreate looks up the open game and hidden at the end of setupViewPager. The
     * LoadingIndicator methods show() and hide() toggle the same view.
     */
    private LinearLayout progressWrapper;

    /**
     * Package-visible. It is hidden whenever the Scorecard page (position 2) is restored as the
     * current page.
     */
    RelativeLayout changeHoleLayout;
    /**
     * The previous and next buttons show the wrap-around targets from getPreviousHole and
     * getNextHole. They stay blank and disabled while the game has no holes.
     */
    private Button previousHoleButton;
    private Button nextHoleButton;
    /**
     * Current hole number and par label. updateHoleViews clears and disables both when
     * numberOfGameHoles is 0.
     */
    private TextView currentHoleNumView;
    private TextView currentHoleParView;

    /** The uuid of the currently selected course */
    private String courseUuid;

    /** The uuid of the currently selected player */
    String playerUuid;

    /** The currently selected game player id */
    String gamePlayerUuid;

    /** The currently selected game hole id */
    private String gameHoleUuid;

    /** The uuid of the currently selected game */
    private String gameUuid;

    /** The currently selected hole */
    int currentHoleNum;

    /** The par of the currently selected hole */
    private Integer currentHolePar;

    /** Flag indicating whether the player and hole should be refreshed */
    boolean refreshPlayerAndHole;

    /** Flag indicating that the activity has not been paused since it was created */
    private boolean firstResume;

    /** Flag indicating if a new game is being started */
    private Boolean newGame;

    /** The number of holes for the current course or game */
    private int numberOfGameHoles;

    /** The {@link PagerAdapter} for the {@link ViewPager} */
    PagerAdapter pagerAdapter;

    /** The {@link ViewPager} activity code is using */
    ViewPager viewPager;

    /** A hash map containing the current configuration of the game holes */
    private Map<Integer, GameHoleRecord> gameHoles;

    /** A hash map containing the saved configuration of the game holes */
    private Map<Integer, CourseHoleRecord> courseHoles;

    /** A list containing the currently playing players */
    volatile List<PlayerEntry> gamePlayers;

    /** The background task started when a score is marked */
    private ChangeToNextPlayerTask asyncTask;

    /** Handler for the activity */
    private GameActivityHandler handler = new GameActivityHandler(this);

    /** The current Toast */
    static volatile Toast lastToast;

    /**
     * Keeps the current selection across recreation. Values that may be null are written only when
     * set. onCreate then reads a missing newGame as false, a missing par as 3 and missing uuids as
     * null.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Add the flag indicating if it is a new game
        if (newGame != null)
            savedInstanceState.putBoolean("new_game_state", newGame);

        // Add the selected game and course
        savedInstanceState.putString("game_uuid_state", gameUuid);
        savedInstanceState.putString("course_uuid_state", courseUuid);

        // Add the current hole and the number of game holes
        savedInstanceState.putInt("current_hole_num_state", currentHoleNum);
        savedInstanceState.putInt("number_of_game_holes_state", numberOfGameHoles);

        // Add the selected game player, player and hole
        if (gamePlayerUuid != null)
            savedInstanceState.putString("current_game_player_uuid_state", gamePlayerUuid);
        if (playerUuid != null)
            savedInstanceState.putString("current_player_uuid_state", playerUuid);
        if (gameHoleUuid != null)
            savedInstanceState.putString("current_game_hole_uuid_state", gameHoleUuid);

        // Add the current par
        if (currentHolePar != null)
            savedInstanceState.putInt("current_hole_par_state", currentHolePar);

        // Add the flag indicating if the player and hole should be refreshed
        savedInstanceState.putBoolean("refresh_player_and_hole_state", refreshPlayerAndHole);

        // Call super to save the state of the activity
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Startup runs as a chain of loader results. A new game goes: course (id 0), startNewGame,
     * course holes copied into game_holes (1), hole count (2), current hole (7), owner player (5),
     * then createGamePlayer. A continued game goes: 0, continueGame, 2, 7, then the saved player
     * or the earliest game player (6). Both paths end in setupViewPager, which asks for the scores
     * on the current hole (9).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        // Configure the action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setLogo(R.drawable.ic_action_bar_logo);

        // Set firstResume to true
        firstResume = true;

        // Retrieve the passed course
        if (getIntent().getExtras() != null) {
            // The intent's course is only a starting value. Saved state and an open game found
            // below both replace it.
            courseUuid = getIntent().getStringExtra("course_uuid_key");
        } else {
            courseUuid = null;
        }

        // Check for a previous state
        if (savedInstanceState != null) {
            // Tells setupViewPager to look up the pager fragments the fragment manager has
            // restored, instead of creating a second set.
            hasSavedState = true;

            // Retrieve the new game state
            newGame = savedInstanceState.getBoolean("new_game_state", false);

            // Retrieve the game and course uuid
            gameUuid = savedInstanceState.getString("game_uuid_state");
            courseUuid = savedInstanceState.getString("course_uuid_state");

            // Retrieve the number of game holes
            numberOfGameHoles = savedInstanceState.getInt("number_of_game_holes_state", 0);

            // Retrieve the selected game player, player and hole
            gamePlayerUuid = savedInstanceState.getString("current_game_player_uuid_state");
            playerUuid = savedInstanceState.getString("current_player_uuid_state");
            gameHoleUuid = savedInstanceState.getString("current_game_hole_uuid_state");

            // Retrieve the selected hole and par
            currentHoleNum = savedInstanceState.getInt("current_hole_num_state", 1);
            // Par 3 is the fallback used throughout this class when a hole has no par.
            currentHolePar = savedInstanceState.getInt("current_hole_par_state", 3);

            // Retrieve the refresh player and hole flag
            refreshPlayerAndHole = savedInstanceState.getBoolean("refresh_player_and_hole_state",
                    false);
        } else {
            hasSavedState = false;

            // Initialize required values
            newGame = null;
            gameUuid = null;
            numberOfGameHoles = 0;

            // Set empty players
            gamePlayerUuid = "";
            // Empty strings mean no player is selected yet. Case 5 or case 6 fills them in, and
            // case 9 falls back to the first player when no row matches.
            playerUuid = "";

            // Set the initial hole and par
            gameHoleUuid = null;
            // A fresh start opens on hole 1 with par 3 until the game-hole query (id 7) reports
            // the real par.
            currentHoleNum = 1;
            currentHolePar = 3;

            refreshPlayerAndHole = false;
        }

        // Initialize the hashmaps
        gameHoles = new HashMap<>();
        // Both maps are keyed by hole number. Case 3 fills gameHoles from game_holes and case 4
        // fills courseHoles from the course's holes. saveCourseHoles compares the two after
        // endGame.
        courseHoles = new HashMap<>();

        // Initialize the list of players
        gamePlayers = new ArrayList<>();

        // Initialize the toast
        lastToast = null;

        // Initialize the async task
        asyncTask = null;

        // Initialize views
        progressWrapper = (LinearLayout) findViewById(R.id.progress_wrapper);
        changeHoleLayout = (RelativeLayout) findViewById(R.id.layout_change_hole);
        previousHoleButton = (Button) findViewById(R.id.btn_previous_hole);
        nextHoleButton = (Button) findViewById(R.id.btn_next_hole);
        currentHoleNumView = (TextView) findViewById(R.id.text_current_hole_num);
        currentHoleParView = (TextView) findViewById(R.id.text_current_hole_par);
        previousHoleButton.setOnClickListener(new GamePreviousHoleListener(this));
        nextHoleButton.setOnClickListener(new GameNextHoleListener(this));

        // Display loading indicator
        progressWrapper.setVisibility(View.VISIBLE);

        // Set the projection
        String[] projection = {
                "uuid",
                "course_uuid",};

        // Check if games have been started previously
        Uri gamesUri = Games.contentUri;
        // A game stays open until endGame stamps ended_at, so this finds the games still being
        // played.
        String selection = "ended_at IS NULL";
        // Runs synchronously, so newGame, gameUuid and courseUuid are settled before the course
        // query (id 0) below reads courseUuid.
        Cursor cursor = getContentResolver().query(gamesUri, projection, selection, null, null);

        // Check if a cursor is returned
        if (cursor != null) {
            try {
                // Check if it is a new or existing game
                if (cursor.getCount() == 0) {
                    // No open game: case 0 creates one through startNewGame.
                    newGame = true;
                } else if (cursor.getCount() == 1) {
                    // Exactly one open game: it is continued with its own course, which overrides
                    // the intent's course. With more than one open game neither branch runs, and
                    // the earlier values stay.
                    newGame = false;

                    // Move the cursor to the first row
                    cursor.moveToFirst();

                    // Retrieve the game data
                    gameUuid = cursor.getString(cursor.getColumnIndex("uuid"));
                    courseUuid = cursor.getString(cursor.getColumnIndex("course_uuid"));
                }

            } finally {
                // Close the cursor to free resources
                cursor.close();
            }
        }

        // Load the game course
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancel the async task
        if (asyncTask != null) {
            // Only the task from the latest onScoreMarked is held, so that is the one
            // cancelled.
            asyncTask.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Run the page selection logic for the current page when coming back to the activity
        if (!firstResume && viewPager != null) {
            // Replays page selection for the visible page after a pause: the screen view, or the
            // player count query on page 2. It is skipped on the first resume and while the pager
            // is not set up yet.
            onPageSelected(viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Set firstResume to false
        firstResume = false;
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Request code 1 is the one setupViewPager passes to checkOrRequestPermission for
        // WRITE_EXTERNAL_STORAGE, which governs loading profile images.
        switch (requestCode) {
            // Pages are fetched by fixed position: 0 players, 1 mark score, 2 scorecard.
            // pagerAdapter is created in setupViewPager, the same place the permission is
            // requested.
            case 1: {
                // A request repeated while one is pending (after a rotation) is answered at once,
                // before setupViewPager has made the adapter. The pages then keep the flag they
                // were created with.
                if (pagerAdapter == null) {
                    break;
                }

                // Retrieve the fragments
                PlayersFragment playersFragment = (PlayersFragment)
                        ((FragmentTabAdapter) pagerAdapter).getItem(0);
                MarkScoreFragment markScoreFragment = (MarkScoreFragment)
                        ((FragmentTabAdapter) pagerAdapter).getItem(1);
                GameOverviewFragment gameOverviewFragment = (GameOverviewFragment)
                        ((FragmentTabAdapter) pagerAdapter).getItem(2);

                // Check if the permission was granted
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(LOG_TAG, "Permission granted for loading profile image");

                    // Set the permission on the fragments
                    playersFragment.setLoadProfileImagePermission(true);
                    markScoreFragment.setProfileImagePermission(true);
                    gameOverviewFragment.setLoadProfileImagePermission(true);
                } else {
                    // Reached on an explicit denial and also on an empty grantResults, which the
                    // platform delivers when the request is interrupted.
                    Log.d(LOG_TAG, "Permission denied for loading profile image");

                    // Set the permission on the fragments
                    playersFragment.setLoadProfileImagePermission(false);
                    markScoreFragment.setProfileImagePermission(false);
                    gameOverviewFragment.setLoadProfileImagePermission(false);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Sets up the {@link ViewPager}.
     */
    private void setupViewPager (String gameUuid, String courseUuid, String gamePlayerUuid,
                                 String playerUuid, String gameHoleUuid) {
        // Pages and titles are kept in the same order: players, mark score, scorecard. Positions 0
        // to 2 used elsewhere in this class rely on that order.
        List<Fragment> fragments = new ArrayList<>();
        String[] titles = new String[] {getString(R.string.fragment_title_players),
                                        getString(R.string.fragment_title_mark_score),
                                        getString(R.string.fragment_title_scorecard) };

        // Check permission
        boolean hasLoadProfileImagePermission = PermissionUtils.checkOrRequestPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);

        // Check if a saved state exists
        if (hasSavedState) {
            // After recreation the fragment manager has already restored the three pages under the
            // "android:switcher:<pager id>:<position>" tags used for pager fragments. Reusing them
            // avoids a second set.
            fragments.add(getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + 0));
            fragments.add(getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + 1));
            fragments.add(getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + 2));
        } else {
            // Create the fragments
            PlayersFragment playersFragment = PlayersFragment
                    .newInstance(gameUuid, courseUuid, currentHoleNum, hasLoadProfileImagePermission);
            // Opened on the current hole and par, so a continued game shows the restored hole.
            MarkScoreFragment markScoreFragment = MarkScoreFragment
                    .newInstance(gameUuid, courseUuid, gamePlayerUuid, playerUuid, gameHoleUuid,
                            currentHoleNum, currentHolePar, hasLoadProfileImagePermission);
            GameOverviewFragment gameOverviewFragment = GameOverviewFragment
                    .newInstance(gameUuid, hasLoadProfileImagePermission);

            // Add the fragments to the list
            fragments.add(playersFragment);
            fragments.add(markScoreFragment);
            fragments.add(gameOverviewFragment);
        }

        // Create the adapter that will return fragments for each game screen
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments, titles);

        // Set up the ViewPager with the sections adapter
        viewPager = (ViewPager) findViewById(R.id.pager);
        // With three pages, a limit of 2 keeps every page created while any one is shown. This
        // keeps the fragments fetched by position live.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new GamePageChangeListener(this));

        // Load the currently selected page
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        // Last page written by savePreferences. It is 0 when nothing was saved or clearPreferences
        // has run.
        int currentPage = preferences.getInt("current_page_pref", 0);
        if (currentPage == 0) {
            // Page 0 is already current after setAdapter, and selecting the current item reports
            // no change, so the selection logic is called directly.
            onPageSelected(currentPage);
        } else {
            viewPager.setCurrentItem(currentPage, true);

            // Hide the change holes view if the current page is the Scorecard
            if (currentPage == 2) {
                changeHoleLayout.setVisibility(View.INVISIBLE);
            }
        }

        // Refresh the player and scores after setting up the fragments
        getSupportLoaderManager().restartLoader(9, null, this);

        // Hide the loading indicator
        progressWrapper.setVisibility(View.GONE);
    }

    /**
     * A method that runs when the currently selected page in the {@link ViewPager} changes.
     * @param position The position of the selected page.
     */
    final void onPageSelected(int position) {
        switch (position) {
            case 0:
                // Track screen view
                Analytics.sendScreenView("Players");
                break;

            case 1:
                // Track screen view
                Analytics.sendScreenView("Mark");
                break;

            // The Scorecard view is only reported once the game player count (id 10) returns. This
            // lets case 10 choose between the single and multiplayer screen names.
            case 2:
                // Update the number of game players
                getSupportLoaderManager().initLoader(10, null, this);
                break;

            default:
                // Track screen view
                Analytics.sendScreenView("Undefined");
                break;
        }
    }

    /**
     * Starts a new game by adding a game entry to the games table using the given course
     * uuid.
     */
    private void startNewGame(String courseUuid) {
        // Create the new game uuid
        String uuid = UUID.randomUUID().toString();

        // Create the timestamp
        long startedAt = System.currentTimeMillis();

        // Create a values object
        ContentValues values = new ContentValues();
        // The uuid, not the row id, is how game_holes, game_players and the later queries refer to
        // this game.
        values.put("uuid", uuid);
        values.put("course_uuid", courseUuid);
        values.put("started_at", startedAt);

        // Add the new game
        try {
            // The row id is the last segment of the URI returned by insert. -1 there is treated as
            // the game not being created.
            long id = ContentUris.parseId(getContentResolver().insert(Games.contentUri, values));

            // Validate the id
            if (id != -1) {
                // Send an event
                Analytics.sendDimensionAndMetricEvent("Games", "Start", "Game",
                        0L, 1, "Own course", 1, 1.0F);

                // gameUuid is set before id 1 runs, so the copied course holes are stored under
                // the new game.
                Log.d(LOG_TAG, "Game created with id: " + id);

                // Set the game uuid
                this.gameUuid = uuid;

                // Load the holes for the course
                getSupportLoaderManager().initLoader(1, null, this);
            } else {
                Log.e(LOG_TAG, "Unable to create game!");
            }

        } catch (SQLException e) {
            // Report the exception
            Analytics.sendException(Thread.currentThread().getName(), e, false);
            Log.e(LOG_TAG, "An error occurred while adding game!");
        }
    }

    /**
     * Adds an entry to the game_players table.
     */
    private void createGamePlayer(String gameUuid, String playerUuid) {
        // Create the new game player uuid
        String uuid = UUID.randomUUID().toString();

        // Create a values object
        ContentValues values = new ContentValues();
        values.put("uuid", uuid);
        values.put("game_uuid", gameUuid);
        values.put("player_uuid", playerUuid);

        // Add the new game player
        try {
            // On success the new game player becomes the selected one before the pager is built,
            // so MarkScoreFragment opens on it.
            long id = ContentUris.parseId(getContentResolver()
                    .insert(GamePlayers.contentUri, values));

            // Validate the id
            if (id != -1) {
                // Save the game player uuid and the player uuid
                this.gamePlayerUuid = uuid;
                this.playerUuid = playerUuid;

                // Initialize the tab adapter for the viewpager
                setupViewPager(this.gameUuid, courseUuid, gamePlayerUuid, this.playerUuid,
                        gameHoleUuid);

                Log.d(LOG_TAG, "Game player created with id: " + id);
            } else {
                // The pager is still built when the insert reports -1, but with no player
                // selected.
                setupViewPager(this.gameUuid, courseUuid, "", "", gameHoleUuid);

                Log.e(LOG_TAG, "Unable to create game player!");
            }

        } catch (SQLException e) {
            // Report the exception
            Analytics.sendException(Thread.currentThread().getName(), e, false);
            Log.e(LOG_TAG, "An error occurred while adding game player!");

            // As when the insert reports -1, the pager is built with no player selected.
            setupViewPager(this.gameUuid, courseUuid, "", "", gameHoleUuid);
        }
    }

    /**
     * Continues playing an existing game by restoring the last selected hole.
     */
    private void continueGame() {
        // Send an event
        Analytics.sendDimensionEvent("Games", "Continue", "Game", 0L,
                1, "Own course");

        Log.d(LOG_TAG, "Game continued with uuid: " + gameUuid);

        // Retrieve the last selected hole
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        // This is the hole saved by savePreferences, or 1 if none was saved. It must be in place
        // before ids 2 and 7, because the game-hole query selects by currentHoleNum.
        currentHoleNum = preferences.getInt("current_hole_num_pref", 1);

        // Load the number of game holes
        getSupportLoaderManager().initLoader(2, null, this);
    }

    /**
     * Ends a started game by adding a timestamp to its ended_at column.
     */
    public void endGame() {
        // Create the timestamp
        long endedAt = System.currentTimeMillis();

        // Retrieve the game uuid
        String gameUuid = (this.gameUuid != null) ? this.gameUuid : "";

        // Create the values
        ContentValues values = new ContentValues();
        values.put("ended_at", endedAt);

        // Save the number of players
        int playerCount = gamePlayers.size();

        // Create the selection clause to update the game
        String selectionClause = "uuid = ?";

        // Create the selection arguments
        String[] selectionArgs = { gameUuid };

        // Update the game record
        int rowsUpdates = getContentResolver().update(Games.contentUri, values, selectionClause,
                selectionArgs);

        // Exactly one game row must be updated. The end event records the player count from
        // gamePlayers, which case 9 keeps current. Then the game's holes (id 3) and the course's
        // holes (id 4) are read, so saveCourseHoles can write this game's layout back to the
        // course.
        if (rowsUpdates == 1) {
            // Send an event
            Analytics.sendDimensionAndMetricEvent("Games", "End", "Game",
                    0L, 2, String.valueOf(playerCount),
                    2, 1.0F);

            Log.d(LOG_TAG, "Game ended with uuid: " + this.gameUuid);

            // Load the current game holes
            getSupportLoaderManager().initLoader(3, null, this);
        } else {
            Log.e(LOG_TAG, "Unable to end game with uuid: " + this.gameUuid);
        }
    }

    /**
     * A method that clears the preferences and exits the activity.
     */
    final void clearPreferences() {
        // Clear the preferences
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        // commit writes synchronously, so the cleared values are stored before the activity exits.
        // super.onBackPressed bypasses this class's onBackPressed, which would save the
        // preferences again right after clearing them.
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();

        // Call the super onBackPressed to exit the activity
        super.onBackPressed();
    }

    /**
     * Saves changes to existing holes, adds new holes to the course and removes holes beyond
     * the number of game holes.
     */
    private void saveCourseHoles() {
        // Create an arraylist to save the operations
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Save the number of holes deleted
        int expectedDelete = (courseHoles.size() - gameHoles.size() > 0)
                ? courseHoles.size() - gameHoles.size() : 0;

        // Check if the loaded numbers match
        if (gameHoles.size() != numberOfGameHoles) {
            // expectedDelete is how many holes the course has beyond the game, floored at 0: a
            // course of 18 with a game of 12 gives 6. The delete operation below carries it as its
            // expected count, so a different number of deleted rows makes applyBatch throw.
            Log.w(LOG_TAG, "The gameHoles size differs from numberOfGameHoles");
        }

        // Create add or update operations for each hole
        for (int i = 1; i <= this.numberOfGameHoles; i++) {
            // Hole numbers 1 to numberOfGameHoles are walked. A number missing from gameHoles is
            // skipped and neither inserted nor updated.
            if (gameHoles.containsKey(i)) {
                // gameHoles records hold the hole number and par of a game hole, as filled by
                // case 3.
                GameHoleRecord gameValues = gameHoles.get(i);

                // The course already has this hole: its par is updated by row id, and only when
                // the game's par differs.
                if (courseHoles.containsKey(i)) {
                    // Add an update operation
                    CourseHoleRecord courseValues = courseHoles.get(i);

                    // Check if the par value has changed
                    if (gameValues.par != courseValues.par) {
                        // Create a new ContentValues object
                        ContentValues values = new ContentValues();

                        // Add the hole par value
                        values.put("par", gameValues.par);

                        // Add the selection
                        String selection = "_id = ?";
                        // Matched by _id with an expected count of 1, so a course row that no
                        // longer exists makes the batch throw.
                        String[] selectionArgs = { String.valueOf(courseValues.id) };

                        // Create an update operation and add it to the operations list
                        operations.add(ContentProviderOperation
                                .newUpdate(Holes.contentUri)
                                .withValues(values)
                                .withSelection(selection, selectionArgs)
                                .withExpectedCount(1)
                                .build()
                        );
                    }
                } else {
                    // Add an insert operation
                    // Create a new ContentValues object
                    ContentValues values = new ContentValues();

                    // Add the course uuid, hole and par
                    values.put("course_uuid", courseUuid);
                    // The game has a hole the course lacks: it is added to the course with the
                    // game's hole number and par.
                    values.put("hole", gameValues.hole);
                    values.put("par", gameValues.par);

                    // Create an insert operation and add it to the operations list
                    operations.add(ContentProviderOperation.newInsert(Holes.contentUri)
                            .withValues(values)
                            .build()
                    );
                }
            }
        }

        // Create a delete operation to remove holes greater than the current course number
        // Create the selection clause to find the holes to delete
        String where = "course_uuid = ? AND hole > ?";

        // Create the selection arguments
        String courseUuid = (this.courseUuid != null) ? this.courseUuid : "";
        // Added last, after the updates and inserts, because applyBatch runs operations in list
        // order. Holes above the game's count are removed, so the course ends with as many holes
        // as the game.
        String[] selectionArgs = { courseUuid, String.valueOf(this.numberOfGameHoles) };

        // Add the delete operation to the operations list
        operations.add(ContentProviderOperation.newDelete(Holes.contentUri)
            .withSelection(where, selectionArgs)
            .withExpectedCount(expectedDelete)
            .build()
        );

        // Save the changes to the holes for the course
        try {
            // Use the batch processing to save all the data
            getContentResolver().applyBatch("com.jalsavio.provider", operations);

            Log.d(LOG_TAG, "Successfully updated course");
        } catch (Exception e) {
            // Report the exception
            Analytics.sendException(Thread.currentThread().getName(), e, false);
            // Any failure is only reported. Message 1 still goes to the handler below, so the flow
            // after saving continues whether or not the batch succeeded.
            Log.e(LOG_TAG, "Unable to update course: " + e.getMessage());
        }

        // Notify the activity's handler
        handler.sendEmptyMessage(1);
    }

    /**
     * Returns the previous hole.
     * @return The previous hole.
     */
    private int getPreviousHole() {
        // Wraps from hole 1 to the last hole. With 18 holes, hole 5 gives 4 and hole 1 gives 18.
        // With no holes, hole 1 gives 0.
        int previousHole;

        // Update the number
        if (currentHoleNum > 1) {
            previousHole = currentHoleNum - 1;
        } else {
            // Wrap around
            previousHole = numberOfGameHoles;
        }

        return previousHole;
    }

    /**
     * Returns the next hole.
     * @return The next hole.
     */
    final int getNextHole() {
        // Wraps from the last hole to hole 1. With 18 holes, hole 7 gives 8 and hole 18 gives 1. A
        // current hole beyond numberOfGameHoles also gives 1.
        int nextHole;

        // Update the number
        if (currentHoleNum < numberOfGameHoles) {
            nextHole = currentHoleNum + 1;

        } else {
            // Wrap around
            nextHole = 1;
        }

        return nextHole;
    }

    /**
     * A method that goes to the previous hole.
     */
    final void previousHole() {
        // Don't allow the number to go below 1.
        if (currentHoleNum >= 1) {
            // currentHoleNum changes first because the game-hole query for id 8 selects by it.
            // Case 8 then refreshes the views and fragments.
            currentHoleNum = getPreviousHole();

            // Update the views
            getSupportLoaderManager().restartLoader(8, null, this);
        }
    }

    /**
     * A method that goes to the next hole.
     */
    final void nextHole() {
        // Don't allow the hole number to go beyond the last hole needed for the current course.
        if (currentHoleNum <= numberOfGameHoles) {
            // Same order as previousHole: the new number must be in place before id 8 queries the
            // hole.
            currentHoleNum = getNextHole();

            // Update the views
            getSupportLoaderManager().restartLoader(8, null, this);
        }
    }

    /**
     * Updates the hole and par views.
     */
    private void updateHoleViews() {
        // With no game holes, the else branch below clears and disables both buttons and both
        // labels.
        if (numberOfGameHoles > 0) {
            // Retrieve the previous and next hole numbers
            int previousHoleNum = getPreviousHole();
            int nextHoleNum = getNextHole();

            // Check if the previous hole number is less than 1
            if (previousHoleNum < 1) {
                previousHoleButton.setText("");
                previousHoleButton.setEnabled(false);
            } else {
                if (previousHoleNum > 0) {
                    previousHoleButton.setEnabled(true);
                }
                // Concatenated into a String, since setText with an int would be read as a string
                // resource id.
                previousHoleButton.setText("" + previousHoleNum);
            }

            // Check if the next hole number is higher than the number of holes
            if (nextHoleNum > numberOfGameHoles) {
                nextHoleButton.setText("");
                nextHoleButton.setEnabled(false);
            } else {
                if (nextHoleNum <= numberOfGameHoles) {
                    nextHoleButton.setEnabled(true);
                }
                nextHoleButton.setText("" + nextHoleNum);
            }

            // Enable views if they are disabled
            if (!currentHoleNumView.isEnabled())
                currentHoleNumView.setEnabled(true);
            if (!currentHoleParView.isEnabled())
                currentHoleParView.setEnabled(true);

            // Also converted to a String, for the same reason as the button labels.
            currentHoleNumView.setText("" + currentHoleNum);

            // currentHolePar is null only if never assigned. Cases 7 and 8 fall back to 3 when a
            // hole has no par.
            if (currentHolePar != null) {
                String par = getString(R.string.score_par) + " " + currentHolePar;
                currentHoleParView.setText(par);
            } else {
                // Set the text to no par
                currentHoleParView.setText(R.string.holes_no_par);
            }

        } else {
            previousHoleButton.setText("");
            previousHoleButton.setEnabled(false);
            nextHoleButton.setText("");
            nextHoleButton.setEnabled(false);
            currentHoleNumView.setEnabled(false);
            currentHoleParView.setEnabled(false);
            currentHoleNumView.setText("");
            currentHoleParView.setText("");
        }
    }

    /**
     * Saving here lets continueGame and setupViewPager reopen the same hole, player and page next
     * time.
     */
    @Override
    public void onBackPressed() {
        // Save the current preferences
        savePreferences();

        // Call super to handle the back pressed
        super.onBackPressed();
    }

    /**
     * A method that saves the current hole, game player, player and page.
     */
    private void savePreferences() {
        // Nothing is saved before setupViewPager has built the pager: the startup chain is still
        // running, or the course was not found.
        if (viewPager == null) {
            return;
        }

        // getPreferences is private to this activity, so these keys are read only by GameActivity:
        // continueGame, case 7 and setupViewPager.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("current_hole_num_pref", currentHoleNum);
        editor.putString("current_game_player_uuid_pref", gamePlayerUuid);
        editor.putString("current_player_uuid_pref", playerUuid);
        editor.putInt("current_page_pref", viewPager.getCurrentItem());
        editor.commit();
    }

    /**
     * Loader ids: 0 the course; 1 the course's holes to copy into a new game; 2 the highest game
     * hole number; 3 game holes with row ids; 4 course holes with row ids; 5 the owner player; 6
     * the earliest game player; 7 and 8 the game hole for currentHoleNum; 9 player scores on that
     * hole; 10 the number of game players. Any other id gets a null loader.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        String[] projection;
        String selection;
        String[] selectionArgs;

        switch (id) {
            case 0:
                // Create the projection to determine which columns to return
                projection = new String[] {
                        "uuid",
                        "name"
                };

                // Retrieve the course uuid
                String courseUuid = (this.courseUuid != null) ? this.courseUuid : "";

                // Create the selection clause
                selection = "uuid = ?";

                // Create the selection arguments
                selectionArgs = new String[] { courseUuid };

                // Load the currently selected course
                loader = new CursorLoader(this, Courses.contentUri,
                        projection, selection, selectionArgs, null);
                break;

            case 1:
                // Create the projection to determine which columns to return
                projection = new String[] {
                        "hole",
                        "par"
                };

                // Retrieve the course uuid
                String courseUuid2 = (this.courseUuid != null) ? this.courseUuid : "";

                // Create the selection clause
                selection = "course_uuid = ?";

                // Create the selection arguments
                selectionArgs = new String[] { courseUuid2 };

                // Create the sort order
                String sortOrder = "hole ASC";
                loader = new CursorLoader(this, Holes.contentUri,
                        projection, selection, selectionArgs, sortOrder);
                break;

            // MAX(hole) serves as the hole count because game holes are numbered 1 to n without
            // gaps. setNumberOfHoles appends after the last hole and deleteHolesAfter trims from
            // the end, so holes 1 to 9 give 9.
            case 2:
                // Create the projection to return the number of holes
                projection = new String[] {
                        "MAX(hole) AS max_hole"
                };

                // Retrieve the game uuid
                String gameUuid = (this.gameUuid != null) ? this.gameUuid : "";

                // Create the selection clause
                selection = "game_uuid = ?";

                // Create the selection arguments
                selectionArgs = new String[] { gameUuid };

                // Create the sort order
                sortOrder = "game_holes.hole ASC";
                loader = new CursorLoader(this, GameHoles.contentUri,
                        projection, selection, selectionArgs, sortOrder);
                break;

            case 3:
                // Create the projection to determine which columns to return
                projection = new String[] {
                        "_id",
                        "uuid",
                        "hole",
                        "par"
                };

                // Retrieve the game uuid
                String gameUuid2 = (this.gameUuid != null) ? this.gameUuid : "";

                // Create the selection clause
                selection = "game_uuid = ?";

                // Create the selection arguments
                selectionArgs = new String[] { gameUuid2 };

                // Create the sort order
                sortOrder = "game_holes.hole ASC";
                loader = new CursorLoader(this, GameHoles.contentUri,
                        projection, selection, selectionArgs, sortOrder);
                break;

            case 4:
                // Create the projection to determine which columns to return
                projection = new String[] {
                        "_id",
                        "uuid",
                        "hole",
                        "par"
                };

                // Retrieve the course uuid
                String courseUuid3 = (this.courseUuid != null) ? this.courseUuid : "";

                // Create the selection clause
                selection = "course_uuid = ?";

                // Create the selection arguments
                selectionArgs = new String[] { courseUuid3 };

                // Create the sort order
                sortOrder = "hole ASC";
                loader = new CursorLoader(this, Holes.contentUri,
                        projection, selection, selectionArgs, sortOrder);
                break;

            case 5:
                // Create the projection to determine which columns to return
                projection = new String[] { "uuid" };

                // Create the selection clause
                selection = "owner = 1";

                loader = new CursorLoader(this, Players.contentUri,
                        projection, selection, null, null);
                break;

            // LIMIT rides on the sort order because this query has no separate limit parameter.
            // The result is the earliest added game player.
            case 6:
                // Retrieve the game uuid
                String gameUuid3 = (this.gameUuid != null) ? this.gameUuid : "";

                // Create the projection to return the game_player uuid
                projection = new String[] {
                        "uuid",
                        "player_uuid"
                };

                // Create the selection clause
                selection = "game_uuid = ?";

                // Create the selection arguments
                selectionArgs = new String[] { gameUuid3 };

                // Create the sort order
                sortOrder = "game_players.created_at ASC LIMIT 1";
                loader = new CursorLoader(this, GamePlayers.contentUri,
                        projection, selection, selectionArgs, sortOrder);
                break;

            // Same query as id 8 under its own id. Case 7 continues startup, while case 8 handles
            // a hole change.
            case 7:
                // Create the projection to determine which columns to return
                projection = new String[] {
                        "uuid",
                        "par"
                };

                // Retrieve the game uuid
                String gameUuid4 = (this.gameUuid != null) ? this.gameUuid : "";

                // Create the selection clause
                selection = "game_uuid = ? AND hole = ?";

                // Create the selection arguments
                selectionArgs = new String[] { gameUuid4, String.valueOf(currentHoleNum) };

                loader = new CursorLoader(this, GameHoles.contentUri, projection,
                        selection, selectionArgs, null);
                break;

            case 8:
                // Create the projection to determine which columns to return
                projection = new String[] {
                        "uuid",
                        "par"
                };

                // Retrieve the game uuid
                String gameUuid5 = (this.gameUuid != null) ? this.gameUuid : "";

                // Create the selection clause
                selection = "game_uuid = ? AND hole = ?";

                // Create the selection arguments
                selectionArgs = new String[] { gameUuid5, String.valueOf(currentHoleNum) };

                loader = new CursorLoader(this, GameHoles.contentUri,
                        projection, selection, selectionArgs, null);
                break;

            // One row per game player on the current hole. score stays null until that player is
            // marked on it.
            case 9:
                // Retrieve the game uuid
                String gameUuid6 = (this.gameUuid != null) ? this.gameUuid : "";

                // Retrieve the player scores
                projection = new String[] {
                        "game_players.uuid AS game_player_uuid",
                        "players.uuid AS player_uuid",
                        "game_hole_summaries.score AS score"
                };

                // Create the selection clause
                selection = "game_holes.game_uuid = ? AND game_holes.hole = ?";

                // Create the selection arguments
                selectionArgs = new String[] { gameUuid6, String.valueOf(currentHoleNum) };

                // Create the loader and return it
                loader = new CursorLoader(this, PlayerHoleScores.contentUri,
                        projection, selection, selectionArgs, null);
                break;

            // COUNT(*) always returns one row, with 0 when the game has no players.
            case 10:
                // Retrieve the game uuid
                String gameUuid7 = (this.gameUuid != null) ? this.gameUuid : "";

                // Create the projection to return the number of game players
                projection = new String[] {
                        "COUNT(*) AS count"
                };

                // Create the selection clause
                selection = "game_uuid = ?";

                // Create the selection arguments
                selectionArgs = new String[] { gameUuid7 };

                loader = new CursorLoader(this, GamePlayers.contentUri,
                        projection, selection, selectionArgs, null);
                break;

            default:
                break;
        }

        return loader;
    }

    /**
     * Cases 8 and 9 run again on every hole change. The other cases belong to the startup and
     * end-game chains described at onCreate.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 0:
                if (data.getCount() > 0) {
                    // Move the cursor to the first row
                    data.moveToFirst();

                    // Retrieve the uuid and name
                    if (!data.isNull(data.getColumnIndex("uuid"))) {
                        this.courseUuid = data.getString(data.getColumnIndex("uuid"));
                    }
                    final String name;
                    if (!data.isNull(data.getColumnIndex("name"))) {
                        name = data.getString(data.getColumnIndex("name"));
                    } else {
                        name = null;
                    }
                    // Show the course name in the action bar
                    getSupportActionBar().setTitle(name);

                    // newGame comes from the open-game query in onCreate, or from saved state. It
                    // chooses between creating a game and resuming the open one.
                    if (newGame) {
                        startNewGame(courseUuid);
                    } else {
                        continueGame();
                    }
                }

                getSupportLoaderManager().destroyLoader(loader.getId());
                break;

            case 1:
                // With no course holes nothing is copied. Case 2 then finds 0 holes, and message 0
                // goes to the handler.
                if (data.getCount() > 0) {
                    // Save the holes and par of the game
                    final ContentValues[] valuesArray = new ContentValues[data.getCount()];
                    int index = 0;
                    // valuesArray is sized by getCount, giving one entry per row. A row missing
                    // its hole or par keeps an empty entry.
                    while (data.moveToNext()) {
                        // Save the hole number and par of the current hole
                        valuesArray[index] = new ContentValues();
                        final Integer holeNumber;
                        final Integer holePar;

                        if (!data.isNull(data.getColumnIndex("hole"))) {
                            holeNumber = data.getInt(data.getColumnIndex("hole"));
                        } else {
                            holeNumber = null;
                        }

                        if (!data.isNull(data.getColumnIndex("par"))) {
                            holePar = data.getInt(data.getColumnIndex("par"));
                        } else {
                            holePar = null;
                        }

                        if (holeNumber != null && holePar != null) {
                            // Save the values to the ContentValues object
                            valuesArray[index].put("game_uuid", this.gameUuid);
                            valuesArray[index].put("hole", holeNumber);
                            valuesArray[index].put("par", holePar);
                        } else {
                            Log.e(LOG_TAG, "Unable to load hole and par!");
                        }

                        // Increment the array index
                        index++;
                    }

                    // Only SQLException is caught. Either way, the hole count is read next.
                    try {
                        // Bulk insert the data
                        int entriesInserted =
                                getContentResolver().bulkInsert(GameHoles.contentUri, valuesArray);
                        Log.d(LOG_TAG, entriesInserted + " holes inserted into the game_holes table");
                    } catch (SQLException e) {
                        // Report the exception
                        Analytics.sendException(Thread.currentThread().getName(), e, false);
                        Log.e(LOG_TAG, "An error occurred while adding game holes!");
                    }
                }

                // Load the number of game holes
                getSupportLoaderManager().initLoader(2, null, this);
                getSupportLoaderManager().destroyLoader(loader.getId());
                break;

            case 2:
                // Set the number of game holes
                data.moveToFirst();
                // Column 0 is max_hole. A value of 0 is treated as a game without holes.
                this.numberOfGameHoles = data.getInt(0);

                // Check the number of holes
                if (numberOfGameHoles == 0) {
                    // A game with no holes is reported to the handler as message 0. The chain
                    // still goes on to the current hole.
                    handler.sendEmptyMessage(0);
                }

                getSupportLoaderManager().destroyLoader(loader.getId());

                // Load the current game hole
                getSupportLoaderManager().initLoader(7, null, this);
                break;

            case 3:
                if (data.getCount() > 0) {
                    // Save the holes and par of the game
                    while (data.moveToNext()) {
                        // Create a new GameHoleRecord object
                        GameHoleRecord gameValues = new GameHoleRecord();

                        // GameHoleRecord fields carry the game_holes columns: id is _id, and uuid,
                        // hole and par match their columns. Rows are keyed by hole,
                        // so a repeated hole number keeps the last row.
                        if (!data.isNull(data.getColumnIndex("_id")))
                            gameValues.id = data.getLong(data.getColumnIndex("_id"));
                        if (!data.isNull(data.getColumnIndex("uuid")))
                            gameValues.uuid = data.getString(data.getColumnIndex("uuid"));
                        if (!data.isNull(data.getColumnIndex("hole")))
                            gameValues.hole = data.getInt(data.getColumnIndex("hole"));
                        if (!data.isNull(data.getColumnIndex("par")))
                            gameValues.par = data.getInt(data.getColumnIndex("par"));

                        // Save the new record in the hashmap
                        gameHoles.put(gameValues.hole, gameValues);
                    }
                }

                getSupportLoaderManager().destroyLoader(loader.getId());

                // Load the holes of the course
                getSupportLoaderManager().initLoader(4, null, this);
                break;

            // Runs after case 3, so both maps are filled when saveCourseHoles compares them.
            case 4:
                // Save the current hole configuration
                if (data.getCount() > 0) {
                    while (data.moveToNext()) {
                        // Create a new CourseHoleRecord object
                        CourseHoleRecord courseValues = new CourseHoleRecord();

                        // CourseHoleRecord fields carry the course hole columns: id is _id, and uuid,
                        // hole and par match their columns.
                        if (!data.isNull(data.getColumnIndex("_id")))
                            courseValues.id = data.getLong(data.getColumnIndex("_id"));
                        if (!data.isNull(data.getColumnIndex("uuid")))
                            courseValues.uuid = data.getString(data.getColumnIndex("uuid"));
                        if (!data.isNull(data.getColumnIndex("hole")))
                            courseValues.hole = data.getInt(data.getColumnIndex("hole"));
                        if (!data.isNull(data.getColumnIndex("par")))
                            courseValues.par = data.getInt(data.getColumnIndex("par"));

                        // Save the new record in the hashmap
                        courseHoles.put(courseValues.hole, courseValues);
                    }
                }

                getSupportLoaderManager().destroyLoader(loader.getId());

                // Update and save the course with the new hole data
                saveCourseHoles();
                break;

            // The players row with owner = 1 becomes the single player of a new game.
            case 5: {
                // Move the cursor to the first row
                data.moveToFirst();

                // Retrieve the uuid
                final String playerUuid;
                if (!data.isNull(data.getColumnIndex("uuid"))) {
                    playerUuid = data.getString(data.getColumnIndex("uuid"));
                } else {
                    playerUuid = null;
                }

                // Add the game player to the game_players table
                createGamePlayer(gameUuid, playerUuid);

                getSupportLoaderManager().destroyLoader(loader.getId());
                break;
            }

            // Used when no player was saved: the earliest added game player is selected. With no
            // game players the previous values stay, which are empty strings on a fresh start.
            case 6:
                if (data.getCount() > 0) {
                    // Move the cursor to the first row
                    data.moveToFirst();

                    // Retrieve the player/game player data
                    if (!data.isNull(data.getColumnIndex("uuid"))) {
                        gamePlayerUuid = data.getString(data.getColumnIndex("uuid"));
                    }
                    if (!data.isNull(data.getColumnIndex("player_uuid"))) {
                        playerUuid = data.getString(data.getColumnIndex("player_uuid"));
                    }
                }

                // Stop loading the player
                getSupportLoaderManager().destroyLoader(loader.getId());

                // Initialize the tab adapter for the viewpager
                setupViewPager(gameUuid, courseUuid, gamePlayerUuid, playerUuid, gameHoleUuid);
                break;

            // A missing game hole or missing par falls back to par 3 with no gameHoleUuid, the
            // same as case 8.
            case 7: {
                if (data.getCount() > 0) {
                    // Move the cursor to the first row
                    data.moveToFirst();

                    // Retrieve the uuid and par of the game hole
                    if (!data.isNull(data.getColumnIndex("uuid"))) {
                        gameHoleUuid = data.getString(data.getColumnIndex("uuid"));
                    } else {
                        gameHoleUuid = null;
                    }

                    if (!data.isNull(data.getColumnIndex("par"))) {
                        currentHolePar = data.getInt(data.getColumnIndex("par"));
                    } else {
                        currentHolePar = 3;
                    }
                } else {
                    gameHoleUuid = null;
                    currentHolePar = 3;
                }

                getSupportLoaderManager().destroyLoader(loader.getId());

                // Update the text on the hole views
                updateHoleViews();

                // Check if the activity is for a new game or an existing game
                if (newGame) {
                    // Load the single player
                    getSupportLoaderManager().initLoader(5, null, this);
                } else {
                    // Load the selected game player
                    // Retrieve the preferences
                    SharedPreferences preferences = getPreferences(MODE_PRIVATE);

                    // Retrieve the current player and game player uuids
                    String gamePlayerUuid =
                            preferences.getString("current_game_player_uuid_pref", null);
                    String playerUuid = preferences.getString("current_player_uuid_pref", null);

                    // Both saved uuids are needed to skip the lookup. If either is missing, the
                    // earliest game player is read through id 6.
                    if (gamePlayerUuid == null || playerUuid == null) {
                        // Check if the game has players
                        getSupportLoaderManager().initLoader(6, null, this);
                    } else {
                        // Assign the values
                        this.gamePlayerUuid = gamePlayerUuid;
                        this.playerUuid = playerUuid;

                        // Initialize the tab adapter for the viewpager
                        setupViewPager(gameUuid, courseUuid, gamePlayerUuid, playerUuid, gameHoleUuid);
                    }
                }
                break;
            }

            // Runs after each hole change. It updates the fragments in pagerAdapter, so
            // setupViewPager must already have run.
            case 8:
                if (data.getCount() > 0) {
                    // Move the cursor to the first row
                    data.moveToFirst();

                    // Retrieve the uuid and par of the game hole
                    if (!data.isNull(data.getColumnIndex("uuid"))) {
                        gameHoleUuid = data.getString(data.getColumnIndex("uuid"));
                    } else {
                        gameHoleUuid = null;
                    }

                    if (!data.isNull(data.getColumnIndex("par"))) {
                        currentHolePar = data.getInt(data.getColumnIndex("par"));
                    } else {
                        currentHolePar = 3;
                    }
                } else {
                    gameHoleUuid = null;
                    currentHolePar = 3;
                }

                // Update the text on the hole views
                updateHoleViews();

                // Update the score and hole of the PlayersFragment
                PlayersFragment playersFragment = (PlayersFragment)
                        ((FragmentTabAdapter) pagerAdapter).getItem(0);

                // Only a visible players page takes the new hole number now. Other pages only get
                // the changed mark.
                if (playersFragment != null) {
                    // Check if the players page is currently shown
                    if (viewPager.getCurrentItem() == 0) {
                        // Set the current hole
                        playersFragment.markHoleChanged();
                        playersFragment.setCurrentHole(currentHoleNum);
                    } else {
                        // Set a flag to indicate the hole has changed
                        playersFragment.markHoleChanged();
                    }
                } else {
                    Log.e(LOG_TAG, "Could not get an instance of PlayersFragment");
                }

                // Update the hole and par of the MarkScoreFragment
                if (!refreshPlayerAndHole) {
                    // Get the mark score fragment
                    MarkScoreFragment markScoreFragment = (MarkScoreFragment)
                            ((FragmentTabAdapter) pagerAdapter).getItem(1);

                    // Plain hole change: the selected player stays and the fragment moves to the
                    // new hole.
                    if (markScoreFragment != null) {
                        markScoreFragment.changeHole(gameHoleUuid, currentHoleNum, currentHolePar);
                    } else {
                        Log.e(LOG_TAG, "Could not get an instance of MarkScoreFragment");
                    }
                } else {
                    // Get the mark score fragment
                    MarkScoreFragment markScoreFragment = (MarkScoreFragment)
                            ((FragmentTabAdapter) pagerAdapter).getItem(1);

                    // refreshPlayerAndHole is set by onScoreSelected. It is cleared only once the
                    // fragment has received both player and hole, and it stays set if the fragment
                    // is missing.
                    if (markScoreFragment != null) {
                        refreshPlayerAndHole = false;
                        markScoreFragment.selectPlayerAndHole(gamePlayerUuid, playerUuid, gameHoleUuid,
                                currentHoleNum, currentHolePar);
                    } else {
                        Log.e(LOG_TAG, "Could not get an instance of MarkScoreFragment");
                    }
                }

                // Update the player scores with the current hole
                getSupportLoaderManager().restartLoader(9, null, this);
                break;

            case 9:
                // Reload the list of players for the current hole
                boolean selectedPlayerFound = false;
                // Cleared even when no rows come back, so a game without players leaves no stale
                // entries.
                gamePlayers.clear();
                if (data.getCount() > 0) {
                    PlayerEntry firstPlayer = null;

                    // Retrieve all players for the round
                    data.moveToPosition(-1); // A re-delivered cursor (onStart, rotation) stands after its last row
                    while (data.moveToNext()) {
                        // Retrieve the details of each player
                        PlayerEntry player = new PlayerEntry();

                        // marked is true once the hole has a score.
                        if (!data.isNull(data.getColumnIndex("game_player_uuid")))
                            player.gamePlayerUuid = data.getString(
                                    data.getColumnIndex("game_player_uuid"));
                        if (!data.isNull(data.getColumnIndex("player_uuid")))
                            player.playerUuid = data.getString(
                                    data.getColumnIndex("player_uuid"));
                        if (!data.isNull(data.getColumnIndex("score")))
                            player.marked = true;
                        else
                            player.marked = false;

                        // Save the first player in the list
                        if (firstPlayer == null)
                            firstPlayer = player;

                        // Check if the currently loaded player is previously saved
                        if (player.gamePlayerUuid.equals(gamePlayerUuid)) {
                            // selectedPlayerFound becomes true when the selected game player is
                            // among the rows. When it is not, for example after that player was
                            // removed, the first row becomes the selected player and the mark
                            // score fragment is told.
                            selectedPlayerFound = true;
                        }

                        // Add the player to the current list
                        gamePlayers.add(player);
                    }

                    // Check if the list of players contains the currently loaded player
                    if (!selectedPlayerFound) {
                        // Set the current player to the first player
                        gamePlayerUuid = firstPlayer.gamePlayerUuid;
                        playerUuid = firstPlayer.playerUuid;

                        // Get the mark score fragment
                        MarkScoreFragment markScoreFragment = (MarkScoreFragment)
                                ((FragmentTabAdapter) pagerAdapter).getItem(1);

                        if (markScoreFragment != null) {
                            markScoreFragment.selectGamePlayer(firstPlayer.gamePlayerUuid, firstPlayer.playerUuid);
                        } else {
                            Log.e(LOG_TAG, "Could not get an instance of MarkScoreFragment");
                        }
                    }
                }
                break;

            case 10:
                // Move the cursor to the first row
                data.moveToFirst();
                // Column 0 is count. 0 players reports the screen as Undefined.
                final int playerCount = data.getInt(0);

                // Send the screen view value
                if (playerCount > 1) {
                    Analytics.sendScreenView("Status (multiplayer)");
                } else if (playerCount == 1) {
                    Analytics.sendScreenView("Status");
                } else {
                    // Track screen view
                    Analytics.sendScreenView("Undefined");
                }

                getSupportLoaderManager().destroyLoader(loader.getId());
                break;

            default:
                break;
        }
    }

    /**
     * No cursor is kept after onLoadFinished, so nothing needs releasing here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            default:
                break;
        }
    }

    /**
     * Each marked score starts a new task. Only the latest is kept, for cancelling in onDestroy.
     */
    @Override
    public void onScoreMarked(String gamePlayerUuid) {
        // Start the background task for the game player whose score was marked
        asyncTask = new ChangeToNextPlayerTask(this);
        asyncTask.execute(gamePlayerUuid);
    }

    @Override
    public void onPlayerSelected(String gamePlayerUuid, String playerUuid) {
        // Assign the values
        this.gamePlayerUuid = gamePlayerUuid;
        this.playerUuid = playerUuid;

        // Select the player in the MarkScoreFragment
        MarkScoreFragment markScoreFragment = (MarkScoreFragment)
                ((FragmentTabAdapter) pagerAdapter).getItem(1);

        // The page switches to mark score only when that fragment was found.
        if (markScoreFragment != null) {
            // Select the game player
            markScoreFragment.selectGamePlayer(gamePlayerUuid, playerUuid);

            // Change to the MarkScoreFragment
            viewPager.setCurrentItem(1, true);
        } else {
            Log.e(LOG_TAG, "Could not get an instance of MarkScoreFragment");
        }
    }

    /**
     * currentHoleNum is set before id 8 runs, because that query selects the game hole by it.
     */
    @Override
    public void onHoleSelected(int hole) {
        // Change the currently selected hole
        currentHoleNum = hole;

        // Update the current hole
        getSupportLoaderManager().restartLoader(8, null, this);

        // Change to the MarkScoreFragment
        viewPager.setCurrentItem(1, true);
    }

    /**
     * The flag makes case 8 call selectPlayerAndHole instead of changeHole. This way the chosen
     * player and hole reach the fragment together once the hole query returns.
     */
    @Override
    public void onScoreSelected(String gamePlayerUuid, String playerUuid, int hole) {
        // Set a flag to indicate the player and hole should be refreshed
        refreshPlayerAndHole = true;

        // Assign the values
        currentHoleNum = hole;
        this.gamePlayerUuid = gamePlayerUuid;
        this.playerUuid = playerUuid;

        // Update the current hole
        getSupportLoaderManager().restartLoader(8, null, this);

        // Change to the MarkScoreFragment
        viewPager.setCurrentItem(1, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_game_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean selected = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                Analytics.sendEvent("UI", "Click", "Back", 0L);
                Log.d(LOG_TAG, "Go back clicked");

                // Saves before leaving through the home button, the same as onBackPressed does.
                savePreferences();

                NavUtils.navigateUpFromSameTask(this);
                break;

            case R.id.action_end_game:
                // Track the event
                Analytics.sendEvent("Options menu", "Click", "End game", 0L);
                Log.d(LOG_TAG, "End game clicked");
                showEndGameDialog();
                break;

            case R.id.action_set_holes:
                // Track the event
                Analytics.sendEvent("Options menu", "Click", "Set holes", 0L);
                Log.d(LOG_TAG, "Set holes clicked");
                showSetHolesDialog();
                break;

            case R.id.action_change_par:
                // Track the event
                Analytics.sendEvent("Options menu", "Click", "Change par", 0L);
                Log.d(LOG_TAG, "Change par clicked");
                showChangeParDialog();
                break;

            default:
                selected = super.onOptionsItemSelected(item);
        }

        return selected;
    }

    /**
     * A method that shows the set holes dialog.
     */
    final void showSetHolesDialog() {
        // NumberPicker exists from API 11 (Honeycomb). Older devices get the variant with an
        // EditText and decrease and increase buttons.
        DialogFragment dialogFragment;

        // Check which API level the device is running
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            dialogFragment = SetHolesDialogFragmentAPI11.newInstance(numberOfGameHoles);
        } else {
            dialogFragment = SetHolesDialogFragment.newInstance(numberOfGameHoles);
        }

        // After a rotation the fragment manager has already restored the dialog, and the
        // recreated activity's hole count (id 2) asks for it again.
        if (dialogFragment != null && getSupportFragmentManager().findFragmentByTag("set_holes") == null)
            dialogFragment.show(getSupportFragmentManager(), "set_holes");
    }

    /**
     * A method that shows the change par dialog.
     */
    private void showChangeParDialog() {
        // Same split by API level as the set holes dialog.
        DialogFragment dialogFragment;

        // Check which API level the device is running
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            dialogFragment = ChangeParDialogFragmentAPI11.newInstance(currentHoleNum,
                    currentHolePar);
        } else {
            dialogFragment = ChangeParDialogFragment.newInstance(currentHoleNum,
                    currentHolePar);
        }

        if (dialogFragment != null)
            dialogFragment.show(getSupportFragmentManager(), "change_par");
    }

    /**
     * A method that sets the number of holes of the game.
     * @param numberOfHoles The updated number of holes
     */
    final void setNumberOfHoles(int numberOfHoles) {
        // Check if the number of holes is between 1 and 50
        if (numberOfHoles >= 1 && numberOfHoles <= 50) {
            // Check if the number of holes have changed
            if (this.numberOfGameHoles != numberOfHoles) {
                // Check if the number of holes increases or decreases
                if (this.numberOfGameHoles < numberOfHoles) {
                    // Figure out how many holes are added
                    int holesNeeded = numberOfHoles - this.numberOfGameHoles;

                    // Save the holes and par of the game
                    final ContentValues[] valuesArray = new ContentValues[holesNeeded];
                    // New holes continue the numbering: going from 9 to 12 inserts holes 10, 11
                    // and 12, each with par 3.
                    for (int i = 0; i < holesNeeded; i++) {
                        // Save the par and hole number
                        valuesArray[i] = new ContentValues();
                        final Integer holeNumber = this.numberOfGameHoles + (i +1);
                        final Integer holePar = 3;

                        // Save the values to the ContentValues object
                        valuesArray[i].put("game_uuid", this.gameUuid);
                        valuesArray[i].put("hole", holeNumber);
                        valuesArray[i].put("par", holePar);
                    }

                    // numberOfGameHoles is raised only after bulkInsert returns without an
                    // SQLException. A failure leaves the count unchanged.
                    try {
                        // Bulk insert the data
                        int entriesInserted =
                                getContentResolver().bulkInsert(GameHoles.contentUri, valuesArray);

                        // Set the number of game holes
                        this.numberOfGameHoles = numberOfHoles;

                        // Update the views
                        getSupportLoaderManager().restartLoader(8, null, this);

                        // Send an event
                        Analytics.sendEvent("Games", "Add", "Holes", 0L);

                        // Display a confirmation toast
                        String message = getResources().getQuantityString(
                                R.plurals.toast_info_holes_added, holesNeeded, holesNeeded);
                        // The application context is used so the toast holds no reference to the
                        // activity.
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                        Log.d(LOG_TAG, entriesInserted + " holes inserted into the game_holes table");
                    } catch (SQLException e) {
                        // Report the exception
                        Analytics.sendException(Thread.currentThread().getName(), e, false);
                        Log.e(LOG_TAG, "An error occurred while adding game holes!");
                    }
                } else {
                    // There are fewer holes than before, confirm the deletion of holes
                    // Create the message string
                    int holesToDelete = this.numberOfGameHoles - numberOfHoles;
                    // Fewer holes are only removed after confirmation. The plural is picked by the
                    // number removed, while the message shows the removed range: going from 18 to
                    // 12 removes 6 holes, 13 to 18.
                    String message = getResources().getQuantityString(
                            R.plurals.dialog_message_delete_holes, holesToDelete,
                            numberOfHoles + 1, numberOfGameHoles);

                    // Display the delete holes confirmation screen
                    DeleteHolesConfirmationDialogFragment confirmationDialogFragment =
                            DeleteHolesConfirmationDialogFragment.newInstance(
                                    numberOfHoles, getString(R.string.dialog_title_delete_holes),
                                    message);
                    // The dialog carries the number of holes to keep, which is the same argument
                    // deleteHolesAfter takes.
                    confirmationDialogFragment.show(getSupportFragmentManager(), "delete_confirmation");
                }
            }
        } else {
            // Send an error message if the number of holes is less than 1 or greater than 50
            String errorMsg =
                    String.format(getString(R.string.toast_error_num_holes), 1,
                            50);
            // The accepted range of 1 to 50 matches the API 11 picker in the set holes dialog.
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes any rows in game holes table which has hole number higher than the passed
     * number.
     * @param numberOfHoles The hole number which is retained.
     */
    final void deleteHolesAfter(int numberOfHoles) {
        // Retrieve the game uuid
        String gameUuid = (this.gameUuid != null) ? this.gameUuid : "";

        // Create the selection clause
        String where = "game_uuid = ? AND hole > ?";

        // Create the selection arguments
        String[] selectionArgs = { gameUuid, String.valueOf(numberOfHoles) };

        // Removes every game hole numbered above numberOfHoles. Keeping 12 of 18 deletes holes 13
        // to 18, which is 6 rows.
        int rowsDeleted = getContentResolver()
                .delete(GameHoles.contentUri, where, selectionArgs);

        // State changes only when a row was deleted, so a delete that matches nothing leaves the
        // count as it was.
        if (rowsDeleted > 0) {
            // If the current hole was among those removed, play moves to the new last hole and id
            // 8 reloads it. Otherwise only the labels change, because the wrap targets depend on
            // the count.
            this.numberOfGameHoles = numberOfHoles;

            // Check if the current hole is greater than the number of remaining holes
            if (currentHoleNum > numberOfHoles) {
                // Set the current hole num to the last hole
                currentHoleNum = numberOfHoles;

                // Update the views
                getSupportLoaderManager().restartLoader(8, null, this);
            } else {
                // Update the hole views
                updateHoleViews();
            }

            // Display a confirmation toast
            String message = getResources().getQuantityString(
                    R.plurals.toast_info_holes_deleted, rowsDeleted, rowsDeleted);
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

            // Send an event
            Analytics.sendEvent("Games", "Delete", "Holes", 0L);
        }

        Log.d(LOG_TAG, rowsDeleted + " game holes deleted ");
    }

    /**
     * Updates the par value of the current game hole.
     */
    final void updatePar(int newPar) {
        // Retrieve the gameHoleUuid
        String gameHoleUuid = (this.gameHoleUuid != null) ? this.gameHoleUuid : "";

        // Create a new ContentValues object
        ContentValues values = new ContentValues();

        // Add the hole par value
        values.put("par", newPar);

        // Create the selection clause
        String selection = "uuid = ?";

        // Create the selection arguments
        String[] selectionArgs = { gameHoleUuid };

        // Only this game's hole changes. The course keeps its par until the game ends, when
        // saveCourseHoles copies the game pars back to the course.
        int rowsUpdated = getContentResolver().update(GameHoles.contentUri, values, selection,
                selectionArgs);

        // currentHolePar changes only when exactly one row was updated.
        if (rowsUpdated == 1) {
            currentHolePar = newPar;

            // Update the hole bar and the mark score page
            getSupportLoaderManager().restartLoader(8, null, this);

            // Display a confirmation toast
            Toast.makeText(getApplicationContext(), R.string.toast_info_par_updated,
                    Toast.LENGTH_SHORT).show();
            Log.d(LOG_TAG, "Par updated to: " + newPar);

            // Track the event
            Analytics.sendEvent("Games", "Change", "Par", currentHolePar);

        } else {
            Log.d(LOG_TAG, "Unable to update par");
        }
    }

    /**
     * Deletes a player from the current game.
     * @param gamePlayerId The ID of the game player to delete.
     */
    private void deleteGamePlayer(Long gamePlayerId) {
        // Create the selection clause
        String selection = "_id = ?";

        // Create the selection arguments
        String[] selectionArgs = { String.valueOf(gamePlayerId) };

        // Delete the game player from the game_players table
        int rowsDeleted =
                getContentResolver().delete(GamePlayers.contentUri, selection, selectionArgs);
        // Matched by _id, so only a single deleted row counts as success. Larger counts and 0 are
        // only logged.
        if (rowsDeleted == 1) {
            // Track the event
            Analytics.sendEvent("Games", "Remove", "Player", 0L);

            Log.d(LOG_TAG, "Game player deleted: " + gamePlayerId);

            // Display a confirmation toast
            Toast.makeText(getApplicationContext(), R.string.toast_info_player_removed_from_game,
                    Toast.LENGTH_SHORT).show();
        } else if (rowsDeleted > 1) {
            Log.d(LOG_TAG, "Deleted more than one game player: " + rowsDeleted);
        } else {
            Log.d(LOG_TAG, "Unable to delete game player: " + gamePlayerId);
        }
    }

    @Override
    public void onDeleteConfirmed(DialogFragment dialogFragment, long id) {
        // Only the delete game player dialog acts on confirmation. Its id is a game_players row id.
        String tag = dialogFragment.getTag();
        if ("delete_game_player_dialog".equals(tag)) {
            // Delete the game player from the game_players table
            deleteGamePlayer(id);
        }
    }

    /**
     * The id is used as a game_players row id.
     */
    @Override
    public void onGamePlayerRemoved(Long id) {
        // Delete the game player from the game_players table
        deleteGamePlayer(id);
    }

    @Override
    public void show() {
        progressWrapper.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        progressWrapper.setVisibility(View.GONE);
    }

    private void showEndGameDialog() {
        EndGameConfirmationDialogFragment confirmationDialogFragment =
                new EndGameConfirmationDialogFragment();
        confirmationDialogFragment.show(getSupportFragmentManager(), "fragment_end_game");
    }

    /**
     * Dialog displayed to change the par of the current hole.
     * For Android API lower than 11.
     */
    public static class ChangeParDialogFragment extends DialogFragment {
        /**
         * Package-visible. refreshText writes currentPar into parEditText after currentPar changes.
         */
        EditText parEditText;
        int currentPar;
        private int holeNumber;
        private int initialPar;

        /**
         * Creates a new instance of the ChangeParDialogFragment class.
         * @param hole The current hole
         * @param par The current par
         * @return The new instance.
         */
        public static ChangeParDialogFragment newInstance(int hole, int par) {
            ChangeParDialogFragment f = new ChangeParDialogFragment();
            Bundle args = new Bundle();
            args.putInt("current_hole_key", hole);
            args.putInt("current_par_key", par);
            f.setArguments(args);
            return f;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            // Save the hole, the initial par and the selected par
            outState.putInt("current_hole_state", holeNumber);
            outState.putInt("current_par_state", initialPar);
            outState.putInt("par_state", currentPar);
            super.onSaveInstanceState(outState);
        }

        /**
         * Without arguments, hole 1 and par 3 are used. After a recreation, saved state replaces both
         * the hole and the initial par.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Retrieve the current hole and par
            if (getArguments() != null)
                holeNumber = getArguments().getInt("current_hole_key");
            else
                holeNumber = 1;

            if (getArguments() != null)
                initialPar = getArguments().getInt("current_par_key");
            else
                initialPar = 3;

            // Check for previously saved input
            if (savedInstanceState != null) {
                holeNumber = savedInstanceState.getInt("current_hole_state");
                initialPar = savedInstanceState.getInt("current_par_state");
                currentPar = savedInstanceState.getInt("par_state");
            } else {
                // Start from the initial par
                currentPar = initialPar;
            }

            // Create the dialog builder
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Inflate the layout
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Inflated with a null root, since the dialog supplies the parent once the view is set.
            View numberPickerView = inflater.inflate(R.layout.fragment_number_picker_dialog, null);
            builder.setView(numberPickerView);

            // Initialize the views of the dialog
            Button decreaseParButton = (Button) numberPickerView.findViewById(R.id.btn_decrease);
            Button increaseParButton = (Button) numberPickerView.findViewById(R.id.btn_increase);
            parEditText = (EditText) numberPickerView.findViewById(R.id.edittext_number_picker);

            // Concatenated to a String so setText does not read the int as a resource id.
            parEditText.setText("" + currentPar);

            // Add button listeners
            decreaseParButton.setOnClickListener(new ChangeParDecreaseListener(this));
            increaseParButton.setOnClickListener(new ChangeParIncreaseListener(this));

            // The title format takes the hole number.
            builder.setTitle(getString(R.string.dialog_title_change_par, holeNumber));

            builder.setPositiveButton(android.R.string.ok, new ChangeParOkListener(this));
            builder.setNegativeButton(R.string.btn_cancel, new ChangeParDialogCancelListener(this));

            return builder.create();
        }

        /**
         * Called after currentPar changes. It uses the same String conversion as onCreateDialog.
         */
        final void refreshText() {
            parEditText.setText("" + currentPar);
        }
    }

    /**
     * Dialog displayed to change the par of the current hole.
     * For Android API 11 and higher.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static class ChangeParDialogFragmentAPI11 extends DialogFragment {
        NumberPicker numberPicker;
        private int holeNumber;
        private int initialPar;

        /**
         * Creates a new instance of the ChangeParDialogFragmentAPI11 class.
         * @param hole The current hole
         * @param par The current par
         * @return The new instance.
         */
        public static ChangeParDialogFragmentAPI11 newInstance(int hole, int par) {
            ChangeParDialogFragmentAPI11 f = new ChangeParDialogFragmentAPI11();
            Bundle args = new Bundle();
            args.putInt("current_hole_key", hole);
            args.putInt("current_par_key", par);
            f.setArguments(args);
            return f;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            // Save the hole number and the current NumberPicker value
            outState.putInt("current_hole_state", holeNumber);
            // Saved under current_par_state, which onCreateDialog reads back into initialPar, so a
            // recreated dialog opens on the picked value.
            outState.putInt("current_par_state", numberPicker.getValue());
            super.onSaveInstanceState(outState);
        }

        /**
         * Hole 1 and par 3 are used when there are no arguments. After recreation, the saved hole and
         * the picked par replace them.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Retrieve the current hole and par
            if (getArguments() != null)
                holeNumber = getArguments().getInt("current_hole_key");
            else
                holeNumber = 1;

            if (getArguments() != null)
                initialPar = getArguments().getInt("current_par_key");
            else
                initialPar = 3;

            // Check for previously saved input
            if (savedInstanceState != null) {
                holeNumber = savedInstanceState.getInt("current_hole_state");
                initialPar = savedInstanceState.getInt("current_par_state");
            }

            // Create the dialog builder
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Inflate the layout
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View numberPickerView = inflater.inflate(R.layout.fragment_number_picker_dialog, null);
            builder.setView(numberPickerView);

            // Initialize the number picker of the dialog
            numberPicker = (NumberPicker) numberPickerView.findViewById(R.id.number_picker);
            // Par is limited to 1 to 6 and the wheel wraps, so stepping up from 6 reaches 1. An
            // initial par of 0 opens the picker on 3.
            numberPicker.setMinValue(1);
            numberPicker.setMaxValue(6);
            numberPicker.setWrapSelectorWheel(true);

            // Check if the number picker needs to be reset
            if (initialPar == 0)
                numberPicker.setValue(3);
            else
                numberPicker.setValue(initialPar);


            // The title format takes the hole number.
            builder.setTitle(getString(R.string.dialog_title_change_par, holeNumber));
            builder.setPositiveButton(android.R.string.ok, new ChangeParDialogApi11OkListener(this));
            builder.setNegativeButton(R.string.btn_cancel, new ChangeParDialogApi11CancelListener(this));

            return builder.create();
        }
    }

    /**
     * Dialog displayed to confirm the deletion of holes from the game.
     */
    public static class DeleteHolesConfirmationDialogFragment extends DialogFragment {
        /**
         * Number of holes to keep. It is null when no arguments were given.
         */
        Integer numHoles;

        /**
         * Title and message arrive ready to show. numHoles is the count of holes that remain.
         */
        public static DeleteHolesConfirmationDialogFragment newInstance(int numHoles, String title,
                                                               String message) {
            DeleteHolesConfirmationDialogFragment dialogFragment =
                    new DeleteHolesConfirmationDialogFragment();
            Bundle args = new Bundle();
            args.putInt("num_holes_key", numHoles);
            args.putString("title_key", title);
            args.putString("message_key", message);
            dialogFragment.setArguments(args);
            return dialogFragment;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            if (numHoles != null) {
                // Save the number of game holes
                outState.putInt("num_holes_state", numHoles);
            }

            super.onSaveInstanceState(outState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String title;
            String message;

            // Retrieve the number of holes
            if (getArguments() != null) {
                numHoles = getArguments().getInt("num_holes_key");
                title = getArguments().getString("title_key");
                message = getArguments().getString("message_key");
            } else {
                numHoles = null;
                title = null;
                message = null;
            }

            // Check for previously saved input
            if (savedInstanceState != null) {
                // getInt returns 0 for a missing key, and numHoles is saved only when set. A count to
                // keep is at least 1 in setNumberOfHoles, so a saved 0 is read back as null.
                numHoles = savedInstanceState.getInt("num_holes_state");

                if (numHoles == 0)
                    numHoles = null;
            }

            // Create the dialog builder
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.btn_delete, new DeleteHolesOkListener(this));
            builder.setNegativeButton(R.string.btn_cancel, new DeleteHolesCancelListener(this));

            return builder.create();
        }
    }

    /**
     * Dialog displayed to confirm that ending the game was the intended action.
     */
    public static class EndGameConfirmationDialogFragment extends DialogFragment {

        /**
         * No arguments or saved state are used. Everything comes from string resources, so the dialog
         * rebuilds unchanged after recreation.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.dialog_title_end_game);
            builder.setMessage(R.string.dialog_message_end_game);
            builder.setPositiveButton(android.R.string.ok, new EndGameOkListener(this));
            builder.setNegativeButton(android.R.string.cancel, new EndGameCancelListener(this));

            return builder.create();
        }
    }

    /**
     * Dialog displayed to change number of holes for the game.
     * For Android API lower than 11.
     */
    public static class SetHolesDialogFragment extends DialogFragment {
        /**
         * numHoles is the value being edited and shown by refreshText. currentNumHoles is the game's
         * hole count when the dialog opened.
         */
        EditText numHolesEditText;
        int numHoles;
        private int currentNumHoles;

        public static SetHolesDialogFragment newInstance(int numHoles) {
            SetHolesDialogFragment f = new SetHolesDialogFragment();
            Bundle args = new Bundle();
            args.putInt("current_num_holes_key", numHoles);
            f.setArguments(args);
            return f;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            // Save the current and the selected number of holes
            outState.putInt("current_num_holes_state", currentNumHoles);
            outState.putInt("num_holes_state", numHoles);

            super.onSaveInstanceState(outState);
        }

        /**
         * A current count of 0 means the game has no holes yet. In that case the editor starts at 18
         * and no Cancel button is offered.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Retrieve the current number of holes
            if (getArguments() != null)
                currentNumHoles = getArguments().getInt("current_num_holes_key");
            else
                currentNumHoles = 18;

            // Check for previously saved input
            if (savedInstanceState != null) {
                currentNumHoles = savedInstanceState.getInt("current_num_holes_state");
                numHoles = savedInstanceState.getInt("num_holes_state");
            } else if (currentNumHoles == 0) {
                // Check if the number of holes needs to be reset
                numHoles = 18;
            } else {
                numHoles = currentNumHoles;
            }

            // Create the dialog builder
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Inflate the layout
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View numberPickerView = inflater.inflate(R.layout.fragment_number_picker_dialog, null);
            builder.setView(numberPickerView);

            // Initialize the views of the dialog
            Button decreaseHolesButton = (Button) numberPickerView.findViewById(R.id.btn_decrease);
            Button increaseHolesButton = (Button) numberPickerView.findViewById(R.id.btn_increase);
            numHolesEditText = (EditText) numberPickerView.findViewById(R.id.edittext_number_picker);

            // Concatenated to a String so setText does not read the int as a resource id.
            numHolesEditText.setText("" + numHoles);

            // Add button listeners
            decreaseHolesButton.setOnClickListener(new DecreaseHolesClickListener(this));
            increaseHolesButton.setOnClickListener(new IncreaseHolesClickListener(this));

            builder.setTitle(R.string.dialog_title_set_number_of_holes);

            builder.setPositiveButton(R.string.btn_set, new SetHolesClickListener(this));
            // Cancel is only offered once the game has holes.
            if (currentNumHoles != 0) {
                builder.setNegativeButton(R.string.btn_cancel, new CancelHolesClickListener(this));
            }

            return builder.create();
        }

        final void refreshText() {
            numHolesEditText.setText("" + numHoles);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // Backing out of the dialog while the game has no holes still sets 18, so the game is not
            // left without holes.
            if (currentNumHoles == 0) {
                ((GameActivity) getActivity()).setNumberOfHoles(18);
            }
        }
    }

    /**
     * Dialog displayed to change number of holes for the game.
     * For Android API 11 and higher.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static class SetHolesDialogFragmentAPI11 extends DialogFragment {
        NumberPicker numberPicker;
        private int numHoles;

        public static SetHolesDialogFragmentAPI11 newInstance(int numHoles) {
            SetHolesDialogFragmentAPI11 f = new SetHolesDialogFragmentAPI11();
            Bundle args = new Bundle();
            args.putInt("num_holes_key", numHoles);
            f.setArguments(args);
            return f;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            // Save the current NumberPicker value
            outState.putInt("current_num_holes_state", numberPicker.getValue());
            super.onSaveInstanceState(outState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Retrieve the number of holes
            if (getArguments() != null)
                numHoles = getArguments().getInt("num_holes_key");
            else
                numHoles = 18;

            // numHoles stays the game's count, which decides Cancel and onCancel. The picker
            // opens on it, or after recreation on the value picked before.
            int pickedHoles = numHoles;

            // Check for previously saved input
            if (savedInstanceState != null) {
                // After recreation, the picked value replaces the count that was passed in.
                pickedHoles = savedInstanceState.getInt("current_num_holes_state");
            }

            // Create the dialog builder
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Inflate the layout
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View numberPickerView = inflater.inflate(R.layout.fragment_number_picker_dialog, null);
            builder.setView(numberPickerView);

            // Initialize the number picker of the dialog
            numberPicker = (NumberPicker) numberPickerView.findViewById(R.id.number_picker);
            // 1 to 50 matches the range setNumberOfHoles accepts. Without wrapping, the picker stops
            // at both ends. A count of 0 opens the picker on 18.
            numberPicker.setMinValue(1);
            numberPicker.setMaxValue(50);
            numberPicker.setWrapSelectorWheel(false);

            // Check if the number picker needs to be reset
            if (pickedHoles == 0)
                numberPicker.setValue(18);
            else
                numberPicker.setValue(pickedHoles);


            builder.setTitle(R.string.dialog_title_set_number_of_holes);
            builder.setPositiveButton(R.string.btn_set, new SetHolesApi11ClickListener(this));
            // A game without holes gets no Cancel button.
            if (numHoles > 0) {
                builder.setNegativeButton(R.string.btn_cancel, new CancelHolesApi11ClickListener(this));
            }

            return builder.create();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // Backing out while the game has no holes still sets 18 holes.
            if (numHoles == 0) {
                ((GameActivity) getActivity()).setNumberOfHoles(18);
            }
        }
    }
}
