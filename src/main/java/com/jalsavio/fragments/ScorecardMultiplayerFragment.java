package com.jalsavio.fragments;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsavio.R;
import com.jalsavio.constants.ScoreResources;
import com.jalsavio.provider.CumulativeScores;
import com.jalsavio.provider.CumulativeScoresPositions;
import com.jalsavio.provider.GameHoles;
import com.jalsavio.provider.GamePlayerPositions;
import com.jalsavio.provider.GamePlayerSummaries;
import com.jalsavio.provider.GameSummaries;
import com.jalsavio.utils.Analytics;
import com.jalsavio.utils.ImageUtils;
import com.jalsavio.utils.ScorecardImageManager;
import com.jalsavio.utils.images.ImageResizer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A fragment that holds multiplayer game scorecard content.
 */
public class ScorecardMultiplayerFragment extends Fragment
    implements LoaderManager.LoaderCallbacks<Cursor> {

  // When creating a new instance of this fragment,
  // use this method (not the constructor) to pass information through an argument.
  public static ScorecardMultiplayerFragment newInstance(String uuid, List<String> gamePlayerUuids, boolean sortByPosition, boolean loadProfileImagePermission) {
    ScorecardMultiplayerFragment fragment = new ScorecardMultiplayerFragment();
    Bundle args = new Bundle();

    args.putString(GUID_KEY, uuid);
    // The list must be a non-empty ArrayList of the game's players: any other List type makes this
    // cast throw ClassCastException, and the grid and its score stripes are sized by its length.
    args.putStringArrayList(PLAYERS_KEY, (ArrayList<String>)gamePlayerUuids);
    args.putBoolean(BY_POSITION_KEY, sortByPosition);
    args.putBoolean(LOAD_PROFILE_IMAGE_PERMISSION_KEY, loadProfileImagePermission);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Save current state so fragment can be restored after being destroyed/recreated
    if (gameUuid != null) {
      outState.putString(GUID_STATE, gameUuid);
    }
    if (gamePlayerUuids != null) {
      outState.putStringArrayList(PLAYERS_STATE, (ArrayList<String>) gamePlayerUuids);
    }
    outState.putBoolean(BY_POSITION_STATE, sortByPosition);
    outState.putBoolean(LOAD_PROFILE_IMAGE_PERMISSION_STATE, loadProfileImagePermission);

    super.onSaveInstanceState(outState);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Restore arguments so we have the specific game details
    if (getArguments() != null) {
      gameUuid = getArguments().getString(GUID_KEY);
      gamePlayerUuids = getArguments().getStringArrayList(PLAYERS_KEY);
      sortByPosition = getArguments().getBoolean(BY_POSITION_KEY);
      loadProfileImagePermission = getArguments().getBoolean(LOAD_PROFILE_IMAGE_PERMISSION_KEY);
    }
    else {
      gameUuid = null;
      // Without arguments, the player list is empty rather than null, because later code calls
      // size() on it.
      gamePlayerUuids = new ArrayList<>();
      sortByPosition = false;
      loadProfileImagePermission = false;
    }

    // Restore UI state when the original fragment is destroyed
    if (savedInstanceState != null) {
      // Saved state is read after the arguments, so after recreation its values replace the ones
      // from the arguments.
      gameUuid = savedInstanceState.getString(GUID_STATE);
      gamePlayerUuids = savedInstanceState.getStringArrayList(PLAYERS_STATE);
      sortByPosition = savedInstanceState.getBoolean(BY_POSITION_STATE);
      loadProfileImagePermission = savedInstanceState.getBoolean(LOAD_PROFILE_IMAGE_PERMISSION_STATE, false);
    }

    // No image task is running yet
    imageTask = null;

    // Initialize the holders for the game hole/scores/player data
    holeRows = new ArrayList<HoleRow>();
    playerHoleScores = new ArrayList<PlayerHoleScore>();
    playerTotals = new ArrayList<PlayerScoreRow>();
    gameTitle = "";
    gameDate = "";
  }

  // Defines the UI for the fragment
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Based on screen width, find the number of scroll pages there need to be and whether to show the scroll buttons
    Resources resources = getResources();
    // The int cast truncates, so 53.33dp at 3x (159.99px) is stored as 159.
    cellWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 53.33f, resources.getDisplayMetrics());
    int buttonsWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, resources.getDisplayMetrics());
    DisplayMetrics displayMetrics = new DisplayMetrics();
    // This uses the whole display width, not the container's width.
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    int screenWidth = displayMetrics.widthPixels;
    int availableScreenWidth = screenWidth - buttonsWidth;
    // Each player column that doesn't fit beside the buttons becomes one scroll page. For example,
    // at 3x density a cell is 159px and the buttons are 150px. On a 1080px screen, 930 / 159 = 5
    // columns fit, so 8 players give 3 pages. Integer division drops any partial column.
    scrollPageCount = gamePlayerUuids.size() - availableScreenWidth / cellWidth;
    scrollPageCount = (scrollPageCount > 0) ? scrollPageCount : 0;

    return inflater.inflate(R.layout.fragment_scorecard_multiplayer, container, false);
  }

  // Define the UI after the fragment wrapper is created.
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Find page elements
    progressWrapper = (LinearLayout) getView().findViewById(R.id.progress_wrapper);
    totalHolesText = (TextView) getView().findViewById(R.id.text_total_holes);
    totalParText = (TextView) getView().findViewById(R.id.text_total_par);
    holesList = (ListView) getView().findViewById(R.id.list_game_holes);
    holesBackgroundList = (ListView) getView().findViewById(R.id.list_game_holes_background);
    scoresGrid = (GridView) getView().findViewById(R.id.grid_scores);
    playersGrid = (GridView) getView().findViewById(R.id.grid_players);
    buttonsLayout = (LinearLayout) getView().findViewById(R.id.layout_buttons);
    leftButton = (ImageButton) getActivity().findViewById(R.id.btn_left);
    rightButton = (ImageButton) getActivity().findViewById(R.id.btn_right);

    // If the buttons are not visible, reset views to fill up the screen
    if (scrollPageCount == 0) {
      // Hide buttons
      buttonsLayout.setVisibility(View.GONE);

      // Set new grid heights
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holesList.getLayoutParams();
      // With no pages, the button bar is gone and the lists and score grid take the full height.
      params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
      holesList.setLayoutParams(params);
      params = (RelativeLayout.LayoutParams)holesBackgroundList.getLayoutParams();
      params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
      holesBackgroundList.setLayoutParams(params);
      params = (RelativeLayout.LayoutParams)scoresGrid.getLayoutParams();
      params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
      scoresGrid.setLayoutParams(params);
    }
    // Otherwise, set grids to be above buttons
    else {
      buttonsLayout.setVisibility(View.VISIBLE);

      // Set new grid heights
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holesList.getLayoutParams();
      // With pages, each view is pinned above the button bar. Height and rule are set the same way
      // on all three views, so they end at the same edge.
      params.height = 0;
      params.addRule(RelativeLayout.ABOVE, R.id.layout_buttons);
      holesList.setLayoutParams(params);
      params = (RelativeLayout.LayoutParams)holesBackgroundList.getLayoutParams();
      params.height = 0;
      params.addRule(RelativeLayout.ABOVE, R.id.layout_buttons);
      holesBackgroundList.setLayoutParams(params);
      params = (RelativeLayout.LayoutParams)scoresGrid.getLayoutParams();
      params.height = 0;
      params.addRule(RelativeLayout.ABOVE, R.id.layout_buttons);
      scoresGrid.setLayoutParams(params);
    }

    // Setup the holes list
    String[] fromColumns = {
        "hole",
        "par"
    };
    int[] toViews = {
        R.id.text_hole,
        R.id.text_par
    };
    holesAdapter = new SimpleCursorAdapter(getActivity(),
        R.layout.list_item_scorecard_multiplayer_game_hole,
        null,
        fromColumns,
        toViews,
        0);
    holesAdapter.setViewBinder(new ScorecardMultiplayerRowBinder(this));
    holesList.setAdapter(holesAdapter);
    holesList.setOnTouchListener(new ScorecardTouchListener(this));
    holesList.setOnItemClickListener(new ScorecardItemClickListener(this));

    // Setup the holes background list
    fromColumns = new String[] {
      "hole"
    };
    toViews = new int[] {
        R.id.text_hole
    };
    holesBackgroundAdapter = new SimpleCursorAdapter(getActivity(),
        R.layout.list_item_scorecard_multiplayer_game_hole_background,
        null,
        fromColumns,
        toViews,
        0);
    holesBackgroundAdapter.setViewBinder(new ScorecardMultiplayerColorBinder(this));
    holesBackgroundList.setAdapter(holesBackgroundAdapter);
    holesBackgroundList.setOnTouchListener(new ScorecardTableTouchListener(this));

    // Setup the score grid
    fromColumns = new String[] {
        "score",
        "cumulative_to_par"
    };
    toViews = new int[] {
        R.id.text_score_num,
        R.id.text_cum_to_par
    };
    scoresAdapter = new SimpleCursorAdapter(getActivity(),
        R.layout.grid_item_scorecard_multiplayer_score,
        null,
        fromColumns,
        toViews,
        0);
    scoresAdapter.setViewBinder(new ScorecardMultiplayerScoreBinder(this));
    scoresGrid.setAdapter(scoresAdapter);
    // Each grid row is one hole with one cell per player, so the scores cursor must hold exactly
    // gamePlayerUuids.size() rows per hole. Both score sort orders sort by hole first, then by player.
    scoresGrid.setNumColumns(gamePlayerUuids.size());
    scoresGrid.setOnTouchListener(new ScorecardRowTouchListener(this));
    scoresGrid.setOnItemClickListener(new ScoreItemClickListener(this));

    // Setup the players grid
    fromColumns = new String[] {
        "player_name",
        "total_score",
        "total_to_par",
        "profile_image_filename",
    };
    toViews = new int[] {
        R.id.text_player_name,
        R.id.text_score_num,
        R.id.text_to_par_num,
        R.id.img_profile_picture
    };
    playersAdapter = new SimpleCursorAdapter(getActivity(),
        R.layout.grid_item_scorecard_multiplayer_player,
        null,
        fromColumns,
        toViews,
        0);
    playersAdapter.setViewBinder(new ScorecardMultiplayerPlayerBinder(this));
    playersGrid.setAdapter(playersAdapter);
    playersGrid.setNumColumns(gamePlayerUuids.size());
    playersGrid.setOnItemClickListener(new PlayerClickListener(this));

    // Setup the scroll buttons
    leftButton.setOnClickListener(new LeftArrowClickListener(this));
    rightButton.setOnClickListener(new RightArrowClickListener(this));
    // The view starts on the first page, so there is nothing to scroll left to.
    leftButton.setEnabled(false);

    // Initialize the cursor loaders
    getActivity().getSupportLoaderManager().initLoader(LOADER_GAME_SUMMARY_ID, null, this);
    getActivity().getSupportLoaderManager().initLoader(LOADER_GAME_HOLES_ID, null, this);
    getActivity().getSupportLoaderManager().initLoader(LOADER_GAME_SCORES_ID, null, this);
    getActivity().getSupportLoaderManager().initLoader(LOADER_GAME_PLAYERS_ID, null, this);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Destroy the cursor loaders started by this fragment
    getActivity().getSupportLoaderManager().destroyLoader(LOADER_GAME_SUMMARY_ID);
    getActivity().getSupportLoaderManager().destroyLoader(LOADER_GAME_HOLES_ID);
    getActivity().getSupportLoaderManager().destroyLoader(LOADER_GAME_SCORES_ID);
    getActivity().getSupportLoaderManager().destroyLoader(LOADER_GAME_PLAYERS_ID);
  }

  // Gets a reference to the listener that is initialized from the parent Activity.
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    try {
      scorecardListener = (ScoreSelectionListener) activity;
    } catch (ClassCastException e) {
      Analytics.sendException(Thread.currentThread().getName(), e, true);
      // The activity must implement both listener types. A missing one is reported to Analytics
      // and rethrown, so attaching fails.
      throw new ClassCastException(activity.toString()
          + " must implement ScoreSelectionListener");
    }

    try {
      progressListener = (LoadingIndicator) activity;
    } catch (ClassCastException e) {
      Analytics.sendException(Thread.currentThread().getName(), e, true);
      throw new ClassCastException(activity.toString()
          + " must implement LoadingIndicator");
    }
  }

  @Override
  public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle params) {
    switch (id) {
      // Load the specific game summary column information from ContentProvider
      case LOADER_GAME_SUMMARY_ID:
        // A null gameUuid is sent as an empty argument, so the selection argument array never
        // holds null.
        String gameTotalsGuid = (gameUuid != null) ? gameUuid : "";
        String[] gameSummaryProjection = {
            "total_holes",
            "total_par"
        };
        String gameSummarySelection = "game_uuid = ?";
        String[] gameSummarySelectionArgs = {gameTotalsGuid};

        return new android.support.v4.content.CursorLoader(getActivity(),
            GameSummaries.contentUri,
            gameSummaryProjection,
            gameSummarySelection,
            gameSummarySelectionArgs,
            null);

      // Load the game "holes" information from ContentProvider
      case LOADER_GAME_HOLES_ID:
        String gameHolesUuid = (gameUuid != null) ? gameUuid : "";
        String[] gameHolesProjection = {
            "_id",
            "hole",
            "par"
        };
        String gameHolesSelection = "game_uuid = ?";
        String[] gameHolesSelectionArgs = {gameHolesUuid};
        String gameHolesSortOrder = "game_holes.hole ASC";

        // Make the progress visible as the activity starts
        progressWrapper.setVisibility(View.VISIBLE);

        return new android.support.v4.content.CursorLoader(getActivity(),
            GameHoles.contentUri,
            gameHolesProjection,
            gameHolesSelection,
            gameHolesSelectionArgs,
            gameHolesSortOrder);

      // Load the hole scores of every player from ContentProvider
      case LOADER_GAME_SCORES_ID:
        String uuid = (gameUuid != null) ? gameUuid : "";
        Uri scoresUri;
        String[] projection;
        String selection;
        String[] selectionArgs;
        String sortOrder;

        if (!sortByPosition) {
          // Get the information when sorted by player order
          scoresUri = CumulativeScores.contentUri;
          projection = new String[]{
              "game_holes._id AS _id",
              "ghs1.score AS score",
              "ghs1.to_par AS to_par",
              "SUM(ghs2.to_par) AS cumulative_to_par",
              "game_holes.hole AS hole",
              "game_players.uuid AS game_player_uuid",
              "players.uuid AS player_uuid"
          };
          selection = "game_holes.game_uuid = ?";
          selectionArgs = new String[]{uuid};
          // In this mode players are ordered owners first, then by name. The players query here
          // has no sort order, so score columns line up with player headers only if the provider's
          // default order for GamePlayerSummaries is the same.
          sortOrder = "game_holes.game_uuid ASC, game_holes.hole ASC, players.owner DESC, players.name ASC";
        }
        else {
          // Get the information when sorted by player position
          scoresUri = CumulativeScoresPositions.contentUri;
          projection = new String[]{
              "game_holes._id AS _id",
              "ghs1.score AS score",
              "ghs1.to_par AS to_par",
              "SUM(ghs2.to_par) AS cumulative_to_par",
              "game_holes.hole AS hole",
              "game_player_positions.game_player_uuid AS game_player_uuid",
              "players.uuid AS player_uuid"
          };
          selection = "game_holes.game_uuid = ?";
          selectionArgs = new String[]{uuid};
          // In position mode, this query and the players query both sort by position and then by
          // name, which keeps each score column under its player.
          sortOrder = "game_holes.game_uuid ASC, game_holes.hole ASC, game_player_positions.position ASC, players.name ASC";
        }

        // Make the progress visible as the activity starts
        progressWrapper.setVisibility(View.VISIBLE);

        return new android.support.v4.content.CursorLoader(getActivity(),
            scoresUri,
            projection,
            selection,
            selectionArgs,
            sortOrder);

      // Load the specific game player information from ContentProvider
      case LOADER_GAME_PLAYERS_ID:
        String gameTotalScoresUuid = (gameUuid != null) ? gameUuid : "";
        Uri gameTotalScoresUri;
        String[] gameTotalScoresProjection;
        String gameTotalScoresSelection = "game_uuid = ?";
        String[] gameTotalScoreArgs = {gameTotalScoresUuid};
        String gameTotalScoresSortOrder;

        if (!sortByPosition) {
          // Get query to select game player information when sorting by player order
          gameTotalScoresUri = GamePlayerSummaries.contentUri;
          gameTotalScoresProjection = new String[]{
              "_id",
              "game_player_uuid",
              "player_uuid",
              "total_score",
              "total_to_par",
              "player_name",
              "profile_image_filename"
          };
          // A null sort order leaves the row order to the provider's default.
          gameTotalScoresSortOrder = null;
        }
        else {
          // Get query to select game player information when sorting by player position
          gameTotalScoresUri = GamePlayerPositions.contentUri;
          gameTotalScoresProjection = new String[]{
              "_id",
              "game_player_uuid",
              "player_uuid",
              "total_score",
              "total_to_par",
              "player_name",
              "profile_image_filename",
              "position"
          };
          gameTotalScoresSortOrder = "position ASC, player_name ASC";
        }

        // Make the progress visible as the activity starts
        progressWrapper.setVisibility(View.VISIBLE);

        return new android.support.v4.content.CursorLoader(getActivity(),
            gameTotalScoresUri,
            gameTotalScoresProjection,
            gameTotalScoresSelection,
            gameTotalScoreArgs,
            gameTotalScoresSortOrder);

      // Load the game holes for the share image
      case LOADER_GAME_TITLE_DATE_ID:
        String gameSummaryUuid = (gameUuid != null) ? gameUuid : "";
        String[] gameTitleHolesProjection = {
            "_id",
            "hole",
            "par"
        };
        String gamesTitleSelection = "game_uuid = ?";
        String[] gameTitleSelectionArgs = {gameSummaryUuid};

        // Show the progress bar of the parent activity
        progressListener.show();

        return new android.support.v4.content.CursorLoader(getActivity(),
            GameHoles.contentUri,
            gameTitleHolesProjection,
            gamesTitleSelection,
            gameTitleSelectionArgs,
            "game_holes.hole ASC");

      // Load the game scores without player info (to help generate image)
      case LOADER_NO_NAME_GAME_SCORES_ID:
        String gameNoNameUuid = (gameUuid != null) ? gameUuid : "";
        String[] gameNoNameProjection = {
            "game_holes._id AS _id",
            "ghs1.score AS score",
            "ghs1.to_par AS to_par",
            "SUM(ghs2.to_par) AS cumulative_to_par"
        };
        String gameNoNameSelection = "game_holes.game_uuid = ?";
        String[] gameNoNameSelectionArgs = {gameNoNameUuid};

        // This query and the player totals query always use position order, whatever
        // sortByPosition is. That keeps the share image in position order and the two lists
        // matched column by column.
        return new android.support.v4.content.CursorLoader(getActivity(),
            CumulativeScoresPositions.contentUri,
            gameNoNameProjection,
            gameNoNameSelection,
            gameNoNameSelectionArgs,
            "game_holes.game_uuid ASC, game_holes.hole ASC, game_player_positions.position ASC, players.name ASC");

      // Load the game player summaries as well
      case LOADER_NO_NAME_GAME_PLAYERS_ID:
        String gameNoNamePlayersUuid = (gameUuid != null) ? gameUuid : "";
        String[] gameNoNamePlayersProjection = {
            "_id",
            "total_score",
            "total_to_par",
            "owner",
            "player_name",
            "profile_image_filename",
            "position"
        };
        String gameNoNamePlayersSelection = "game_uuid = ?";
        String[] gameNoNamePlayersSelectionArgs = {gameNoNamePlayersUuid};
        String gameNoNamePlayersSortOrder = "position ASC, player_name ASC";

        return new android.support.v4.content.CursorLoader(getActivity(),
            GamePlayerPositions.contentUri,
            gameNoNamePlayersProjection,
            gameNoNamePlayersSelection,
            gameNoNamePlayersSelectionArgs,
            gameNoNamePlayersSortOrder);
      default:
        return null;
    }
  }

  @Override
  public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
    switch (loader.getId()) {
      case LOADER_GAME_SUMMARY_ID:
        // When the game summary is loaded, set the passed data to the specific insights
        if (data.getCount() > 0) {
          data.moveToFirst();
          // A null total displays "0", as does an empty summary cursor below.
          if (!data.isNull(data.getColumnIndex("total_holes"))) {
            int totalHoles = data.getInt(data.getColumnIndex("total_holes"));
            totalHolesText.setText(totalHoles + "");
          }
          else {
            totalHolesText.setText("0");
          }
          if (!data.isNull(data.getColumnIndex("total_par"))) {
            int totalPar = data.getInt(data.getColumnIndex("total_par"));
            totalParText.setText(totalPar + "");
          }
          else {
            totalParText.setText("0");
          }
        }
        else {
          totalHolesText.setText("0");
          totalParText.setText("0");
        }
        break;

      case LOADER_GAME_HOLES_ID:
        // Swap the list cursor
        holesAdapter.swapCursor(data);
        holesBackgroundAdapter.swapCursor(data);

        // Make the progress invisible once the activity finishes loading
        progressWrapper.setVisibility(View.GONE);
        break;

      case LOADER_GAME_SCORES_ID:
        // Swap the grid cursor
        scoresAdapter.swapCursor(data);

        // Make the progress invisible once the activity finishes loading
        progressWrapper.setVisibility(View.GONE);
        break;

      case LOADER_GAME_PLAYERS_ID:
        // Swap the grid cursor
        playersAdapter.swapCursor(data);

        // Make the progress invisible once the activity finishes loading
        progressWrapper.setVisibility(View.GONE);
        break;

      case LOADER_GAME_TITLE_DATE_ID:
        // Collect the hole rows for the share image
        holeRows = new ArrayList<HoleRow>();
        // The list is rebuilt on each delivery, so rerunning the chain replaces rows instead of
        // appending them. A null hole or par is drawn as empty text.
        if (data.getCount() > 0) {
          while (data.moveToNext()) {
            HoleRow hole = new HoleRow();

            if (!data.isNull(data.getColumnIndex("hole"))) {
              hole.hole = data.getInt(data.getColumnIndex("hole"));
            }
            else {
              hole.hole = null;
            }
            if (!data.isNull(data.getColumnIndex("par"))) {
              hole.par = data.getInt(data.getColumnIndex("par"));
            }
            else {
              hole.par = null;
            }

            holeRows.add(hole);
          }
        }
        // The share image is built by a chain: holes, then scores, then player totals. The share
        // task starts only after the last step, so all three lists are filled when drawing begins.
        // Each step starts the next one only from its own finished callback.
        getActivity().getSupportLoaderManager().destroyLoader(loader.getId());
        getActivity().getSupportLoaderManager().initLoader(LOADER_NO_NAME_GAME_SCORES_ID, null, this);
        break;

      case LOADER_NO_NAME_GAME_SCORES_ID:
        // Collect the hole scores for the share image
        playerHoleScores = new ArrayList<PlayerHoleScore>();
        // A null score means no number and no cumulative text on the image; a null toPar means no
        // circle.
        if (data.getCount() > 0) {
          while (data.moveToNext()) {
            PlayerHoleScore score = new PlayerHoleScore();

            if (!data.isNull(data.getColumnIndex("score"))) {
              score.score = data.getInt(data.getColumnIndex("score"));
            }
            else {
              score.score = null;
            }
            if (!data.isNull(data.getColumnIndex("to_par"))) {
              score.toPar = data.getInt(data.getColumnIndex("to_par"));
            }
            else {
              score.toPar = null;
            }
            if (!data.isNull(data.getColumnIndex("cumulative_to_par"))) {
              score.cumulativeToPar = data.getInt(data.getColumnIndex("cumulative_to_par"));
            }
            else {
              score.cumulativeToPar = null;
            }

            playerHoleScores.add(score);
          }
        }
        getActivity().getSupportLoaderManager().destroyLoader(loader.getId());
        getActivity().getSupportLoaderManager().initLoader(LOADER_NO_NAME_GAME_PLAYERS_ID, null, this);
        break;

      case LOADER_NO_NAME_GAME_PLAYERS_ID:
        // Collect the player totals, then generate the image for sharing
        playerTotals = new ArrayList<PlayerScoreRow>();
        if (data.getCount() > 0) {
          while (data.moveToNext()) {
            PlayerScoreRow player = new PlayerScoreRow();
            if (!data.isNull(data.getColumnIndex("total_score"))) {
              player.totalScore = data.getInt(data.getColumnIndex("total_score"));
            }
            else {
              player.totalScore = null;
            }
            if (!data.isNull(data.getColumnIndex("total_to_par"))) {
              player.totalToPar = data.getInt(data.getColumnIndex("total_to_par"));
            }
            else {
              player.totalToPar = null;
            }
            if (!data.isNull(data.getColumnIndex("owner"))) {
              player.owner = data.getInt(data.getColumnIndex("owner"));
            }
            else {
              player.owner = null;
            }
            if (!data.isNull(data.getColumnIndex("player_name"))) {
              player.playerName = data.getString(data.getColumnIndex("player_name"));
            }
            else {
              player.playerName = null;
            }
            if (!data.isNull(data.getColumnIndex("profile_image_filename"))) {
              player.profileImageFilename = data.getString(data.getColumnIndex("profile_image_filename"));
            }
            else {
              player.profileImageFilename = null;
            }
            if (!data.isNull(data.getColumnIndex("position"))) {
              player.position = data.getInt(data.getColumnIndex("position"));
            }
            else {
              player.position = null;
            }

            playerTotals.add(player);
          }
        }
        getActivity().getSupportLoaderManager().destroyLoader(loader.getId());

        // The task is created only here, after all three lists are filled. A new chain replaces
        // the reference to any earlier task.
        imageTask = new ScorecardMultiplayerShareTask(this);
        imageTask.execute();
        break;
    }

  }

  @Override
  public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
    switch (loader.getId()) {
      case LOADER_GAME_HOLES_ID:
        // Reset the list data
        holesAdapter.swapCursor(null);
        holesBackgroundAdapter.swapCursor(null);
        break;

      case LOADER_GAME_SCORES_ID:
        // Reset the grid data
        scoresAdapter.swapCursor(null);
        break;

      case LOADER_GAME_PLAYERS_ID:
        // Reset the grid data
        playersAdapter.swapCursor(null);
        break;
    }
  }

  /**
   * Restarts the players loader so the player images can be redrawn.
   *
   * @param loadImagePermission
   *    Whether or not to display and load the player profile images.
   */
  public void setLoadProfileImagePermission(boolean loadImagePermission) {
    // The value is stored even when there is no host yet, and the saved state keeps it across
    // recreation.
    loadProfileImagePermission = loadImagePermission;

    if (getActivity() != null) {
      // Reset the grid adapter if it exists so it can reset the images
      getActivity().getSupportLoaderManager().restartLoader(LOADER_GAME_PLAYERS_ID, null, this);
    }
  }

  /**
   * Receives the title and date of the game in case it is changed.
   *
   * @param title
   *    Title of the game selected in the parent activity.
   * @param date
   *    Date of the game selected in the parent activity.
   */
  public void setGameTitleAndDate(String title, String date) {
    // Save the game title and date for later use
    gameTitle = title;
    gameDate = date;

    // Query for hole score information in order to generate a scorecard image when needed
    getActivity().getSupportLoaderManager().initLoader(LOADER_GAME_TITLE_DATE_ID, null, this);
  }

  Uri createShareImageUri() {
    // Layout measurements of the share image, in pixels
    int TITLE_HEIGHT = 28;
    int DATE_HEIGHT = 50;
    int HOLE_LABELS_HEIGHT = 90;
    int PARS_HEIGHT = 118;
    int PLAYER_IMAGES_HEIGHT = 134;
    int PLAYER_NAMES1_HEIGHT = 191;
    int PLAYER_NAMES2_HEIGHT = 206;
    int ROW_ZERO_HEIGHT = 214;
    int ROW_HEIGHT = 31;
    int ROW_GAP = 16;
    int HOLES_ROW_HEIGHT = 47;

    int holeCount = holeRows.size();
    // The share image has a 75px hole/par column, a 5px gap and 80px per player. For example, 4
    // players give 400px, which the minimum below raises to 480.
    int WIDTH = 75 + 5 + 80 * gamePlayerUuids.size();
    // The height is the header block plus one 47px band per hole, plus one more band of space for
    // the footer. For example, 18 holes give 214 + 846 + 47 = 1107px.
    int HEIGHT = ROW_ZERO_HEIGHT + HOLES_ROW_HEIGHT * holeCount + HOLES_ROW_HEIGHT;
    int PROFILE_IMAGE_HEIGHT = 40;
    int PROFILE_IMAGE_WIDTH = 80;
    int HOLE_OFFSET = 19;
    int PAR_OFFSET = 57;
    int PROFILE_IMAGE_OFFSET = 75;
    int PLAYER_NAME_FONT_SIZE = 14;
    int FOOTER_OFFSET = 18;

    Paint paint = new Paint();
    TextPaint textPaint;
    String text;
    Drawable drawable;
    Bitmap profileImage;
    String imagePath;

    int borderColor = getActivity().getResources().getColor(R.color.row_odd);

    // Load the custom fonts from the assets
    AssetManager assets = getActivity().getAssets();
    Typeface robotoRegular = Typeface.createFromAsset(assets, "fonts/Roboto-Regular.ttf");
    Typeface robotoThin = Typeface.createFromAsset(assets, "fonts/Roboto-Thin.ttf");

    // Create the bitmap holding container and paint objects to draw on the canvas
    String gameTitle = this.gameTitle;
    String gameDate = this.gameDate;
    // The image never shrinks below 480 x 800, so short games still get a full-size canvas with
    // the footer at its bottom.
    int imageWidth = (WIDTH > 480) ? WIDTH : 480;
    int imageHeight = (HEIGHT > 800) ? HEIGHT : 800;
    Bitmap shareImage = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
    // DENSITY_NONE keeps the bitmap from being rescaled by screen density, so the pixel layout
    // above holds as written.
    shareImage.setDensity(Bitmap.DENSITY_NONE);
    Canvas canvas = new Canvas(shareImage);
    canvas.drawColor(Color.WHITE);

    // Paint the title section
    paint.setColor(Color.parseColor("#1882F9"));
    // This band from y 64 to 128 sits behind the table titles (y 90) and the totals (y 118). Both
    // are drawn in white and would be invisible outside it.
    canvas.drawRect(0, 64, imageWidth, 128, paint);
    paint.setColor(borderColor);

    // Paint the table rows
    for (int i = 0; i < holeCount; i++) {
      // Only even-indexed holes get a filled band, which gives alternating stripes. Band i spans
      // 214 + 47i to 261 + 47i.
      if (i % 2 == 0) {
        canvas.drawRect(0, ROW_ZERO_HEIGHT + HOLES_ROW_HEIGHT * i, imageWidth, ROW_ZERO_HEIGHT + HOLES_ROW_HEIGHT * i + HOLES_ROW_HEIGHT, paint);
      }
    }

    // Paint in the game title and date
    paint.setAntiAlias(true);
    paint.setColor(Color.BLACK);
    paint.setTextSize(20f);
    paint.setTypeface(robotoRegular);
    paint.setTextAlign(Paint.Align.CENTER);
    canvas.drawText(gameTitle, imageWidth / 2, TITLE_HEIGHT, paint);
    paint.setAntiAlias(true);
    paint.setColor(Color.BLACK);
    paint.setTextSize(16f);
    paint.setTypeface(robotoThin);
    paint.setTextAlign(Paint.Align.CENTER);
    canvas.drawText(gameDate, imageWidth / 2, DATE_HEIGHT, paint);

    // Paint the table title
    paint.setAntiAlias(true);
    paint.setColor(Color.WHITE);
    paint.setTextSize(16f);
    paint.setTypeface(robotoThin);
    paint.setTextAlign(Paint.Align.CENTER);
    canvas.drawText(getString(R.string.scorecard_hole), HOLE_OFFSET, HOLE_LABELS_HEIGHT, paint);
    canvas.drawText(getString(R.string.score_par), PAR_OFFSET, HOLE_LABELS_HEIGHT, paint);

    // Paint the total holes and par row
    text = totalHolesText.getText().toString() != null ? "" + totalHolesText.getText().toString() : "0";
    String totalParLabel = totalParText.getText().toString() != null ? "" + totalParText.getText().toString() : "0";
    paint.setAntiAlias(true);
    paint.setColor(Color.WHITE);
    paint.setTextSize(20f);
    paint.setTypeface(robotoRegular);
    paint.setTextAlign(Paint.Align.CENTER);
    canvas.drawText(text, HOLE_OFFSET, PARS_HEIGHT, paint);
    canvas.drawText(totalParLabel, PAR_OFFSET, PARS_HEIGHT, paint);

    // Paint the player images
    for (int i = 0; i < playerTotals.size(); i++) {
      // Set variables determined from the first row
      int xOffset = PROFILE_IMAGE_OFFSET + PROFILE_IMAGE_WIDTH * i;

      // Check if columns exists first, and check for a player profile image
      PlayerScoreRow player = playerTotals.get(i);
      profileImage = null;
      if (player.profileImageFilename != null) {
        imagePath = ImageUtils.getImagePath(getActivity(), player.profileImageFilename, false);
        profileImage = ImageResizer.decodeFile(imagePath, PROFILE_IMAGE_WIDTH, PROFILE_IMAGE_HEIGHT, null);
      }
      // A player with no stored picture, or whose decode gives null, gets the default profile
      // image.
      if (profileImage == null) {
        profileImage = ImageResizer.decodeResource(getResources(), R.drawable.img_profile_default, PROFILE_IMAGE_WIDTH, PROFILE_IMAGE_HEIGHT, null);
      }

      // Resize the profile image and paint it in
      if (profileImage != null) {
        // Scaling forces exactly 80 x 40, so every picture fills its column slot whatever size the
        // decode produced.
        profileImage = Bitmap.createScaledBitmap(profileImage,
            PROFILE_IMAGE_WIDTH,
            PROFILE_IMAGE_HEIGHT,
            true
        );

        canvas.drawBitmap(profileImage, xOffset, PLAYER_IMAGES_HEIGHT, null);
      }

      // Paint the player's position
      xOffset = PROFILE_IMAGE_OFFSET + PROFILE_IMAGE_WIDTH / 2 + PROFILE_IMAGE_WIDTH * i;
      text = "";

      if (player.position != null) {
        // Players without a position get an empty label.
        text = "#" + player.position;
      }

      paint.setAntiAlias(true);
      paint.setColor(Color.WHITE);
      paint.setTextSize(16f);
      paint.setTypeface(robotoThin);
      paint.setTextAlign(Paint.Align.CENTER);
      canvas.drawText(text, xOffset, HOLE_LABELS_HEIGHT, paint);

      // Paint the total score/par labels
      if (player.totalScore != null && player.totalToPar != null) {
        // The total label reads to-par, then score: for example +3/57, E/54 or -2/52. A player
        // with no total score shows E/0.
        text = (player.totalToPar > 0) ? "+" + player.totalToPar : (player.totalToPar == 0) ? "E" : "" + player.totalToPar;
      } else {
        text = "E";
      }
      text = String.format("%s/%s", text, (player.totalScore != null) ? "" + player.totalScore : "0");
      paint.setAntiAlias(true);
      paint.setColor(Color.WHITE);
      paint.setTextSize(20f);
      paint.setTypeface(robotoRegular);
      paint.setTextAlign(Paint.Align.CENTER);
      canvas.drawText(text, xOffset, PARS_HEIGHT, paint);

      // Split the name up into two sections (or just paint in Unnamed Player)
      text = (!TextUtils.isEmpty(player.playerName)) ? player.playerName : (TextUtils.isEmpty(player.playerName) && player.owner != null && player.owner == 1) ? getString(R.string.players_unnamed) : "";
      // The name is split at the first space only, so "Red Tee Team" gives "Red" on the first line
      // and "Tee Team" on the second. Each line is cut with an ellipsis at 80px, the width of one
      // column.
      String[] words = text.split(" ", 2);

      // Paint each name section in with ellipsize
      textPaint = new TextPaint();
      if (words.length > 0) {
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(PLAYER_NAME_FONT_SIZE);
        textPaint.setTypeface(robotoRegular);
        textPaint.setTextAlign(Paint.Align.CENTER);
        text = TextUtils.ellipsize(words[0], textPaint, PROFILE_IMAGE_WIDTH, TextUtils.TruncateAt.END).toString();
        canvas.drawText(text, xOffset, PLAYER_NAMES1_HEIGHT, textPaint);
      }

      if (words.length > 1) {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(PLAYER_NAME_FONT_SIZE);
        textPaint.setTypeface(robotoThin);
        textPaint.setTextAlign(Paint.Align.CENTER);
        text = TextUtils.ellipsize(words[1], textPaint, PROFILE_IMAGE_WIDTH, TextUtils.TruncateAt.END).toString();
        canvas.drawText(text, xOffset, PLAYER_NAMES2_HEIGHT, textPaint);
      }
    }

    // Add the hole labels
    paint.setAntiAlias(true);
    paint.setColor(Color.BLACK);
    paint.setTextSize(20f);
    paint.setTypeface(robotoRegular);
    for (int i = 0; i < holeCount; i++) {
      // Determine where the two scores lines fit for this row
      int yOffset = ROW_ZERO_HEIGHT + ROW_HEIGHT + ROW_GAP * i + ROW_HEIGHT * i;

      // Paint the hole number and par
      HoleRow hole = holeRows.get(i);
      String holeNumber = (hole.hole != null) ? "" + hole.hole : "";
      String par = (hole.par != null) ? "" + hole.par : "";
      paint.setColor(Color.BLACK);
      paint.setTextAlign(Paint.Align.CENTER);
      canvas.drawText(holeNumber, HOLE_OFFSET, yOffset, paint);
      canvas.drawText(par, PAR_OFFSET, yOffset, paint);
    }

    // Add the hole scores
    int playerCount = playerTotals.size();
    for (int i = 0; i < playerHoleScores.size(); i++) {
      // Determine where the two scores lines fit for this row
      int row = i / playerCount;
      int col = i % playerCount;
      int yOffset = ROW_ZERO_HEIGHT + ROW_HEIGHT + ROW_GAP * row + ROW_HEIGHT * row;
      int xOffset = PROFILE_IMAGE_OFFSET + PROFILE_IMAGE_WIDTH / 2 + PROFILE_IMAGE_WIDTH * col;

      // Paint the cumulative to par text
      PlayerHoleScore score = playerHoleScores.get(i);
      String scoreNumber = "";
      text = "";

      if (score.score != null) {
        scoreNumber = "" + score.score;
      }
      if (score.score != null && score.cumulativeToPar != null) {
        text = (score.cumulativeToPar > 0) ? "+" + score.cumulativeToPar : (score.cumulativeToPar == 0) ? "E" : "" + score.cumulativeToPar;
      }
      paint.setAntiAlias(true);
      paint.setColor(Color.BLACK);
      paint.setTextSize(10f);
      paint.setTypeface(robotoThin);
      paint.setTextAlign(Paint.Align.RIGHT);
      // The cumulative to-par text is right-aligned to end 30px left of the column centre and 3px
      // above the score baseline. That keeps it clear of the circle, which starts 17px left of
      // centre.
      canvas.drawText(text, xOffset - 30, yOffset - 3, paint);

      // These decode options are not used
      BitmapFactory.Options opts = new BitmapFactory.Options();
      opts.inDensity = DisplayMetrics.DENSITY_DEFAULT;

      // If the score is an ace, make a special indication
      if (score.toPar == null) {
        // A hole with no toPar gets no circle and black text.
        paint.setColor(Color.BLACK);
        drawable = null;
      } else if (score.score == 1) {
        // A score of 1 gets the ace circle before any toPar mapping is checked.
        drawable = getResources().getDrawable(R.drawable.circle_ace);
        paint.setColor(Color.WHITE);
      }
      // If the score is not an ace but part of a circle drawables list, use that
      else if (ScoreResources.scorecardCircleDrawables.get(score.toPar, -10) != -10) {
        // -10 is the default for a missing key here. A toPar whose entry is -10 is therefore
        // treated as unmapped and gets the generic circle. Scores at or under par (toPar < 1) are
        // drawn in white on their circle, and the others in black.
        drawable = getResources().getDrawable(ScoreResources.scorecardCircleDrawables.get(score.toPar));
        paint.setColor((score.toPar < 1) ? Color.WHITE : Color.BLACK);
      }
      // Finally, just create a generic circle around the number
      else {
        drawable = getResources().getDrawable(R.drawable.scorecard_circle_other);
        paint.setColor(Color.BLACK);
      }

      // Only set the drawable if it is not null
      if (drawable != null) {
        // The circle fills a 35 x 35 box around the score. It runs from 17px left to 18px right of
        // the column centre, and from 25px above to 10px below the baseline.
        drawable.setBounds(xOffset - 17,
            yOffset - 25,
            xOffset + 18,
            yOffset + 10);
        drawable.draw(canvas);
      }

      // Paint the actual score value
      paint.setAntiAlias(true);
      paint.setTextSize(20f);
      paint.setTypeface(robotoRegular);
      paint.setTextAlign(Paint.Align.CENTER);
      canvas.drawText(scoreNumber, xOffset, yOffset, paint);
    }

    // Paint the URL reference at the bottom
    paint.setAntiAlias(true);
    paint.setColor(Color.parseColor("#cccccc"));
    paint.setTextSize(20f);
    paint.setTypeface(robotoRegular);
    paint.setTextAlign(Paint.Align.CENTER);
    // The footer baseline sits 18px above the image's bottom edge.
    canvas.drawText(getString(R.string.share_jalsavio_url), imageWidth / 2, imageHeight - FOOTER_OFFSET, paint);

    Uri bitmapUri = null;

    // Save the bitmap to file so a URI can be generated and shared
    try {
      // Convert the date to something query-friendly before storing as a filename
      Date date = ScoreResources.dateTimeFormat.parse(gameDate);
      SimpleDateFormat queryFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm");

      // Name the files as follows: <application name>_<share scorecard text>_<game title>_<yyyy_MM_dd_HH_mm>.png
      StringBuilder fileNameBuilder = new StringBuilder();
      fileNameBuilder.append(getString(R.string.app_name).replaceAll(" ", "_"));
      fileNameBuilder.append("_");
      fileNameBuilder.append(getString(R.string.share_scorecard));
      fileNameBuilder.append("_");
      // Each run of non-word characters becomes one underscore, and leading and trailing
      // underscores are dropped. For example, "Sunday Round #2!" becomes "Sunday_Round_2".
      fileNameBuilder.append(gameTitle.replaceAll("[^\\w]+", "_").replaceAll("^_+", "").replaceAll("_+$", ""));
      fileNameBuilder.append("_");
      fileNameBuilder.append(queryFormat.format(date));
      fileNameBuilder.append(".png");

      // Save the file and generate a Uri for sharing
      String scorecardImageFileName = fileNameBuilder.toString();
      bitmapUri = ScorecardImageManager.storeScorecardImage(getActivity(), scorecardImageFileName, shareImage);
    }
    // Log something went wrong and just don't attempt to create a URI
    catch (Exception e) {
      Analytics.sendException(Thread.currentThread().getName(), e, false);
      Log.e(ScorecardMultiplayerFragment.class.getSimpleName(), "Failed to get the scorecard image URI", e);
    }

    return bitmapUri;
  }

  private String gameUuid;
  List<String> gamePlayerUuids;
  private boolean sortByPosition;
  private TextView totalHolesText;
  private TextView totalParText;
  private LinearLayout progressWrapper;
  ListView holesList;
  ListView holesBackgroundList;
  GridView scoresGrid;
  GridView playersGrid;
  private LinearLayout buttonsLayout;
  ImageButton leftButton;
  ImageButton rightButton;
  private SimpleCursorAdapter holesAdapter;
  private SimpleCursorAdapter holesBackgroundAdapter;
  private SimpleCursorAdapter scoresAdapter;
  private SimpleCursorAdapter playersAdapter;
  ScoreSelectionListener scorecardListener;
  LoadingIndicator progressListener;
  int scrollPageCount;
  int cellWidth;
  View clickSource;
  View touchSource;

  boolean loadProfileImagePermission;

  // Background task that creates the share image
  private ScorecardMultiplayerShareTask imageTask;

  // Game table references
  private List<HoleRow> holeRows;
  private List<PlayerHoleScore> playerHoleScores;
  private List<PlayerScoreRow> playerTotals;
  private String gameTitle;
  private String gameDate;

  // Constants used by the fragment
  private final static String GUID_KEY = "game_uuid_key";
  private final static String GUID_STATE = "game_uuid_state";
  private final static String PLAYERS_KEY = "game_player_uuids_key";
  private final static String PLAYERS_STATE = "game_player_uuids_state";
  private final static String BY_POSITION_KEY = "sort_by_position_key";
  private final static String BY_POSITION_STATE = "sort_by_position_state";
  private final static String LOAD_PROFILE_IMAGE_PERMISSION_KEY = "permission_to_load_profile_image_key";
  private final static String LOAD_PROFILE_IMAGE_PERMISSION_STATE = "load_profile_image_permission_state";

  /**
   * The loader callbacks dispatch on these IDs, so each one must be distinct.
   */
  private final static int LOADER_GAME_HOLES_ID = 500;
  private final static int LOADER_GAME_SCORES_ID = 501;
  private final static int LOADER_GAME_PLAYERS_ID = 502;
  private final static int LOADER_GAME_SUMMARY_ID = 503;
  private final static int LOADER_GAME_TITLE_DATE_ID = 504;
  private final static int LOADER_NO_NAME_GAME_SCORES_ID = 505;
  private final static int LOADER_NO_NAME_GAME_PLAYERS_ID = 506;
}
