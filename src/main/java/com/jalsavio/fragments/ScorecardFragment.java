package com.jalsavio.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsavio.R;
import com.jalsavio.constants.ScoreResources;
import com.jalsavio.provider.CumulativeScores;
import com.jalsavio.provider.GamePlayerSummaries;
import com.jalsavio.utils.Analytics;
import com.jalsavio.utils.ImageUtils;
import com.jalsavio.utils.ScorecardImageManager;
import com.jalsavio.utils.images.ImageResizer;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows one player's scorecard for one game as a list under a totals header. On request it also
 * renders the same scorecard into a PNG for sharing. The host activity must implement
 * HoleChangeListener and ShareProgressView.
 */
public class ScorecardFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    HoleChangeListener holeSelectedListener;
    ShareProgressView progressBarListener;

    /**
     * These ids are registered with the activity's LoaderManager, not the fragment's, so they must
     * differ from every other loader id used in the same activity. Ids 200 and 201 feed the
     * on-screen list, and 202 and 203 feed the share image.
     */
    private static final int LOADER_SCORECARD_HOLES_ID = 200;
    private static final int LOADER_SCORECARD_TOTALS_ID = 201;
    private static final int LOADER_SCORECARD_IMAGE_HOLES_ID = 202;
    private static final int LOADER_SCORECARD_IMAGE_TOTALS_ID = 203;

    private String gameUuid;
    private String gamePlayerUuid;

    private Integer totalHoles;
    private Integer totalPar;
    private Integer totalScore;
    private Integer totalToPar;
    private LinearLayout progressWrapper;
    private ListView listView;
    private TextView totalHolesView, totalParView, totalScoreView, totalToParView, playerNameView;
    private SimpleCursorAdapter scorecardAdapter;
    private List<HoleScores> holes;
    private Integer owner;
    private String playerName;
    private String profileImageFilename;
    private String gameName;
    private String gameDate;
    private com.jalsavio.fragments.ScorecardShareTask shareImageTask;

    /**
     * The game and player uuids travel in the arguments bundle so they survive re-creation by the
     * framework. onCreate reads them back under the same keys.
     */
    public static ScorecardFragment newInstance(String gameUuid, String gamePlayerUuid) {
        final ScorecardFragment f = new ScorecardFragment();

        final Bundle args = new Bundle();
        args.putString("game_uuid_key", gameUuid);
        args.putString("game_player_uuid_key", gamePlayerUuid);
        f.setArguments(args);

        return f;
    }

    /**
     * The framework re-creates fragments through this public no-argument constructor, so all input
     * has to come from the arguments bundle.
     */
    public ScorecardFragment() {

    }

    /**
     * Only non-null ids are written. On restore, getString returns null for an absent key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (gameUuid != null) {
            outState.putString("game_uuid_state", gameUuid);
        }
        if (gamePlayerUuid != null) {
            outState.putString("game_player_uuid_state", gamePlayerUuid);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get arguments
        if (getArguments() != null) {
            gameUuid = getArguments().getString("game_uuid_key");
            gamePlayerUuid = getArguments().getString("game_player_uuid_key");
        } else {
            gameUuid = null;
            gamePlayerUuid = null;
        }

        // Get saved instance state
        if (savedInstanceState != null) {
            // When both are present, saved state takes precedence over the arguments.
            gameUuid = savedInstanceState.getString("game_uuid_state");
            gamePlayerUuid = savedInstanceState.getString("game_player_uuid_state");
        }

        // Initialize values
        shareImageTask = null;
        // The image totals stay null until the image totals loader fills them.
        // createScorecardImage prints a null total as "0" or "E".
        totalHoles = null;
        totalPar = null;
        totalScore = null;
        totalToPar = null;
        owner = null;
        playerName = null;
        profileImageFilename = null;
        // Starts empty so that createScorecardImage sees zero holes rather than null before any
        // image load.
        holes = new ArrayList<HoleScores>();
        gameName = "";
        gameDate = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This layout must contain a ListView with id android.R.id.list for ListFragment. It also
        // needs the progress_wrapper and total text views looked up in onActivityCreated.
        return inflater.inflate(R.layout.fragment_scorecard, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        progressWrapper = (LinearLayout) getView().findViewById(R.id.progress_wrapper);

        // Get the list view
        listView = (ListView) getView().findViewById(android.R.id.list);
        listView.setOnItemClickListener(new HoleItemClickListener(this));

        // Get summary info views
        totalHolesView = (TextView) getView().findViewById(R.id.text_total_holes);
        totalParView = (TextView) getView().findViewById(R.id.text_total_par);
        totalScoreView = (TextView) getView().findViewById(R.id.text_total_score);
        totalToParView = (TextView) getView().findViewById(R.id.text_total_to_par);
        playerNameView = (TextView) getView().findViewById(R.id.text_player_name);

        // Create the scorecard adapter
        String[] colNames = new String[]{
                "hole",
                "par",
                "score",
                "cumulative_to_par",
                "to_par"
        };
        // This array pairs with colNames by index, so to_par is bound into text_score_name and
        // score into text_score_num.
        int[] viewNames = new int[]{
                R.id.text_hole,
                R.id.text_par,
                R.id.text_score_num,
                R.id.text_cum_to_par,
                R.id.text_score_name};
        // The adapter starts with no cursor. The holes loader supplies one through swapCursor.
        scorecardAdapter = new SimpleCursorAdapter(getActivity(), R.layout.list_item_scorecard, null, colNames, viewNames, 0);
        scorecardAdapter.setViewBinder(new ScorecardHoleBinder(this));

        // Set list view adapter
        setListAdapter(scorecardAdapter);

        // Initialize loaders
        getActivity().getSupportLoaderManager().initLoader(LOADER_SCORECARD_TOTALS_ID, null, this);
        // The views must be looked up before these calls, because initLoader runs onCreateLoader
        // at once and the holes branch touches progressWrapper.
        getActivity().getSupportLoaderManager().initLoader(LOADER_SCORECARD_HOLES_ID, null, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Destroy loaders
        getActivity().getSupportLoaderManager().destroyLoader(LOADER_SCORECARD_TOTALS_ID);
        // Only the list loaders are destroyed here. The image loaders destroy themselves once
        // their data has been read.
        getActivity().getSupportLoaderManager().destroyLoader(LOADER_SCORECARD_HOLES_ID);

        // A cancelled AsyncTask never reaches onPostExecute, so no share chooser opens after the
        // view is gone.
        if (shareImageTask != null) {
            shareImageTask.cancel(true);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must implement both interfaces. Each failed cast is reported to Analytics and
        // rethrown with a readable message, so attaching to any other activity fails immediately.
        try {
            holeSelectedListener = (HoleChangeListener) activity;
        } catch (ClassCastException e) {
            Analytics.sendException(Thread.currentThread().getName(), e, true);
            throw new ClassCastException(activity.toString() + " must implement HoleChangeListener");
        }

        try {
            progressBarListener = (ShareProgressView) activity;
        } catch (ClassCastException e) {
            Analytics.sendException(Thread.currentThread().getName(), e, true);
            throw new ClassCastException(activity.toString() + " must implement ShareProgressView");
        }
    }

    /**
     * Called by initLoader for each id, and returns null for an unknown id. The two holes queries
     * are identical except for which progress indicator they show. The image totals query adds
     * profile_image_filename.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;

        switch (id) {
            // One row per hole, holding par, this player's score and to_par, and the running
            // to-par total. Creating this loader shows the in-fragment progress bar, which
            // onLoadFinished hides again.
            case LOADER_SCORECARD_HOLES_ID: {
                // URI
                Uri baseUri = CumulativeScores.contentUri;

                // Projection
                String[] projection = new String[]{
                        "game_holes._id AS _id",
                        "game_holes.hole AS hole",
                        "game_holes.par AS par",
                        "ghs1.score AS score",
                        "ghs1.to_par AS to_par",
                        "SUM(ghs2.to_par) AS cumulative_to_par"
                };

                // Selection arguments
                String gameUid = gameUuid != null ? gameUuid : "";
                // SQLite does not accept null bind arguments, so a missing uuid is replaced by an
                // empty string.
                String gamePlayerUid = gamePlayerUuid != null ? gamePlayerUuid : "";
                String[] selectionArgs = new String[]{
                        gameUid,
                        gamePlayerUid
                };

                // Sort order
                String sortOrder = "game_holes.game_uuid ASC, game_holes.hole ASC";

                // Show loading progress bar
                progressWrapper.setVisibility(View.VISIBLE);

                // Create the cursor
                loader = new CursorLoader(
                        getActivity(),
                        baseUri,
                        projection,
                        "game_holes.game_uuid = ? AND game_players.uuid = ?",
                        selectionArgs,
                        sortOrder);
                break;
            }
            // One summary row is expected per game player uuid, and only the first row is read.
            case LOADER_SCORECARD_TOTALS_ID: {
                // URI
                Uri baseUri = GamePlayerSummaries.contentUri;

                // Projection
                String[] projection = new String[]{
                        "total_holes",
                        "total_par",
                        "total_score",
                        "total_to_par",
                        "owner",
                        "player_name"
                };

                // Selection arguments
                String gamePlayerUid = gamePlayerUuid != null ? gamePlayerUuid : "";
                String[] selectionArgs = new String[]{gamePlayerUid};
                String selection = "game_player_uuid = ?";

                // Create the cursor
                loader = new CursorLoader(
                        getActivity(),
                        baseUri,
                        projection,
                        selection,
                        selectionArgs,
                        null);
                break;
            }
            // Rows are ordered by hole, and createScorecardImage draws them in list order, so this
            // sort decides the row order in the image. Showing the host's indicator here pairs
            // with hide() in ScorecardShareTask.onPostExecute.
            case LOADER_SCORECARD_IMAGE_HOLES_ID: {
                // URI
                Uri baseUri = CumulativeScores.contentUri;

                // Projection
                String[] projection = new String[]{
                        "game_holes._id AS _id",
                        "game_holes.hole AS hole",
                        "game_holes.par AS par",
                        "ghs1.score AS score",
                        "ghs1.to_par AS to_par",
                        "SUM(ghs2.to_par) AS cumulative_to_par"
                };

                // Selection arguments
                String gameUid = gameUuid != null ? gameUuid : "";
                String gamePlayerUid = gamePlayerUuid != null ? gamePlayerUuid : "";
                String[] selectionArgs = new String[]{
                        gameUid,
                        gamePlayerUid
                };

                // Sort order
                String sortOrder = "game_holes.game_uuid ASC, game_holes.hole ASC";

                // Show progress bar
                progressBarListener.show();

                // Create the cursor
                loader = new CursorLoader(
                        getActivity(),
                        baseUri,
                        projection,
                        "game_holes.game_uuid = ? AND game_players.uuid = ?",
                        selectionArgs,
                        sortOrder);
                break;
            }
            // Same columns as the list totals plus profile_image_filename, which the image header
            // uses.
            case LOADER_SCORECARD_IMAGE_TOTALS_ID: {
                // URI
                Uri baseUri = GamePlayerSummaries.contentUri;

                // Projection
                String[] projection = new String[]{
                        "total_holes",
                        "total_par",
                        "total_score",
                        "total_to_par",
                        "owner",
                        "player_name",
                        "profile_image_filename"
                };

                // Selection arguments
                String gamePlayerUid = gamePlayerUuid != null ? gamePlayerUuid : "";
                String[] selectionArgs = new String[]{gamePlayerUid};
                String selection = "game_player_uuid = ?";

                // Create the cursor
                loader = new CursorLoader(
                        getActivity(),
                        baseUri,
                        projection,
                        selection,
                        selectionArgs,
                        null);
                break;
            }
        }

        return loader;
    }

    /**
     * The list loaders keep refreshing the screen. The image loaders run once in sequence, holes
     * then totals, and each copies its values out before destroying itself. The totals step then
     * starts the share task.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
        switch (cursorLoader.getId()) {
            case LOADER_SCORECARD_HOLES_ID: {
                // The loader still owns this cursor, so the adapter must not close it.
                scorecardAdapter.swapCursor(data);
                progressWrapper.setVisibility(View.GONE);
                break;
            }
            case LOADER_SCORECARD_TOTALS_ID: {
                // An empty result shows zeros, "E" and no name, instead of leaving the previous
                // values in place.
                if (data.getCount() > 0) {
                    data.moveToFirst();

                    // Set hole totals info
                    if (!data.isNull(data.getColumnIndex("total_holes"))) {
                        int totHoles = data.getInt(data.getColumnIndex("total_holes"));
                        totalHolesView.setText(totHoles + "");
                    } else {
                        totalHolesView.setText("0");
                    }

                    // Set total par info
                    if (!data.isNull(data.getColumnIndex("total_par"))) {
                        int totPar = data.getInt(data.getColumnIndex("total_par"));
                        totalParView.setText(totPar + "");
                    } else {
                        totalParView.setText("0");
                    }

                    // Set total score info
                    if (!data.isNull(data.getColumnIndex("total_score"))) {
                        int totScore = data.getInt(data.getColumnIndex("total_score"));
                        totalScoreView.setText(totScore + "");
                    } else {
                        totalScoreView.setText("0");
                    }

                    // Set total to par info
                    if (!data.isNull(data.getColumnIndex("total_to_par"))) {
                        int totToPar = data.getInt(data.getColumnIndex("total_to_par"));
                        String totToParStr;

                        // For example, 3 shows "+3", 0 shows "E" and -2 shows "-2". A null total
                        // also shows "E".
                        if (totToPar > 0) {
                            totToParStr = "+" + String.valueOf(totToPar);
                        } else if (totToPar == 0) {
                            totToParStr = "E";
                        } else {
                            totToParStr = String.valueOf(totToPar);
                        }
                        totalToParView.setText(totToParStr);
                    } else {
                        totalToParView.setText("E");
                    }

                    // Owner
                    int ownerId = 0;
                    // ownerId stays 0 when the column is null, so only an explicit 1 gets the
                    // unnamed-you label.
                    if (!data.isNull(data.getColumnIndex("owner"))) {
                        ownerId = data.getInt(data.getColumnIndex("owner"));
                    }

                    // Player name
                    String name = null;
                    if (!data.isNull(data.getColumnIndex("player_name"))) {
                        name = data.getString(data.getColumnIndex("player_name"));
                    }

                    // A non-empty stored name always wins over the unnamed label.
                    if (!TextUtils.isEmpty(name)) {
                        playerNameView.setText(name);
                    } else if (TextUtils.isEmpty(name) && ownerId == 1) {
                        playerNameView.setText(getString(R.string.players_unnamed_you));
                    } else {
                        playerNameView.setText("");
                    }
                } else {
                    totalHolesView.setText("0");
                    totalParView.setText("0");
                    totalScoreView.setText("0");
                    totalToParView.setText("E");
                    playerNameView.setText("");
                }

                break;
            }
            case LOADER_SCORECARD_IMAGE_HOLES_ID: {
                // A fresh list each time, so a repeated share never carries rows over from an
                // earlier run.
                holes = new ArrayList<HoleScores>();
                if (data.getCount() > 0) {
                    // The fresh cursor sits before its first row, so moveToNext visits every row
                    // starting with the first.
                    while (data.moveToNext()) {
                        HoleScores hole = new HoleScores();

                        // Hole
                        if (!data.isNull(data.getColumnIndex("hole"))) {
                            // A null column is stored as null and drawn as an empty string.
                            hole.hole = data.getInt(data.getColumnIndex("hole"));
                        } else {
                            hole.hole = null;
                        }

                        // Par
                        if (!data.isNull(data.getColumnIndex("par"))) {
                            hole.par = data.getInt(data.getColumnIndex("par"));
                        } else {
                            hole.par = null;
                        }

                        // Score
                        if (!data.isNull(data.getColumnIndex("score"))) {
                            hole.score = data.getInt(data.getColumnIndex("score"));
                        } else {
                            hole.score = null;
                        }

                        // To par
                        if (!data.isNull(data.getColumnIndex("to_par"))) {
                            hole.toPar = data.getInt(data.getColumnIndex("to_par"));
                        } else {
                            hole.toPar = null;
                        }

                        // Cumulative to par
                        if (!data.isNull(data.getColumnIndex("cumulative_to_par"))) {
                            hole.cumulativeToPar = data.getInt(data.getColumnIndex("cumulative_to_par"));
                        } else {
                            hole.cumulativeToPar = null;
                        }

                        holes.add(hole);
                    }
                }
                // Destroying the loader makes the next setGameInfo start a new query. Otherwise
                // initLoader would reuse this loader and hand back its old data.
                getActivity().getSupportLoaderManager().destroyLoader(cursorLoader.getId());

                // Initialize totals loader
                getActivity().getSupportLoaderManager().initLoader(LOADER_SCORECARD_IMAGE_TOTALS_ID, null, this);
                break;
            }
            case LOADER_SCORECARD_IMAGE_TOTALS_ID: {
                if (data.getCount() > 0) {
                    data.moveToFirst();

                    // Total holes
                    if (!data.isNull(data.getColumnIndex("total_holes"))) {
                        totalHoles = data.getInt(data.getColumnIndex("total_holes"));
                    }

                    // Total par
                    if (!data.isNull(data.getColumnIndex("total_par"))) {
                        totalPar = data.getInt(data.getColumnIndex("total_par"));
                    }

                    // Total score
                    if (!data.isNull(data.getColumnIndex("total_score"))) {
                        totalScore = data.getInt(data.getColumnIndex("total_score"));
                    }

                    // Total to par
                    if (!data.isNull(data.getColumnIndex("total_to_par"))) {
                        totalToPar = data.getInt(data.getColumnIndex("total_to_par"));
                    }

                    // Owner
                    if (!data.isNull(data.getColumnIndex("owner"))) {
                        owner = data.getInt(data.getColumnIndex("owner"));
                    }

                    // Player name
                    if (!data.isNull(data.getColumnIndex("player_name"))) {
                        playerName = data.getString(data.getColumnIndex("player_name"));
                    }

                    // Profile image filename
                    if (!data.isNull(data.getColumnIndex("profile_image_filename"))) {
                        profileImageFilename = data.getString(data.getColumnIndex("profile_image_filename"));
                    }
                }
                getActivity().getSupportLoaderManager().destroyLoader(cursorLoader.getId());

                // The image is built off the main thread, and onPostExecute opens the share
                // chooser.
                shareImageTask = new com.jalsavio.fragments.ScorecardShareTask(this);
                shareImageTask.execute();
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Only the list holes loader hands its cursor to an adapter. The other loaders copy their
        // values out, so there is nothing else to release.
        switch (cursorLoader.getId()) {
            case LOADER_SCORECARD_HOLES_ID: {
                scorecardAdapter.swapCursor(null);
                break;
            }
        }
    }

    /**
     * Entry point for sharing. It stores the name and date printed on the image and starts the
     * image holes loader. gameDate must parse with ScoreResources.dateTimeFormat, or no image URI
     * is produced.
     */
    public void setGameInfo(String gameName, String gameDate) {
        this.gameName = gameName;
        this.gameDate = gameDate;
        getActivity().getSupportLoaderManager().initLoader(LOADER_SCORECARD_IMAGE_HOLES_ID, null, this);
    }

    /**
     * Draws the scorecard into a 480-pixel-wide PNG and stores it through ScorecardImageManager,
     * on the share task's background thread. Returns null if the date cannot be parsed or storing
     * fails, and then no chooser opens.
     */
    Uri createScorecardImage() {
        // Get the number of holes
        int countHoles = holes.size();

        // Constants
        final int margin = 21;
        // Height budget in pixels: 367 above the first hole row, 47 per hole, and a final 47 for
        // the footer line.
        final int scorecardHeaderHeight = 295;
        final int scorecardTitleHeight = 72;
        final int scorecardRow = 47;
        final int scorecardHeaderRow = 47;
        final int imageWidth = 480;

        // Determine the image height
        int imageHeight = scorecardHeaderHeight + scorecardTitleHeight + (countHoles * scorecardRow)
                + scorecardHeaderRow;
        // For example, 18 holes give 414 + 18 × 47 = 1260, while 8 holes give 790, which is raised
        // to 800.
        imageHeight = imageHeight > 800 ? imageHeight : 800; // Fix to minimum 800px height.

        // Vertical position marker
        int heightPos = 0;

        // Get strings
        String gameNameStr = gameName;
        String gameDateStr = gameDate;

        // Create bitmap
        Bitmap bm = Bitmap.createBitmap(imageWidth, imageHeight, Config.ARGB_8888);
        // DENSITY_NONE keeps the bitmap from being density-scaled, so every coordinate below is a
        // raw pixel.
        bm.setDensity(Bitmap.DENSITY_NONE);
        Canvas canvas = new Canvas(bm);

        // Draw white background
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();

        // Profile image
        Bitmap profileBitmap = null;
        // Falls back to the bundled default image when there is no filename or the file fails to
        // decode.
        if (profileImageFilename != null) {
            profileBitmap = ImageResizer.decodeFile(
                    ImageUtils.getImagePath(getActivity(), profileImageFilename, false),
                    imageWidth,
                    imageWidth / 2,
                    null);
        }
        if (profileBitmap == null) {
            profileBitmap = ImageResizer.decodeResource(
                    getResources(),
                    R.drawable.img_profile_default,
                    imageWidth,
                    imageWidth / 2,
                    null);
        }
        if (profileBitmap != null) {
            // The decode is only guided by the requested bounds. Scaling forces exactly 480 × 240
            // so the photo fills the header area.
            profileBitmap = Bitmap.createScaledBitmap(profileBitmap, imageWidth, imageWidth / 2, true);
            canvas.drawBitmap(profileBitmap, 0, 0, null);
        }

        // Draw transparent black over the profile picture
        paint.setColor(Color.parseColor("#66000000"));
        // An alpha of 0x66 is about 40% black over the 480 × 240 photo, under the white name text.
        canvas.drawRect(0, 0, imageWidth, imageWidth / 2, paint);

        // Draw blue header
        paint.setColor(Color.parseColor("#1882F9"));
        // The blue band from 302 to 366 holds the column labels (baseline 326) and the totals
        // (baseline 356).
        canvas.drawRect(0, 302, imageWidth, 366, paint);

        // Draw row background
        paint.setColor(getActivity().getResources().getColor(R.color.row_odd));
        for (int i = 0; i < countHoles; ++i) {
            if (i % 2 == 0) {
                // Hole rows start at 367 + 47 × i, so for even i this fills the band of hole i + 1.
                // The first, third and later odd-numbered holes are shaded; i = 0 fills 367 to
                // 414.
                int rowTop = scorecardHeaderHeight + scorecardTitleHeight + (scorecardRow * i);
                canvas.drawRect(0, rowTop, imageWidth, rowTop + scorecardRow, paint);
            }
        }

        // Set up fonts
        AssetManager am = getActivity().getAssets();
        // These files must exist under assets/fonts, or createFromAsset fails.
        final Typeface font = Typeface.createFromAsset(am, "fonts/Roboto-Regular.ttf");
        final Typeface fontBold = Typeface.createFromAsset(am, "fonts/Roboto-Bold.ttf");
        final Typeface fontThin = Typeface.createFromAsset(am, "fonts/Roboto-Thin.ttf");

        // Reusable text elements
        String text;
        int x, y;

        // Get the player name
        String playerNameStr = "";
        if (!TextUtils.isEmpty(playerName)) {
            playerNameStr = playerName;
        } else if (TextUtils.isEmpty(playerName) && owner != null && owner == 1) {
            playerNameStr = getString(R.string.players_unnamed);
        }

        // Draw player name
        Paint ppaint = new Paint();
        ppaint.setAntiAlias(true);
        ppaint.setColor(Color.WHITE);
        ppaint.setTextSize(34);
        ppaint.setTypeface(fontBold);
        ppaint.setTextAlign(Align.LEFT);
        text = playerNameStr;
        x = margin;
        // Baselines from the top: the name at 240 − 56 = 184, the tagline at 215, the game name at
        // 266 and the date at 290.
        y = (imageWidth / 2) - 56;
        canvas.drawText(text, x, y, ppaint);
        heightPos = y;

        // Draw sub-header
        Paint subPaint = new Paint();
        subPaint.setAntiAlias(true);
        subPaint.setColor(Color.WHITE);
        subPaint.setTextSize(18);
        subPaint.setTypeface(font);
        subPaint.setTextAlign(Align.LEFT);
        text = getString(R.string.share_via_jalsavio_for_android);
        x = margin;
        y = heightPos + 31;
        canvas.drawText(text, x, y, subPaint);
        heightPos = y;

        // Draw game name
        Paint nameDatePaint = new Paint();
        nameDatePaint.setAntiAlias(true);
        nameDatePaint.setColor(Color.BLACK);
        nameDatePaint.setTextSize(20);
        nameDatePaint.setTypeface(font);
        nameDatePaint.setTextAlign(Align.CENTER);
        text = gameNameStr;
        x = imageWidth / 2;
        y = (imageWidth / 2) + 26;
        canvas.drawText(text, x, y, nameDatePaint);
        heightPos = y;

        // Draw game date
        Paint datePaint = new Paint();
        datePaint.setAntiAlias(true);
        datePaint.setColor(Color.BLACK);
        datePaint.setTextSize(16);
        datePaint.setTypeface(fontThin);
        datePaint.setTextAlign(Align.CENTER);
        text = gameDateStr;
        x = imageWidth / 2;
        y = heightPos + 24;
        canvas.drawText(text, x, y, datePaint);
        heightPos = y;

        // This 12-pixel step puts heightPos at 302, the top of the blue band, so the labels land
        // at 326 and the totals at 356.
        heightPos += 12;

        // Draw scorecard headers
        Paint ptPaint = new Paint();
        ptPaint.setAntiAlias(true);
        ptPaint.setColor(Color.WHITE);
        ptPaint.setTextSize(16);
        ptPaint.setTypeface(fontThin);
        ptPaint.setTextAlign(Align.CENTER);
        text = getString(R.string.scorecard_hole);
        // Labels, totals and hole rows share these x positions: hole centred at 38, par at 108,
        // score left-aligned from 170, and to par centred at 443.
        x = margin + 17;
        y = heightPos + 24;
        canvas.drawText(text, x, y, ptPaint);
        heightPos = y;

        text = getString(R.string.score_par);
        x = margin + 87;
        y = heightPos;
        canvas.drawText(text, x, y, ptPaint);

        ptPaint.setTextAlign(Align.LEFT);
        text = getString(R.string.scorecard_score);
        x = margin + 149;
        y = heightPos;
        canvas.drawText(text, x, y, ptPaint);

        ptPaint.setTextAlign(Align.CENTER);
        text = getString(R.string.scorecard_to_par_symbol);
        x = margin + 422;
        y = heightPos;
        canvas.drawText(text, x, y, ptPaint);

        // Draw totals
        heightPos += 30;

        // Same formatting as the on-screen totals: a null shows "0", and to par shows "+n", "E" or
        // the negative number.
        String totHoles = (totalHoles != null) ? totalHoles + "" : "0";
        String totPar = (totalPar != null) ? totalPar + "" : "0";
        String totScore = (totalScore != null) ? totalScore + "" : "0";
        String totToPar;
        if (totalToPar != null) {
            if (totalToPar > 0) {
                totToPar = "+" + totalToPar;
            } else if (totalToPar == 0) {
                totToPar = "E";
            } else {
                totToPar = totalToPar + "";
            }
        } else {
            totToPar = "E";
        }

        Paint totPaint = new Paint();
        totPaint.setAntiAlias(true);
        totPaint.setColor(Color.WHITE);
        totPaint.setTextSize(20);
        totPaint.setTypeface(font);
        totPaint.setTextAlign(Align.CENTER);
        text = totHoles;
        x = margin + 17;
        y = heightPos;
        canvas.drawText(text, x, y, totPaint);

        text = totPar;
        x = margin + 87;
        y = heightPos;
        canvas.drawText(text, x, y, totPaint);

        totPaint.setTextAlign(Align.LEFT);
        text = totScore;
        x = margin + 149;
        y = heightPos;
        canvas.drawText(text, x, y, totPaint);

        totPaint.setTextAlign(Align.CENTER);
        text = totToPar;
        x = margin + 422;
        y = heightPos;
        canvas.drawText(text, x, y, totPaint);

        // Draw holes
        Paint holePaint = new Paint();
        holePaint.setAntiAlias(true);
        holePaint.setColor(Color.BLACK);
        holePaint.setTextSize(20);
        holePaint.setTypeface(font);

        // The first row's baseline is 367 + 31 = 398, inside its band of 367 to 414. Each later
        // row adds 47.
        for (int i = 0; i < countHoles; ++i) {
            HoleScores holeScore = holes.get(i);
            // Text baseline of the row
            int height = scorecardHeaderHeight + scorecardTitleHeight + (scorecardRow * i) + 31;
            int circleDrawable = 0;
            int circleTextColor = Color.BLACK;

            String hole = "";
            String par = "";
            String score = "";
            String name = "";
            String toPar = "";

            // Hole
            if (holeScore.hole != null) {
                hole = holeScore.hole + "";
            }

            // Par
            if (holeScore.par != null) {
                par = holeScore.par + "";
            }

            // Score
            if (holeScore.score != null) {
                score = holeScore.score + "";
            }

            // Name
            if (holeScore.toPar != null) {
                // A score of 1 is labelled an ace whatever the par. Otherwise the label comes from
                // to_par, and -10 is the lookup fallback that leaves the name blank.
                if (holeScore.score == 1) {
                    name = getString(R.string.score_ace);
                } else if (ScoreResources.scoreLabels.get(holeScore.toPar, -10) != -10) {
                    name = getString(ScoreResources.scoreLabels.get(holeScore.toPar));
                }
            }

            // To Par
            if (holeScore.score != null && holeScore.cumulativeToPar != null) {
                // This column shows the running total from cumulative_to_par, not this hole's own
                // to_par.
                if (holeScore.cumulativeToPar > 0) {
                    toPar = "+" + holeScore.cumulativeToPar;
                } else if (holeScore.cumulativeToPar == 0) {
                    toPar = "E";
                } else {
                    toPar = holeScore.cumulativeToPar + "";
                }
            }

            // Circle
            if (holeScore.toPar != null) {
                if (holeScore.score == 1) {
                    circleDrawable = R.drawable.circle_ace;
                    circleTextColor = Color.WHITE;
                } else if (ScoreResources.scorecardCircleDrawables.get(holeScore.toPar, -10) != -10) {
                    circleDrawable = ScoreResources.scorecardCircleDrawables.get(holeScore.toPar);
                    if (holeScore.toPar < 1) {
                        circleTextColor = Color.WHITE;
                    }
                } else {
                    circleDrawable = R.drawable.scorecard_circle_other;
                }
            }

            // Draw hole strings
            holePaint.setColor(Color.BLACK);
            holePaint.setTextAlign(Align.CENTER);
            canvas.drawText(hole, margin + 17, height, holePaint);
            canvas.drawText(par, margin + 87, height, holePaint);
            canvas.drawText(toPar, margin + 422, height, holePaint);

            holePaint.setTextAlign(Align.LEFT);
            canvas.drawText(name, margin + 188, height, holePaint);

            // Draw score circle
            if (circleDrawable != 0) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inDensity = DisplayMetrics.DENSITY_DEFAULT;
                Drawable drawable = getResources().getDrawable(circleDrawable);
                // The circle is 35 × 35 pixels, spanning x 163 to 198 and from 25 above to 10
                // below the baseline. The score text centred at 180 therefore sits in its middle.
                drawable.setBounds(margin + 142, (height - 25), margin + 177, (height + 10));
                drawable.draw(canvas);
            }

            // Score string
            holePaint.setColor(circleTextColor);
            holePaint.setTextAlign(Align.CENTER);
            canvas.drawText(score, margin + 159, height, holePaint);
        }

        // Draw footer URL
        Paint urlPaint = new Paint();
        urlPaint.setAntiAlias(true);
        urlPaint.setColor(Color.parseColor("#cccccc"));
        urlPaint.setTextSize(20);
        urlPaint.setTypeface(font);
        urlPaint.setTextAlign(Align.CENTER);
        text = getString(R.string.share_jalsavio_url);
        x = imageWidth / 2;
        // The footer line sits 18 pixels above the bottom edge, inside the final 47-pixel band.
        y = imageHeight - 18;
        canvas.drawText(text, x, y, urlPaint);

        // Get the image URI
        Uri imageUri = null;
        try {
            SimpleDateFormat filenameFormat;
            Date parsedDate = ScoreResources.dateTimeFormat.parse(gameDate);
            String filename;

            // For example, a game named "Sunday Round #2!" becomes "Sunday_Round_2". Runs of
            // non-word characters turn into one underscore, and underscores at either end are
            // removed. In the app name only spaces are replaced.
            filenameFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm");
            filename = getString(R.string.app_name).replaceAll(" ", "_") + "_"
                    + getString(R.string.share_scorecard) + "_"
                    + gameName.replaceAll("[^\\w]+", "_").replaceAll("^_+", "").replaceAll("_+$", "") + "_"
                    + filenameFormat.format(parsedDate) + ".png";

            imageUri = ScorecardImageManager.storeScorecardImage(getActivity(), filename, bm);
        } catch (Exception e) {
            // Any failure, including an unparsable gameDate, is reported as non-fatal and leaves
            // imageUri null.
            Analytics.sendException(Thread.currentThread().getName(), e, false);
            Log.e("ScorecardFragment", "Failed to get the scorecard image URI", e);
        }

        return imageUri;
    }

    /**
     * Builds and stores the image in the background, then offers it through ACTION_SEND.
     */
    private class ScorecardShareTask extends AsyncTask<Void, Void, Uri> {

        /**
         * doInBackground reaches the fragment only through this reference, and yields null if the
         * fragment has been collected.
         */
        final WeakReference<ScorecardFragment> fragmentRef;

        ScorecardShareTask(ScorecardFragment fragment) {
            super();
            fragmentRef = new WeakReference<ScorecardFragment>(fragment);
        }

        @Override
        protected Uri doInBackground(Void... params) {
            Uri imageUri = null;
            ScorecardFragment fragment = fragmentRef.get();

            if (fragment != null) {
                imageUri = fragment.createScorecardImage();
            }

            return imageUri;
        }

        @Override
        protected void onPostExecute(Uri uri) {
            // Hides the indicator that the image holes loader showed, whether or not an image was
            // produced.
            progressBarListener.hide();

            // Show the share option after the image is created
            if (uri != null) {
                final Intent intent = new Intent(Intent.ACTION_SEND);
                // The arguments bundle, with the game and player uuid keys, is copied into the
                // send intent as extras.
                intent.putExtras(getArguments());
                intent.setType("image/png");
                intent.putExtra(Intent.EXTRA_STREAM, uri);

                startActivity(Intent.createChooser(intent, getString(R.string.share_create_chooser_title)));
            }
        }
    }

}
