package com.jalsavio.fragments;

import android.app.Activity;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalsavio.R;
import com.jalsavio.constants.ScoreResources;
import com.jalsavio.provider.GamePlayerPositions;
import com.jalsavio.utils.Analytics;
import com.jalsavio.utils.ImageUtils;
import com.jalsavio.utils.ScorecardImageManager;
import com.jalsavio.utils.images.ImageResizer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists a game's players by position through loader 100. Loader 101 reads the same rows into
 * players so they can be drawn as a shareable image.
 */
public class LeaderboardFragment extends ListFragment
implements LoaderManager.LoaderCallbacks<Cursor> {
OnPlayerUuidSelectedListener playerSelectedListener;
ProgressCallback progressBarListener;
private ListView listView;
private SimpleCursorAdapter adapter; // The cursor adapter for this view
/**
 * Filled only by loader 101 and read by createShareImageUri.
 */
private List<PlayerRowData> players;
private String gameUuid; // The game this leaderboard shows
private LinearLayout progressWrapper;
private LeaderboardShareTask imageTask;
private String shareTitle; // Used when constructing the leaderboard image
/**
 * Must parse with ScoreResources.dateTimeFormat, or the image is drawn but never stored.
 */
private String shareDate;

// Whether to load profile images or not
boolean loadProfileImagePermission;

public static LeaderboardFragment newInstance(String gameUuid, boolean loadProfileImagePermission) {
	// Create new instance of fragment and pass data to the newly
	// instantiated fragment using a bundle
	LeaderboardFragment fragment = new LeaderboardFragment();
	Bundle args = new Bundle();
	args.putString("game_uuid_key", gameUuid);
	args.putBoolean("permission_to_load_profile_image_key", loadProfileImagePermission);
	fragment.setArguments(args);
	return fragment;
}

@Override
public void onSaveInstanceState(Bundle outState) {
	// Store the current game ID
	if (this.gameUuid != null) {
		outState.putString("game_uuid_state", this.gameUuid);
	}
	// Track the permission state
	outState.putBoolean("load_profile_image_permission_state", this.loadProfileImagePermission);

	super.onSaveInstanceState(outState);
}

/**
 * Saved state, when present, replaces the argument values.
 */
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	if (this.getArguments() != null) {
		this.gameUuid = this.getArguments().getString("game_uuid_key");
		this.loadProfileImagePermission = this.getArguments().getBoolean("permission_to_load_profile_image_key");
	} else {
		this.gameUuid = null;
		this.loadProfileImagePermission = false;
	}

	if (savedInstanceState != null) {
		// Restore value of members from saved state
		this.gameUuid = savedInstanceState.getString("game_uuid_state");
		this.loadProfileImagePermission = savedInstanceState.getBoolean("load_profile_image_permission_state", false);
	}
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
	View view = inflater.inflate(R.layout.fragment_leaderboard, container, false);

	this.listView = (ListView) view.findViewById(android.R.id.list);

	return view;
}

/**
 * progressWrapper is shown here and hidden when loader 100 delivers its cursor.
 */
@Override
public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);

	// Retrieve progress bar
	this.progressWrapper = (LinearLayout) this.getView().findViewById(R.id.progress_wrapper);
	this.progressWrapper.setVisibility(View.VISIBLE);

	// Set click listener
	this.listView.setOnItemClickListener(new LeaderboardItemClickListener(this));

	// Fields from ContentProvider to map
	String[] columnsToMap = new String[] {
			"total_to_par",
			"total_score",
			"player_name",
			"profile_image_filename",
			"position"
	};
	// { list of fields to add } (using the above columns)
	int[] idsOfFieldsToMapTo = new int[] {
			R.id.text_total_to_par, R.id.text_total_score, R.id.text_player_name, R.id.img_profile_picture, R.id.text_position
	};

	// columnsToMap and idsOfFieldsToMapTo pair up by index; for example, the fifth column,
	// position, fills text_position. Keep both arrays in the same order. The adapter starts with
	// no cursor until loader 100 delivers one.
	this.adapter = new SimpleCursorAdapter(this.getActivity(),
			R.layout.list_item_leaderboard, null, columnsToMap,
			idsOfFieldsToMapTo, 0);
	// Extended cursor-binding behavior
	this.adapter.setViewBinder(new LeaderboardCursorBinder(this));

	this.setListAdapter(this.adapter);

	// Initialize the loaders
	this.getActivity().getSupportLoaderManager().initLoader(100, null, this);
}

