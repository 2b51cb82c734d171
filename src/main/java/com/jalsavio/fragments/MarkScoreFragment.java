/*
 * Lets the user record, change or clear a single stroke count for one player on one hole, and
 * shows that score against par beside the player's running totals and past results on the hole. A
 * host creates it through newInstance; onCreate takes the arguments and then lets saved state
 * override them, and onActivityCreated binds the views and starts the cursor loaders. Four loaders
 * keyed 100 to 103 feed the hole score, player totals, hole statistics and hole count into shared
 * fields, and onLoadFinished redraws from those fields. Tapping a score button inserts, updates or
 * deletes a row through the content resolver. After the first successful insert the buttons are
 * locked and the host is told, until the host calls changeHole, selectGamePlayer or
 * selectPlayerAndHole, which unlock them and restart the loaders.
 */
package com.jalsavio.fragments;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsavio.R;
import com.jalsavio.constants.ScoreResources;
import com.jalsavio.provider.GameHoleStatistics;
import com.jalsavio.provider.GameHoleSummaries;
import com.jalsavio.provider.GameHoles;
import com.jalsavio.provider.GamePlayerPositions;
import com.jalsavio.provider.Scores;
import com.jalsavio.utils.Analytics;
import com.jalsavio.utils.ImageUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Each loader callback is routed by its numeric id, so the ids used in initLoader and
 * restartLoader must match the cases in onCreateLoader and onLoadFinished.
 */