/*
 * Check that the host activity implements the needed listeners
 */
@Override
public void onAttach(Activity activity) {
	super.onAttach(activity);

	// Verify that this activity has implemented OnPlayerUuidSelectedListener
	try {
		this.playerSelectedListener = (OnPlayerUuidSelectedListener) activity;
	} catch (ClassCastException e) {
		Analytics.sendException(Thread.currentThread().getName(), e, true);
		// The activity doesn't implement the interface, throw exception
		throw new ClassCastException(activity.toString()
				+ " must implement OnPlayerUuidSelectedListener");
	}

	// Verify that the host activity implements the callback interface
	try {
		this.progressBarListener = (ProgressCallback) activity;
	} catch (ClassCastException e) {
		Analytics.sendException(Thread.currentThread().getName(), e, true);
		// The activity doesn't implement the interface, throw exception
		throw new ClassCastException(activity.toString()
				+ " must implement ProgressCallback");
	}
}

/*************************************
 *
 * Loader callback methods
 *
 */

@Override
public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
	Loader<Cursor> loader = null;

	switch (loaderId) {
		// Rows are ordered by position, with ties broken by player name.
		case 100:
			// A missing game UUID is replaced so that the selection argument array never holds
			// null.
			String gameUuidVal = "";
			if (this.gameUuid != null) {
				gameUuidVal = this.gameUuid;
			}
			String[] projection = {
					"_id", "game_player_uuid", "player_name",
					"profile_image_filename",
					"total_score", "total_par",
					"total_to_par", "position"
			};
			String[] selectionArgs = {gameUuidVal};
			loader = new CursorLoader(this.getActivity(), GamePlayerPositions.contentUri,
					projection,
					"game_uuid = ?",
					selectionArgs,
					"position ASC, player_name ASC"); // Order by position, then player name
			break;
		// Loader 101 selects owner instead of game_player_uuid, because the image labels unnamed
		// owned players. It also calls showProgress before loading.
		case 101:
			String shareGameUuidVal = "";
			if (this.gameUuid != null) {
				shareGameUuidVal = this.gameUuid;
			}
			String[] shareProjection = {
					"_id", "owner", "player_name",
					"profile_image_filename",
					"total_score", "total_par",
					"total_to_par", "position"
			};
			String[] shareSelectionArgs = {shareGameUuidVal};
			this.progressBarListener.showProgress();
			loader = new CursorLoader(this.getActivity(), GamePlayerPositions.contentUri,
					shareProjection,
					"game_uuid = ?",
					shareSelectionArgs,
					"position ASC, player_name ASC"); // Order by position, then player name
			break;
	}

	return loader;
}

@Override
public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
	switch (loader.getId()) {
		case 100:
			// Hands the cursor to the adapter and hides the progress wrapper shown in onActivityCreated(Bundle).
			this.adapter.swapCursor(c);
			this.progressWrapper.setVisibility(View.GONE);
			break;
		case 101:
			// players is rebuilt on every delivery. An empty result gives an image with only the
			// header and footer.
			this.players = new ArrayList<PlayerRowData>();

			if (c.getCount() > 0) {
				while (c.moveToNext()) {
					PlayerRowData p = new PlayerRowData();

					// Total score
					if (!c.isNull(c.getColumnIndex("total_score"))) {
						p.totalScore = c.getInt(c.getColumnIndex("total_score"));
					} else {
						p.totalScore = null;
					}

					// Total par
					if (!c.isNull(c.getColumnIndex("total_par"))) {
						p.totalPar = c.getInt(c.getColumnIndex("total_par"));
					} else {
						p.totalPar = null;
					}

					// Total to par
					if (!c.isNull(c.getColumnIndex("total_to_par"))) {
						p.totalToPar = c.getInt(c.getColumnIndex("total_to_par"));
					} else {
						p.totalToPar = null;
					}

					// Player owner
					if (!c.isNull(c.getColumnIndex("owner"))) {
						p.owner = c.getInt(c.getColumnIndex("owner"));
					} else {
						p.owner = null;
					}

					// Player name
					if (!c.isNull(c.getColumnIndex("player_name"))) {
						p.playerName = c.getString(c.getColumnIndex("player_name"));
					} else {
						p.playerName = null;
					}

					// Profile image filename
					if (!c.isNull(c.getColumnIndex("profile_image_filename"))) {
						p.profileImageFilename = c.getString(c.getColumnIndex("profile_image_filename"));
					} else {
						p.profileImageFilename = null;
					}

					// Position
					if (!c.isNull(c.getColumnIndex("position"))) {
						p.position = c.getInt(c.getColumnIndex("position"));
					} else {
						p.position = null;
					}

					this.players.add(p);
				}
			}

			// Reached only after every row has been copied into players.
			this.getActivity().getSupportLoaderManager().destroyLoader(loader.getId());

			// Start creating the leaderboard bitmap for the user
			this.imageTask = new LeaderboardShareTask(this);
			// The image is built from the copied players list, not from the cursor.
			this.imageTask.execute();
			break;
	}
}

@Override
public void onLoaderReset(Loader<Cursor> loader) {
	// Loader 101 keeps no cursor, so only loader 100 needs the adapter's cursor cleared.
	switch (loader.getId()) {
		case 100:
			this.adapter.swapCursor(null);
			break;
	}
}

/*
 * Set whether to load profile images and reload the leaderboard.
 */
public void setLoadProfileImagePermission(boolean loadProfileImagePermission) {
	// While getActivity() is null only the field changes and nothing is reloaded.
	this.loadProfileImagePermission = loadProfileImagePermission;

	if (this.getActivity() != null) {
		this.getActivity().getSupportLoaderManager().restartLoader(100, null, this);
	}
}

// Set the share information necessary for leaderboard sharing
public void setShareInfo(String scoreTitle, String scoreDate) {
	// Both values are drawn into the image, so they must be set before loader 101 starts below.
	this.shareTitle = scoreTitle;
	this.shareDate = scoreDate;

	// Load info
	this.getActivity().getSupportLoaderManager().initLoader(101, null, this);
}

/*
 * Draws the leaderboard into a single bitmap with a header, one row per player
 * and the share URL at the bottom, stores it and returns its URI.
 */