public class MarkScoreFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Keys for the arguments Bundle written by newInstance and read once in onCreate.
     */
    private static final String GAME_UUID_KEY = "game_uuid_key";
    private static final String COURSE_UUID_KEY = "course_uuid_key";
    private static final String GAME_PLAYER_UUID_KEY = "game_player_uuid_key";
    private static final String PLAYER_UUID_KEY = "player_uuid_key";
    private static final String GAME_HOLE_UUID_KEY = "game_hole_uuid_key";
    private static final String CURRENT_HOLE_NUM_KEY = "current_hole_num_key";
    private static final String CURRENT_HOLE_PAR_KEY = "current_hole_par_key";
    private static final String PERMISSION_TO_LOAD_PROFILE_IMAGE_KEY = "permission_to_load_profile_image_key";
    /**
     * Keys for the saved-state Bundle; onCreate reads them after the arguments, so on re-creation
     * these values win.
     */
    private static final String CURRENT_HOLE_NUM_STATE = "current_hole_num_state";
    private static final String CURRENT_HOLE_SCORE_STATE = "current_hole_score_state";
    private static final String CURRENT_HOLE_PAR_STATE = "current_hole_par_state";
    private static final String CURRENT_BUTTON_PAGE_STATE = "current_button_page_state";
    private static final String GAME_UUID_STATE = "game_uuid_state";
    private static final String COURSE_UUID_STATE = "course_uuid_state";
    private static final String GAME_PLAYER_UUID_STATE = "game_player_uuid_state";
    private static final String PLAYER_UUID_STATE = "player_uuid_state";
    private static final String CURRENT_GAME_HOLE_UUID_STATE = "current_game_hole_uuid_state";
    private static final String CURRENT_HOLE_SCORE_UUID_STATE = "current_hole_score_uuid_state";
    private static final String NUMBER_OF_GAME_HOLES_STATE = "number_of_game_holes_state";
    private static final String IS_PLAYER_CHANGING_STATE = "is_player_changing_state";
    private static final String PROFILE_IMAGE_FILENAME_STATE = "profile_image_filename_state";
    private static final String IMAGE_SIZE_SET_STATE = "image_size_set_state";
    private static final String GAME_PLAYER_LOADED_STATE = "game_player_loaded_state";
    private static final String LOAD_PROFILE_IMAGE_PERMISSION_STATE = "load_profile_image_permission_state";

    // Game/hole
    private String gameUuid;
    private String courseUuid;
    private String gamePlayerUuid;
    private String playerUuid;
    private String gameHoleUuid;
    /**
     * Hole number within the game, 1-based; getPreviousHole and getNextHole wrap it against
     * numberOfHoles.
     */
    private int currentHoleNum;
    private Integer par;
    /**
     * Null means no stroke is recorded for this player on this hole; par stays nullable to match,
     * and refreshUi falls back to 3 when it is null.
     */
    private Integer score;
    /**
     * Page of score buttons, 0 to 2; page p shows the values p*10+1 to p*10+10.
     */
    private int currentButtonPage;
    /**
     * Non-null once a score row exists for this player and hole, which makes onHoleMarked update
     * that row instead of inserting a new one.
     */
    private String scoreUuid;
    /**
     * Highest hole number in the game, taken from loader 103; it stays 0 until that load
     * completes, and the hole labels remain blank until then.
     */
    private int numberOfHoles;
    /**
     * Set after a successful insert so that the host is notified only once; every public select or
     * change method clears it.
     */
    private boolean isPlayerChanging;
    private boolean loadProfileImagePermission;

    /**
     * The host activity, cast in onAttach and notified in createScore.
     */
    private OnScoreMarkedListener scoreListener;

    // Holes
    private List<LinearLayout> scoreButtons;
    private List<List<TextView>> scoreButtonTexts; // Inner list: <score number, score label> pair
    private TextView positionView;
    private TextView scoreView;

    /**
     * The score button currently drawn as selected, or null; onScoreButtonClicked compares a tap
     * against it to choose between marking and deleting.
     */
    private LinearLayout selectedScoreButton;

    private TextView currentHoleNumView;
    private TextView currentHoleParView;

    private TextView previousHoleButton;
    private TextView nextHoleButton;
    private LinearLayout nextPageButton;
    private LinearLayout prevPageButton;

    // Players
    private TextView playerNameView;
    private TextView totalScoreView;
    private TextView totalToParView;
    private TextView averageToParView;
    private TextView bestToParView;
    private TextView lastToParView;
    private ImageView profileImageView;
    /**
     * These two fields, unlike the others, are package-private, so other classes in the package
     * can read and write them.
     */
    String profileImageFilename;
    boolean imageSizeSet;
    private boolean gamePlayerLoaded;

    /**
     * currentHoleNum and currentHolePar are unboxed by putInt, so passing null for either throws a
     * NullPointerException.
     */
    public static MarkScoreFragment newInstance(String gameUuid, String courseUuid,
            String gamePlayerUuid, String playerUuid, String gameHoleUuid, Integer currentHoleNum,
            Integer currentHolePar, boolean loadProfileImagePermission) {
        MarkScoreFragment fragment = new MarkScoreFragment();

        Bundle args = new Bundle();
        args.putString(GAME_UUID_KEY, gameUuid);
        args.putString(COURSE_UUID_KEY, courseUuid);
        args.putString(GAME_PLAYER_UUID_KEY, gamePlayerUuid);
        args.putString(PLAYER_UUID_KEY, playerUuid);
        args.putString(GAME_HOLE_UUID_KEY, gameHoleUuid);
        args.putInt(CURRENT_HOLE_NUM_KEY, currentHoleNum);
        args.putInt(CURRENT_HOLE_PAR_KEY, currentHolePar);
        args.putBoolean(PERMISSION_TO_LOAD_PROFILE_IMAGE_KEY, loadProfileImagePermission);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Nullable values are written only when non-null, so onCreate gets defaults for absent keys:
     * null for strings, and 0 or the given fallback for ints.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(CURRENT_HOLE_NUM_STATE, currentHoleNum);
        if(score != null) outState.putInt(CURRENT_HOLE_SCORE_STATE, score);
        if(par != null) outState.putInt(CURRENT_HOLE_PAR_STATE, par);
        outState.putInt(CURRENT_BUTTON_PAGE_STATE, currentButtonPage);
        if(gameUuid != null) outState.putString(GAME_UUID_STATE, gameUuid);
        if(courseUuid != null) outState.putString(COURSE_UUID_STATE, courseUuid);
        if(gamePlayerUuid != null) outState.putString(GAME_PLAYER_UUID_STATE, gamePlayerUuid);
        if(playerUuid != null) outState.putString(PLAYER_UUID_STATE, playerUuid);
        if(gameHoleUuid != null) outState.putString(CURRENT_GAME_HOLE_UUID_STATE, gameHoleUuid);
        if(scoreUuid != null) outState.putString(CURRENT_HOLE_SCORE_UUID_STATE, scoreUuid);
        outState.putInt(NUMBER_OF_GAME_HOLES_STATE, numberOfHoles);
        outState.putBoolean(IS_PLAYER_CHANGING_STATE, isPlayerChanging);
        if(profileImageFilename != null) outState.putString(PROFILE_IMAGE_FILENAME_STATE, profileImageFilename);
        outState.putBoolean(IMAGE_SIZE_SET_STATE, imageSizeSet);
        outState.putBoolean(GAME_PLAYER_LOADED_STATE, gamePlayerLoaded);
        outState.putBoolean(LOAD_PROFILE_IMAGE_PERMISSION_STATE, loadProfileImagePermission);
        
        super.onSaveInstanceState(outState);
    }

    /**
     * The arguments give the starting values, or fixed defaults when there are none; saved state,
     * when present, then replaces nearly every field.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            gameUuid = getArguments().getString(GAME_UUID_KEY);
            courseUuid = getArguments().getString(COURSE_UUID_KEY);
            gamePlayerUuid = getArguments().getString(GAME_PLAYER_UUID_KEY);
            playerUuid = getArguments().getString(PLAYER_UUID_KEY);
            gameHoleUuid = getArguments().getString(GAME_HOLE_UUID_KEY);
            currentHoleNum = getArguments().getInt(CURRENT_HOLE_NUM_KEY);
            par = getArguments().getInt(CURRENT_HOLE_PAR_KEY);
            loadProfileImagePermission = getArguments().getBoolean(PERMISSION_TO_LOAD_PROFILE_IMAGE_KEY);
        } else {
            gameUuid = null;
            courseUuid = null;
            gamePlayerUuid = "";
            playerUuid = "";
            gameHoleUuid = null;
            currentHoleNum = 1;
            par = 3;
            loadProfileImagePermission = false;
        }

        // Every saved field is read back, so a null string in saved state replaces whatever the
        // arguments set.
        if(savedInstanceState != null) {
            currentHoleNum = savedInstanceState.getInt(CURRENT_HOLE_NUM_STATE, 1);
            score = savedInstanceState.getInt(CURRENT_HOLE_SCORE_STATE);
            // getInt returns 0 for a missing key, and a null score is never saved, so 0 here means
            // the score was empty when the state was saved.
            if(score == 0) score = null; // In case of empty score
            par = savedInstanceState.getInt(CURRENT_HOLE_PAR_STATE, 3);
            currentButtonPage = savedInstanceState.getInt(CURRENT_BUTTON_PAGE_STATE, 0);
            gameUuid = savedInstanceState.getString(GAME_UUID_STATE);
            courseUuid = savedInstanceState.getString(COURSE_UUID_STATE);
            gamePlayerUuid = savedInstanceState.getString(GAME_PLAYER_UUID_STATE);
            playerUuid = savedInstanceState.getString(PLAYER_UUID_STATE);
            gameHoleUuid = savedInstanceState.getString(CURRENT_GAME_HOLE_UUID_STATE);
            scoreUuid = savedInstanceState.getString(CURRENT_HOLE_SCORE_UUID_STATE);
            numberOfHoles = savedInstanceState.getInt(NUMBER_OF_GAME_HOLES_STATE, 0);
            isPlayerChanging = savedInstanceState.getBoolean(IS_PLAYER_CHANGING_STATE, false);
            profileImageFilename = savedInstanceState.getString(PROFILE_IMAGE_FILENAME_STATE);
            imageSizeSet = savedInstanceState.getBoolean(IMAGE_SIZE_SET_STATE, false);
            gamePlayerLoaded = savedInstanceState.getBoolean(GAME_PLAYER_LOADED_STATE, false);
            loadProfileImagePermission = savedInstanceState.getBoolean(LOAD_PROFILE_IMAGE_PERMISSION_STATE, false);
        } else {
            score = null;
            currentButtonPage = 0;
            scoreUuid = null;
            numberOfHoles = 0;
            isPlayerChanging = false;
            profileImageFilename = null;
            imageSizeSet = false;
            gamePlayerLoaded = false;
        }

    }

    /**
     * Inflates the layout and attaches a layout listener to the profile image; the views
     * themselves are looked up later, in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mark_score, container, false);

        // Add image size listener
        ImageView profileImage = (ImageView) view.findViewById(R.id.img_profile_picture);
        // The listener gets both the fragment and the image view, so it can call back into this
        // instance once layout has run.
        profileImage.getViewTreeObserver()
                .addOnGlobalLayoutListener(new MarkScoreLayoutListener(this, profileImage));
        return view;
    }

    /**
     * Binds every view, connects the score and paging buttons, and starts loading; it must finish
     * before any method that touches views or scoreButtons is called.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This starts with no highlight; updateSelectedHighlight later picks the button from the
        // score.
        selectedScoreButton = null;
        // btn_10 and btn_12 are the paging controls, so they are left out of the score button list
        // below.
        prevPageButton = (LinearLayout) getView().findViewById(R.id.btn_10);
        nextPageButton = (LinearLayout) getView().findViewById(R.id.btn_12);
        playerNameView = (TextView) getView().findViewById(R.id.text_player_name);
        totalScoreView = (TextView) getView().findViewById(R.id.text_total_score);
        totalToParView = (TextView) getView().findViewById(R.id.text_total_to_par);
        averageToParView = (TextView) getView().findViewById(R.id.text_average_to_par);
        bestToParView = (TextView) getView().findViewById(R.id.text_best_to_par);
        lastToParView = (TextView) getView().findViewById(R.id.text_last_to_par);
        positionView = (TextView) getView().findViewById(R.id.text_position);
        scoreView = (TextView) getView().findViewById(R.id.text_score);
        profileImageView = (ImageView) getView().findViewById(R.id.img_profile_picture);
        previousHoleButton = (TextView) getView().findViewById(R.id.btn_previous_hole);
        nextHoleButton = (TextView) getView().findViewById(R.id.btn_next_hole);
        currentHoleNumView = (TextView) getView().findViewById(R.id.text_current_hole_num);
        currentHoleParView = (TextView) getView().findViewById(R.id.text_current_hole_par);

        // Create list of relevant buttons for ease of use
        List<Integer> scoreButtonIds = new ArrayList<>();
        scoreButtonIds.add(R.id.btn_1);
        scoreButtonIds.add(R.id.btn_2);
        scoreButtonIds.add(R.id.btn_3);
        scoreButtonIds.add(R.id.btn_4);
        scoreButtonIds.add(R.id.btn_5);
        scoreButtonIds.add(R.id.btn_6);
        scoreButtonIds.add(R.id.btn_7);
        scoreButtonIds.add(R.id.btn_8);
        scoreButtonIds.add(R.id.btn_9);
        // btn_11 is the tenth score button, at list index 9, so on page 0 it stands for 10.
        scoreButtonIds.add(R.id.btn_11);

        scoreButtons = new ArrayList<>();
        scoreButtonTexts = new ArrayList<>();
        // The list order decides each button's value in onHoleMarked, updateScoreButtons and
        // updateSelectedHighlight, so this loop and the id list must keep the same order.
        for(int i = 0; i < scoreButtonIds.size(); i++) {
            LinearLayout layout = (LinearLayout) getView().findViewById(scoreButtonIds.get(i));
            scoreButtons.add(layout);
            layout.setOnClickListener(new MarkScoreClickListener(this));
            List<TextView> list = new ArrayList<>();
            // Each button layout must have its number TextView at child 0 and its label TextView
            // at child 1; any other child type fails the cast.
            list.add((TextView) layout.getChildAt(0));
            list.add((TextView) layout.getChildAt(1));
            scoreButtonTexts.add(list);
        }

        prevPageButton.setOnClickListener(new PreviousPageClickListener(this));
        nextPageButton.setOnClickListener(new NextPageClickListener(this));

        // Create cursor loaders (101: game player, 103: number of game holes)
        getActivity().getSupportLoaderManager().initLoader(101, null,this);
        getActivity().getSupportLoaderManager().initLoader(103, null,this);
        // Starts the score and statistics loads with the restored or argument values; if
        // gameHoleUuid is null, changeHole only unlocks the buttons.
        changeHole(gameHoleUuid, currentHoleNum, par);
    }

    /**
     * Locks input while the host switches to the next player after a score is marked, and unlocks
     * it when the host calls back with a new player or hole.
     */
    public void setButtonsClickable(boolean clickable) {
        // Enable or disable all score and navigation buttons
        for(LinearLayout layout : scoreButtons) {
            layout.setClickable(clickable);
        }
        prevPageButton.setClickable(clickable);
        nextPageButton.setClickable(clickable);
        previousHoleButton.setClickable(clickable);
        nextHoleButton.setClickable(clickable);
    }

    /**
     * Runs only after both gates are set, image size and player data, whichever comes last. With
     * the permission off, a null path goes to ImageUtils.loadImage instead of a storage path.
     */
    void loadProfileImage(String profileImageFileName) {
        if(imageSizeSet && gamePlayerLoaded) {
            // ImageView size has been calculated, load image for new player, if new player has image
            // Only access storage if user has allowed it
            String mediaStoragePath = (loadProfileImagePermission ? ImageUtils.getImagePath(getActivity(),
                    profileImageFileName, false) : null);
            ImageUtils.loadImage(getActivity(), profileImageView, mediaStoragePath);
        }

    }

    /**
     * The unlock happens even when an argument is null; the hole and the reloads change only when
     * all three arguments are given.
     */
    public void changeHole(String gameHoleUuid, Integer newHoleNum, Integer par) {
        this.isPlayerChanging = false;
        setButtonsClickable(true);
        if(gameHoleUuid != null && newHoleNum != null && par != null) {
            Log.d("MarkScoreFragment", "Change to hole " + newHoleNum);

            this.gameHoleUuid = gameHoleUuid;
            this.currentHoleNum = newHoleNum;
            this.par = par;
            // Loaders 100 and 102 read gameHoleUuid and currentHoleNum when onCreateLoader builds
            // them, so they must be restarted after those fields change.
            getActivity().getSupportLoaderManager().restartLoader(100, null, this);
            getActivity().getSupportLoaderManager().restartLoader(102, null, this);
        }
    }

    /**
     * Called after each hole-score load; it moves the button page to the stored score, then
     * redraws the labels, buttons and highlight in that order, since the highlight depends on the
     * page.
     */
    private void refreshUi() {
        if(score == null) {
            currentButtonPage = 0;
        }
        if(par == null) {
            par = 3;
        }

        // Go to correct page
        if(score != null) {
            // Integer division picks the page: score 14 gives 13 / 10 = 1, page 1, showing 11 to
            // 20; score 10 gives 9 / 10 = 0.
            currentButtonPage = (score - 1) / 10;
        } else {
            currentButtonPage = 0;
        }

        updateHoleLabels();
        updateScoreButtons();
        updateSelectedHighlight();
    }

    /**
     * Wraps backward: on hole 1 of 18 this returns 18.
     */
    private int getPreviousHole() {
        return (currentHoleNum > 1) ? currentHoleNum - 1 : numberOfHoles;
    }

    /**
     * Wraps forward: on hole 18 of 18 this returns 1.
     */
    private int getNextHole() {
        return (currentHoleNum < numberOfHoles) ? currentHoleNum + 1 : 1;
    }

    private void updateHoleLabels() {
        // numberOfHoles is 0 until loader 103 finishes, and in that state every hole label is
        // blanked.
        if(numberOfHoles > 0) {
            int previousHole = getPreviousHole();
            int nextHole = getNextHole();

            // Update hole labels (holes to the left/right)
            if(previousHole < 1) {
                previousHoleButton.setText("");
            } else {
                previousHoleButton.setText(previousHole + "");
            }
            if(nextHole > numberOfHoles){
                nextHoleButton.setText("");
            } else {
                nextHoleButton.setText(nextHole + "");
            }

            // Update labels for current hole
            currentHoleNumView.setText(currentHoleNum + "");
            if(par != null) {
                currentHoleParView.setText(getString(R.string.score_par) + " " + par);
            } else {
                currentHoleParView.setText(R.string.holes_no_par);
            }
        } else {
            previousHoleButton.setText("");
            nextHoleButton.setText("");
            currentHoleNumView.setText("");
            currentHoleParView.setText("");
        }
    }

    /**
     * Writes each button's value and par label for the current page, then enables paging only
     * where a further page exists.
     */
    private void updateScoreButtons() {
        for(int i = 0; i < scoreButtons.size(); i++) {
            // Index 9 on page 2 gives 9 + 1 + 20 = 30, the highest value any button can show.
            int buttonScore = i + 1 + (currentButtonPage * 10);
            List<TextView> list = scoreButtonTexts.get(i);
            list.get(0).setText(buttonScore + "");

            TextView labelView = list.get(1);
            if(par != null) {
                int scoreRelativeToPar = buttonScore - par;
                // A score of 1 is labeled ace whatever the par, before the table lookup.
                if(buttonScore == 1) {
                    labelView.setText(R.string.score_ace);
                } else if(ScoreResources.scoreLabels.get(scoreRelativeToPar, -10) != -10){
                    labelView.setText(ScoreResources.scoreLabels.get(scoreRelativeToPar));
                } else {
                    labelView.setText("");
                }
            } else {
                labelView.setText("");
            }
        }

        // Set next/prev page buttons
        if(currentButtonPage == 0) {
            // Only the enabled state changes here; clickability is controlled separately by
            // setButtonsClickable.
            prevPageButton.setEnabled(false);
            nextPageButton.setEnabled(true);
        } else if(currentButtonPage == 2) {
            prevPageButton.setEnabled(true);
            nextPageButton.setEnabled(false);
        } else {
            prevPageButton.setEnabled(true);
            nextPageButton.setEnabled(true);
        }
    }

    /**
     * Leaves the stored score alone; only the shown values and the highlight change, so the
     * highlight disappears when the score is on another page.
     */
    final void previousPage() {
        if(currentButtonPage > 0) {
            this.currentButtonPage--;
            updateScoreButtons();
            updateSelectedHighlight();
        }
    }

    /**
     * The bound of 2 matches the three pages that updateScoreButtons handles.
     */
    final void nextPage() {
        if(currentButtonPage < 2) {
            this.currentButtonPage++;
            updateScoreButtons();
            updateSelectedHighlight();
        }
    }

    /**
     * The new row gets a fresh random uuid, and the fields change only when the insert reports a
     * row id.
     */
    private void createScore(int score) {
        String scoreUuid = UUID.randomUUID().toString();

        Context context = getActivity();
        ContentValues values = new ContentValues();
        values.put("uuid", scoreUuid);
        values.put("game_uuid", gameUuid);
        values.put("game_player_uuid", gamePlayerUuid);
        values.put("game_hole_uuid", gameHoleUuid);
        values.put("score", score);
        try {
            Uri scoreUri = context.getContentResolver().insert(Scores.contentUri, values);
            // parseId reads the numeric last path segment of the returned Uri; -1 means the Uri
            // carries no id.
            long id = ContentUris.parseId(scoreUri);

            if(id != -1) {
                this.score = score;
                this.scoreUuid = scoreUuid;
                Log.d("MarkScoreFragment", "Score created with id: " + id);

                updateScoreView(par, this.score);
                // Only the first insert since the last unlock notifies the host; the buttons stay
                // locked until the host calls one of the select or change methods.
                if(!isPlayerChanging) {
                    isPlayerChanging = true;
                    // Block further clicking events until player has changed
                    setButtonsClickable(false);
                    scoreListener.onScoreMarked(gamePlayerUuid);
                }
            } else {
                // The score field is left as it was, so the highlight falls back to the earlier
                // value.
                this.scoreUuid = null;
                Log.e("MarkScoreFragment", "Unable to create score!");
            }
        } catch(SQLException e) {
            // A database failure is reported to Analytics and logged; the score fields keep their
            // earlier values.
            Analytics.sendException(Thread.currentThread().getName(), e, false);
            Log.e("MarkScoreFragment", "An error occurred while adding score!");
        }
    }

    /**
     * Changes the stroke value of the existing row with this scoreUuid; the host is not notified,
     * unlike after an insert.
     */
    private void updateScore(int newScore) {
        Context context = getActivity();
        // With no uuid the selection argument becomes an empty string, because a selection
        // argument cannot be null.
        String scoreUuidSelectionArg = (scoreUuid != null ? scoreUuid : "");
        ContentValues values = new ContentValues();
        values.put("score", newScore);
        String[] whereArgs = {scoreUuidSelectionArg};
        String selection = "uuid = ?";
        int noOfRows = context.getContentResolver().update(
                Scores.contentUri,
                values,
                selection,
                whereArgs
        );

        // The field and the display change only when exactly one row was updated.
        if(noOfRows == 1) {
            this.score = newScore;
            updateScoreView(par, this.score);
            Log.d("MarkScoreFragment", "Score updated to: " + newScore);
        } else {
            Log.d("MarkScoreFragment", "Unable to update score");
        }
    }

    /**
     * Returns true only when exactly one row matching scoreUuid was deleted; the caller clears the
     * fields.
     */
    private boolean deleteScore() {
        Context context = getActivity();
        String scoreUuidSelectionArg = (scoreUuid != null ? scoreUuid : "");
        String[] whereArgs = {scoreUuidSelectionArg};
        String selection = "uuid = ?";
        int noOfRows = context.getContentResolver().delete(
                Scores.contentUri,
                selection,
                whereArgs
        );
        boolean isDeleted = false;
        // Zero rows, or more than one, counts as a failure.
        if(noOfRows == 1) {
            isDeleted = true;
            Log.d("MarkScoreFragment", "Score deleted ");
        } else {
            Log.d("MarkScoreFragment", "Unable to delete score");
        }
        return isDeleted;
    }

    /**
     * Turns a tapped button into a stroke value and writes it, inserting when no row is known for
     * this hole and updating otherwise.
     */
    private void onHoleMarked(LinearLayout scoreButton) {
        int index = scoreButtons.indexOf(scoreButton);
        // The list index maps to a stroke value through the current page: index 3 on page 1 gives
        // 3 + 1 + 10 = 14. The field is set by createScore or updateScore once the write succeeds.
        int score = index + 1 + (currentButtonPage * 10);

        Analytics.sendEvent("Games", "Mark", "Score", score);

        Log.d("MarkScoreFragment", "Mark score");
        // scoreUuid comes from loader 100 or a successful insert, and it decides between the two
        // writes.
        if(scoreUuid == null) {
            createScore(score);
        } else {
            updateScore(score);
        }
        // A failed write leaves the highlight on the stored score.
        updateSelectedHighlight();
    }

    /**
     * Deletes only when the tapped button shows the stored score: on page 0, index 4 stands for 5,
     * and the row goes only if score is 5.
     */
    private void deleteScoreForHole(LinearLayout scoreButton) {
        Analytics.sendEvent("Games", "Delete", "Score", 0L);
        Log.d("MarkScoreFragment", "Delete score");
        int index = scoreButtons.indexOf(scoreButton);
        int buttonScore = index + 1 + (currentButtonPage * 10);
        // A tap on a button for another value, or with no stored row, changes nothing in the data.
        if (scoreUuid != null && score == buttonScore) {
            boolean deleted = deleteScore();
            if (deleted) {
                scoreUuid = null;
                score = null;
                updateScoreView(par, score);
            }
        }
    }

    /**
     * Toggles: a tap on a new button selects and marks it, and a tap on the button that is already
     * selected clears it and deletes the score.
     */
    void onScoreButtonClicked(LinearLayout scoreButton) {
        // Only one button may be shown as selected, so the previous one is cleared first.
        if(selectedScoreButton != null && selectedScoreButton != scoreButton) {
            selectedScoreButton.setSelected(false);
        }
        if(selectedScoreButton != scoreButton) {
            scoreButton.setSelected(true);
            selectedScoreButton = scoreButton;
            onHoleMarked(scoreButton);
        } else {
            // This second tap on the highlighted button is the only path to deleting a score.
            scoreButton.setSelected(false);
            selectedScoreButton = null;
            deleteScoreForHole(scoreButton);
        }
    }

    /**
     * Rebuilds the selection from the score field, so the highlight always follows the stored
     * value and not the last tap.
     */
    private void updateSelectedHighlight() {
        // Reset button selection
        if (selectedScoreButton != null) {
            selectedScoreButton.setSelected(false);
            selectedScoreButton = null;
        }

        if (score != null) {
            // Score 11 gives page 1 and index 10 - 10 = 0, the first button on that page.
            int buttonPage = (score - 1) / 10;
            // Highlight only if on correct page
            if(currentButtonPage == buttonPage) {
                // Button index within the page, i.e 11 = 1
                selectedScoreButton = scoreButtons.get((score - 1) - buttonPage * 10);
                selectedScoreButton.setSelected(true);
            }
        }
    }

    /**
     * Writes the score with its label and its difference from par, or clears the view when either
     * value is null.
     */
    private void updateScoreView(Integer par, Integer score) {
        if(score != null && par != null) {
            // Score 5 on par 4 gives +1, score 4 gives E and score 3 gives -1, and the text
            // becomes, for example, "3 <label> (-1)".
            int scoreRelativeToPar = score - par;
            String scoreRelativeToParString = String.valueOf(scoreRelativeToPar);
            if (scoreRelativeToPar > 0) {
                scoreRelativeToParString = "+" + scoreRelativeToPar;
            } else if (scoreRelativeToPar == 0) {
                scoreRelativeToParString = "E";
            }

            // As on the buttons, 1 is always labeled ace; other differences use the table only
            // when it holds an entry.
            if(score == 1) {
                scoreView.setText(score + " " + getString(R.string.score_ace) + " (" + scoreRelativeToParString + ")");
            } else if(ScoreResources.scoreLabels.get(scoreRelativeToPar, -10) != -10){
                scoreView.setText(score + " " + getString(ScoreResources.scoreLabels.get(scoreRelativeToPar)) + " (" + scoreRelativeToParString + ")");
            } else {
                scoreView.setText(score + " (" + scoreRelativeToParString + ")");
            }
        } else {
            scoreView.setText("");
        }
    }

    /**
     * Fills the player name, totals, difference from par and position from one loaded row; missing
     * numbers arrive here as 0.
     */
    private void updatePlayerStats(String name, int playerTotalScore, int playerTotalPar, int playerTotalToPar, Integer position) {
        if(name != null) {
            // A player who has a row with an empty name is shown with the unnamed string, and a
            // missing row shows "-".
            if(TextUtils.isEmpty(name)) {
                name = getString(R.string.players_unnamed_you);
            }
            playerNameView.setText(name);
        } else {
            playerNameView.setText("-");
        }
        
        // Shown as score over par, such as 40/36.
        totalScoreView.setText(playerTotalScore + "/" + playerTotalPar);

        String scoreRelativeToParString = String.valueOf(playerTotalToPar);
        if (playerTotalToPar > 0) {
            scoreRelativeToParString = "+" + playerTotalToPar;
        } else if (playerTotalToPar == 0) {
            scoreRelativeToParString = "E";
        }
        totalToParView.setText(scoreRelativeToParString);
        
        if(position != null) {
            positionView.setText("#" + position);
        } else {
            positionView.setText("");
        }
    }

    /**
     * Builds one query for each id from the current fields, so a later change to those fields
     * takes effect only after restartLoader. An unknown id returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Null fields become empty strings because selection arguments cannot be null.
        String gameUuidSelectionArg = (gameUuid != null ?  gameUuid : "");
        String gamePlayerUuidSelectionArg = (gamePlayerUuid != null ? gamePlayerUuid : "");
        CursorLoader cursorLoader = null;

        switch(id) {
            // Reads the score row for this game, player and hole from the hole-summary view.
            case 100: // Hole score
                String gameHoleUuidSelectionArg = (gameHoleUuid != null ? gameHoleUuid : "");
                cursorLoader = new CursorLoader(getActivity(),
                        GameHoleSummaries.contentUri,
                        new String[] {"score_uuid", "score"},
                        "game_uuid = ? AND game_player_uuid = ? AND game_hole_uuid = ?",
                        new String[] {gameUuidSelectionArg, gamePlayerUuidSelectionArg, gameHoleUuidSelectionArg},
                        null);
                break;
            case 101: // Game player
                cursorLoader = new CursorLoader(getActivity(), GamePlayerPositions.contentUri,
                        new String[] {"player_name", "profile_image_filename", "total_score", "total_par",
                                "total_to_par", "position"},
                        "game_player_uuid = ?",
                        new String[] {gamePlayerUuidSelectionArg}, null);
                break;
            case 102: // Hole statistics
                String courseUuidSelectionArg = (courseUuid != null ?  courseUuid : "");
                String playerUuidSelectionArg = (playerUuid != null ? playerUuid : "");
                cursorLoader = new CursorLoader(getActivity(),
                        GameHoleStatistics.contentUri,
                        new String[] {"average_to_par", "best_to_par", "last_to_par"},
                        "course_uuid = ? AND hole = ? AND player_uuid = ?",
                        new String[] {courseUuidSelectionArg, currentHoleNum + "", playerUuidSelectionArg},
                        null);
                break;
            // MAX(hole) gives the highest hole number in the game as a single row.
            case 103: // Number of game holes
                cursorLoader = new CursorLoader(getActivity(),
                        GameHoles.contentUri,
                        new String[] {"MAX(hole) AS max_hole"},
                        "game_uuid = ?",
                        new String[] {gameUuidSelectionArg},
                        "game_holes.hole ASC");
                break;
        }

        return cursorLoader;
    }

    /**
     * Copies each result into fields and views; nothing keeps the cursor once this returns.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case 100:
                if(cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    if (!cursor.isNull(cursor.getColumnIndex("score_uuid"))) {
                        scoreUuid = cursor.getString(cursor.getColumnIndex("score_uuid"));
                    } else {
                        scoreUuid = null;
                    }
                    if(!cursor.isNull(cursor.getColumnIndex("score"))) {
                        score = cursor.getInt(cursor.getColumnIndex("score"));
                    } else {
                        score = null;
                    }
                    updateScoreView(par, score);
                } else { // In case of empty score
                    // An empty result means no score has been recorded, so the fields and the view
                    // are cleared.
                    scoreUuid = null;
                    score = null;
                    scoreView.setText("");
                }


                // Runs for both branches so that the page and highlight follow the newly loaded
                // score.
                refreshUi();
                break;
            case 101:
                // Defaults used when the row or a column is missing: a null name shows "-", and
                // the totals show 0.
                String playerName = null;
                Integer position = null;
                int playerTotalScore = 0;
                int playerTotalPar = 0;
                int playerTotalToPar = 0;

                // Cleared first so that a player without an image does not keep the previous
                // player's filename.
                profileImageFilename = null;
                if(cursor.getCount() > 0){
                    cursor.moveToFirst();
                    if(!cursor.isNull(cursor.getColumnIndex("player_name"))) {
                        playerName = cursor.getString(cursor.getColumnIndex("player_name"));
                    }
                    
                    if(!cursor.isNull(cursor.getColumnIndex("profile_image_filename"))) {
                        profileImageFilename = cursor.getString(cursor.getColumnIndex("profile_image_filename"));
                    }

                    if(!cursor.isNull(cursor.getColumnIndex("total_score"))) {
                        playerTotalScore = cursor.getInt(cursor.getColumnIndex("total_score"));
                    }
                    if(!cursor.isNull(cursor.getColumnIndex("total_par"))) {
                        playerTotalPar = cursor.getInt(cursor.getColumnIndex("total_par"));
                    }
                    if(!cursor.isNull(cursor.getColumnIndex("total_to_par"))) {
                        playerTotalToPar = cursor.getInt(cursor.getColumnIndex("total_to_par"));
                    }

                    if(!cursor.isNull(cursor.getColumnIndex("position"))) {
                        position = cursor.getInt(cursor.getColumnIndex("position"));

                    }
                }

                updatePlayerStats(playerName, playerTotalScore, playerTotalPar, playerTotalToPar, position);
                // The flag is set before loadProfileImage, which needs it alongside imageSizeSet.
                gamePlayerLoaded = true;
                loadProfileImage(profileImageFilename);
                break;
            case 102:
                if(cursor.getCount() > 0){
                    cursor.moveToFirst();

                    // At most one decimal place, with no trailing zero: 1.333 shows as 1.3, and
                    // 2.0 shows as 2.
                    DecimalFormat df = new DecimalFormat("#0.#");

                    // Each statistic falls back to "-" on its own when its column is null.
                    if(!cursor.isNull(cursor.getColumnIndex("average_to_par"))) {
                        double avgScoreRelativeToPar = cursor.getDouble(cursor.getColumnIndex("average_to_par"));
                        String avgScoreRelativeToParString = df.format(avgScoreRelativeToPar);
                        if (avgScoreRelativeToPar > 0) {
                            avgScoreRelativeToParString = "+" + df.format(avgScoreRelativeToPar);
                        } else if (avgScoreRelativeToPar == 0) {
                            avgScoreRelativeToParString = "E";
                        }

                        averageToParView.setText(getString(R.string.stats_avg) + " " + avgScoreRelativeToParString);
                    } else {
                        averageToParView.setText(getString(R.string.stats_avg) + " -");
                    }

                    if(!cursor.isNull(cursor.getColumnIndex("best_to_par"))) {
                        int bestScoreRelativeToPar = cursor.getInt(cursor.getColumnIndex("best_to_par"));
                        String bestScoreRelativeToParString = String.valueOf(bestScoreRelativeToPar);
                        if (bestScoreRelativeToPar > 0) {
                            bestScoreRelativeToParString = "+" + bestScoreRelativeToPar;
                        } else if (bestScoreRelativeToPar == 0) {
                            bestScoreRelativeToParString = "E";
                        }

                        bestToParView.setText(getString(R.string.stats_best) + " " + bestScoreRelativeToParString);
                    } else {
                        bestToParView.setText(getString(R.string.stats_best) + " -");
                    }

                    if(!cursor.isNull(cursor.getColumnIndex("last_to_par"))) {
                        int lastScoreRelativeToPar = cursor.getInt(cursor.getColumnIndex("last_to_par"));
                        String lastScoreRelativeToParString = String.valueOf(lastScoreRelativeToPar);
                        if (lastScoreRelativeToPar > 0) {
                            lastScoreRelativeToParString = "+" + lastScoreRelativeToPar;
                        } else if (lastScoreRelativeToPar == 0) {
                            lastScoreRelativeToParString = "E";
                        }

                        lastToParView.setText(getString(R.string.stats_last) + " " + lastScoreRelativeToParString);
                    } else {
                        lastToParView.setText(getString(R.string.stats_last) + " -");
                    }
                } else {
                    averageToParView.setText(getString(R.string.stats_avg) + " -");
                    bestToParView.setText(getString(R.string.stats_best) + " -");
                    lastToParView.setText(getString(R.string.stats_last) + " -");
                }
                break;
            case 103:
                cursor.moveToFirst();
                // Column 0 is the max_hole alias; the value drives hole wrapping and the labels
                // drawn just after.
                numberOfHoles = cursor.getInt(0);
                updateHoleLabels();
                break;
        }
    }

    /**
     * No cursor or view reference is kept from loading, so there is nothing to release.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case 100:
                break;
        }
    }

    /**
     * Switches to another player on the same hole; all three player-dependent loaders are
     * restarted, and the image waits for new data because gamePlayerLoaded is cleared.
     */
    public void selectGamePlayer(String gamePlayerUuid, String playerUuid) {
        this.isPlayerChanging = false;
        setButtonsClickable(true);

        this.gamePlayerUuid = gamePlayerUuid;
        this.playerUuid = playerUuid;
        this.gamePlayerLoaded = false;
        getActivity().getSupportLoaderManager().restartLoader(101, null, this);
        getActivity().getSupportLoaderManager().restartLoader(100, null, this);
        getActivity().getSupportLoaderManager().restartLoader(102, null, this);
        Log.d("MarkScoreFragment", "Game player selected: " + gamePlayerUuid);
    }

    /**
     * Applies the player change and the hole change each only when all of its own arguments are
     * non-null; the score and statistics loads always restart.
     */
    public void selectPlayerAndHole(String gamePlayerUuid, String playerUuid, String gameHoleUuid,
            Integer newHoleNum, Integer par) {
        this.isPlayerChanging = false;
        setButtonsClickable(true);

        // Change player
        if(gamePlayerUuid != null && playerUuid != null) {
            // gamePlayerLoaded is cleared with the player change so that loadProfileImage waits
            // for the new player's row.
            this.gamePlayerUuid = gamePlayerUuid;
            this.playerUuid = playerUuid;
            this.gamePlayerLoaded = false;
            getActivity().getSupportLoaderManager().restartLoader(101, null, this);
            Log.d("MarkScoreFragment", "Game player selected: " + gamePlayerUuid);
        }

        // Change hole
        if(gameHoleUuid != null && newHoleNum != null && par != null) {
            this.gameHoleUuid = gameHoleUuid;
            this.currentHoleNum = newHoleNum;
            this.par = par;
            Log.d("MarkScoreFragment", "Change to hole " + newHoleNum);
        }

        // Refresh data for all views
        getActivity().getSupportLoaderManager().restartLoader(100, null, this);
        // Loader 102 depends on both the player and the hole, so it reloads whichever of the two
        // changed.
        getActivity().getSupportLoaderManager().restartLoader(102, null, this);
    }
    
    /**
     * Saves the flag, then reloads the player row; the onLoadFinished path for loader 101 then
     * calls loadProfileImage, which applies the new flag.
     */
    public void setProfileImagePermission(boolean loadProfileImagePermission) {
        this.loadProfileImagePermission = loadProfileImagePermission;
        // Refetch game player to load profile image
        getActivity().getSupportLoaderManager().restartLoader(101, null, this);

    }

    /**
     * Runs before the lifecycle methods above, so scoreListener is set before createScore can use
     * it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        try {
            // The host activity must implement OnScoreMarkedListener. Otherwise the failure
            // is reported to Analytics and rethrown, so the fragment cannot attach.
            scoreListener = (OnScoreMarkedListener) activity;
        } catch (ClassCastException e) {
            Analytics.sendException(Thread.currentThread().getName(), e, true);
            throw new ClassCastException(activity.toString() + " must implement OnScoreMarkedListener");
        }
    }
}