Uri createShareImageUri() {
	Bitmap.Config config = Bitmap.Config.ARGB_8888;
	int imageWidth = 480;
	// 480 - 8 = 472 px, leaving a 4 px margin on each side.
	int rowWidth = imageWidth - (2 * 4); // Adjust based on left/right margins
	int rowHeight = 118;
	int rowMargin = 4; // Gap between rows
	int headerLeftMargin = 4; // Left margin of the rows
	int headerHeight = 64; // Game title/date at top
	// There are as many images are there are players, and for each there's a margin
	int playerImageHeight = this.players.size() * rowHeight + (this.players.size() * rowMargin);
	int footerUrlHeight = 47;
	// The total height is the sum of the player images and header
	int imageHeight = headerHeight + playerImageHeight + footerUrlHeight;
	String leaderboardTitle = this.shareTitle;
	String leaderboardDate = this.shareDate;

	Bitmap myBitmap = Bitmap.createBitmap(imageWidth, imageHeight, config);
	// DENSITY_NONE marks the bitmap as having no density, so it is not rescaled for the screen when
	// drawn.
	myBitmap.setDensity(Bitmap.DENSITY_NONE);
	Canvas canvas = new Canvas(myBitmap);
	// Flood fill background as it appears in the image
	canvas.drawColor(Color.WHITE);

	Paint paint = new Paint();
	AssetManager am = this.getActivity().getAssets();
	// The fonts are loaded on every call, and createFromAsset throws if an asset file is missing.
	Typeface font_roboto_regular = Typeface.createFromAsset(am, "fonts/Roboto-Regular.ttf");
	Typeface font_roboto_bold = Typeface.createFromAsset(am, "fonts/Roboto-Bold.ttf");
	Typeface font_roboto_thin = Typeface.createFromAsset(am, "fonts/Roboto-Thin.ttf");

	// Leaderboard title
	paint = new Paint();
	paint.setAntiAlias(true);
	paint.setColor(Color.BLACK);
	paint.setTextSize(20);
	paint.setTypeface(font_roboto_regular);
	paint.setTextAlign(Paint.Align.CENTER);
	// Text y values are baselines; 28 and 50 both fall inside the 64 px header.
	canvas.drawText(leaderboardTitle,
			(imageWidth / 2),
			28, paint);

	// Leaderboard scored on
	paint = new Paint();
	paint.setAntiAlias(true);
	paint.setColor(Color.BLACK);
	paint.setTextSize(16);
	paint.setTypeface(font_roboto_thin);
	paint.setTextAlign(Paint.Align.CENTER);
	canvas.drawText(leaderboardDate,
			(imageWidth / 2),
			50, paint);

	int imageOffsetTop = headerHeight;

	for (int j = 0; j < this.players.size(); j++) {
		Bitmap profileImageRaw = null;
		Bitmap profilePicture = null;
		int cropHeight = rowHeight;

		// Just use default image if something's gone wrong
		PlayerRowData player = this.players.get(j);
		if (player.profileImageFilename != null) {
			// Get a full size image
			profileImageRaw = ImageResizer.decodeFile(ImageUtils.getImagePath(this.getActivity(), player.profileImageFilename, false), rowWidth, rowHeight, null);
		}
		if (profileImageRaw == null) {
			// Retrieve default Avatar image
			// (at this point the decoded image could still be null so check after processing)
			profileImageRaw = ImageResizer.decodeResource(this.getResources(), R.drawable.img_profile_default, rowWidth, rowHeight, null);
		}

		// The picture is stretched to 472 x 236, then the middle 118 px from y 59 is kept, so
		// every row shows a centre band whatever the source aspect ratio.
		if (profileImageRaw != null) {
			// It was retrieved, now just scale it down and crop it since it may be a different height
			profilePicture = Bitmap.createScaledBitmap(profileImageRaw, rowWidth, 2 * rowHeight, true);
			// Crop the image since scaled to the correct width
			int cropStartTop = (cropHeight / 2);
			profilePicture = Bitmap.createBitmap(profilePicture, 0, cropStartTop, rowWidth, cropHeight);
		}

		if (profilePicture != null) {
			canvas.drawBitmap(profilePicture, headerLeftMargin, imageOffsetTop, null);
		}

		// Since really dark profile pictures don't show everything properly, apply a mask to the image:
		Paint maskPaint = new Paint();
		// It's a mask, so this applies overlay to original image underneath
		maskPaint.setColor(Color.parseColor("#66000000"));
		// The mask is drawn even when no picture was drawn. Alpha 0x66 is about 40% black.
		canvas.drawRect(headerLeftMargin, imageOffsetTop, headerLeftMargin + rowWidth, imageOffsetTop + rowHeight, maskPaint);

		// Position number (if not null)
		String positionText = "";
		// A missing position leaves the text empty instead of drawing "#null".
		if (player.position != null) {
			positionText = "#" + player.position;
		}
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		float positionTextSize = 24;
		paint.setTextSize(positionTextSize);
		paint.setTypeface(font_roboto_thin);
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(positionText, 17, imageOffsetTop + 33, paint);

		// Total to par
		String totalToPar = "E";
		// Positive values get a plus sign (for example +3), zero shows E, and negatives keep their
		// own minus (for example -2). A null total score shows E.
		if (player.totalScore != null && player.totalToPar != null) {
			if (player.totalToPar > 0) {
				totalToPar = "+" + player.totalToPar;
			} else if (player.totalToPar == 0) {
				totalToPar = "E";
			} else {
				totalToPar = "" + player.totalToPar;
			}
		}
		TextPaint textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		float toParTextSize = 34;
		textPaint.setTextSize(toParTextSize);
		textPaint.setTypeface(font_roboto_bold);
		textPaint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(totalToPar, 17, imageOffsetTop + 69, textPaint);

		//// Player name
		String playerNameTruncated = "";
		if (!TextUtils.isEmpty(player.playerName)) {
			// The name is cut to 472 - 107 = 365 px, measured with the same 34 px bold paint used
			// to draw it.
			playerNameTruncated = TextUtils.ellipsize(player.playerName, textPaint, (rowWidth - 107), TextUtils.TruncateAt.END).toString();
		} else {
			// An empty name gets the unnamed label only when owner is 1; otherwise nothing is
			// drawn.
			if (TextUtils.isEmpty(player.playerName) && player.owner != null && player.owner == 1) {
				// Owned player without a name
				playerNameTruncated =
						TextUtils.ellipsize(this.getString(R.string.players_unnamed), textPaint, (rowWidth - 107), TextUtils.TruncateAt.END).toString();
			}
		}
		// Shares the to-par baseline and starts 80 px to the right of it.
		canvas.drawText(playerNameTruncated, headerLeftMargin + 93, imageOffsetTop + 69, textPaint);

		// Score to par
		String playerScore = String.format("%s/%s",
				(player.totalScore != null ? "" + player.totalScore : "0"),
				(player.totalPar != null ? "" + player.totalPar : "0"));
		// Missing totals print as 0; for example, a player with no totals shows 0/0.
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		float playerScoreTextSize = 22;
		paint.setTextSize(playerScoreTextSize);
		paint.setTypeface(font_roboto_regular);
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(playerScore, 17, imageOffsetTop + 100, paint);

		// Leave the margin to the bottom
		imageOffsetTop = imageOffsetTop + rowHeight + rowMargin;
	}

	// Share URL at the bottom
	paint = new Paint();
	paint.setAntiAlias(true);
	// The footer baseline sits 18 px above the bottom, inside the 47 px footer band.
	paint.setColor(Color.parseColor("#cccccc"));
	paint.setTextSize(20);
	paint.setTypeface(font_roboto_regular);
	paint.setTextAlign(Paint.Align.CENTER);
	canvas.drawText(this.getString(R.string.share_jalsavio_url),
			(imageWidth / 2),
			(imageHeight - 18), paint);

	Uri bitmapUri = null;

	// Store the image and get its URI
	try {
		// A date that does not parse jumps to the catch, so the bitmap is not stored.
		Date parsedDate = ScoreResources.dateTimeFormat.parse(leaderboardDate);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm");
		// Each run of non-word characters in the title becomes one underscore, and leading and
		// trailing ones are stripped; for example, "Pine Hill - 18" becomes Pine_Hill_18.
		String filename = this.getString(R.string.app_name).replaceAll(" ", "_") + "_" +
				this.getString(R.string.share_leaderboard) + "_" +
				leaderboardTitle.replaceAll("[^\\w]+", "_").replaceAll("^_+", "").replaceAll("_+$", "") + "_" +
				dateFormat.format(parsedDate) + ".png";

		bitmapUri = ScorecardImageManager.storeScorecardImage(this.getActivity(), filename, myBitmap);
	} catch (Exception e) {
		Analytics.sendException(Thread.currentThread().getName(), e, false);
		Log.e("LeaderboardFragment", "Failed to get the scorecard image URI", e);
	}

	// Null whenever parsing or storing failed, so callers must handle a missing URI.
	return bitmapUri;
}
}
