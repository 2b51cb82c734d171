package com.jalsavio.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsavio.R;
import com.jalsavio.adapter.ProgressCursorAdapter;
import com.jalsavio.loader.GameCursorLoader;
import com.jalsavio.provider.Games;
import com.jalsavio.provider.GamesOwnerSummaries;
import com.jalsavio.utils.Analytics;

/**
 * Lists the past (ended) games, newest first. Loader 0 reads the games with a growing limit,
 * loader 1 adds the players to those rows, and loader 2 counts all ended games.
 */
public class ScoresActivity extends AppCompatActivity
		implements android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor> {
	private static final int PAGE_SIZE = 20;
	
	private ListView listView;
	private LinearLayout progressWrapper;
	
	private ProgressCursorAdapter adapter;
	
	/**
	 * Source rows for loader 1; set by loader 0.
	 */
	private Cursor sourceCursor;
	private int limit;
	private int totalCount;
	
	// True while no more rows can be asked for: before the first rows arrive and once all are loaded
	boolean disabled;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// This key must match the one read back in onCreate.
		outState.putInt("limit_state", limit);

		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scores);
		
		// Add Back button to the ActionBar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setLogo(R.drawable.ic_action_bar_logo);
		
		// Retrieve saved state
		if (savedInstanceState != null) {
			limit = savedInstanceState.getInt("limit_state", PAGE_SIZE);
		} else {
			limit = PAGE_SIZE;
		}
		totalCount = -1;
		disabled = true;
		
		// Shown until the first rows arrive; later pages show the adapter's progress row instead.
		progressWrapper = (LinearLayout) findViewById(R.id.progress_wrapper);
		progressWrapper.setVisibility(View.VISIBLE);
		
		listView = (ListView) findViewById(android.R.id.list);
		
        TextView emptyView = (TextView) findViewById(android.R.id.empty);
        listView.setEmptyView(emptyView);

		// Columns and view ids pair up by position. The uuid tag that ScoresItemClickListener reads
		// is set on the course name view.
		String[] cols = new String[] { "course_name",
				"game_started_at", "total_to_par",
				"total_score", "player_names" };
		int[] layoutResIds = new int[] { R.id.text_game_name,
				R.id.text_game_date, R.id.text_total_to_par,
				R.id.text_total_score, R.id.text_player_names };

		adapter = new ProgressCursorAdapter(
				this, R.layout.list_item_scores, null,
				cols, layoutResIds, 0);

		adapter.setViewBinder(new ScoresViewBinder(this));

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ScoresItemClickListener(this));
		listView.setOnScrollListener(new ScoresPagerCallback(this));

		// Initialize game counter
		getSupportLoaderManager().initLoader(2, null, this);

		// Initialize loaders
		getSupportLoaderManager().initLoader(0, null, this);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
		
		Analytics.sendScreenView("Scores");
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;

		switch (item.getItemId()) {
			case android.R.id.home: // ActionBar Back button
				Analytics.sendEvent("UI", "Click", "Back", 0L);
				Log.d("ScoresActivity", "Go back clicked");

				NavUtils.navigateUpFromSameTask(this);
				processed = true;
				break;
			default:
				processed = super.onOptionsItemSelected(item);
				break;
		}

		return processed;
	}
	
	/**
	 * Loads one more page of games. The adapter holds one cursor, so the limit grows by a page
	 * rather than the next page being read on its own. Returns true if a load was started.
	 */
	boolean loadNextPage(int page, int totalItemsCount) {
		if (disabled) {
			return false;
		}
		
		limit = limit + PAGE_SIZE;
		getSupportLoaderManager().restartLoader(0, null, this);
		
		return true;
	}

	@Override
	public android.support.v4.content.Loader<Cursor> onCreateLoader(int id,
			Bundle args) {
		android.support.v4.content.Loader<Cursor> loader = null;

		switch (id) {
			case 0: {
				String[] projection = new String[] { "_id", "game_uuid",
						"course_name", "game_started_at",
						"total_score", "total_par",
						"total_to_par" };
				loader = new android.support.v4.content.CursorLoader(this,
						GamesOwnerSummaries.contentUri.buildUpon()
								.appendQueryParameter("limit", String.valueOf(limit))
								.build(), projection,
						"game_ended_at IS NOT NULL", null,
						"game_started_at DESC");
				break;
			}
			case 1: {
				loader = new GameCursorLoader(this, sourceCursor);
				break;
			}
			case 2: {
				String[] projection = new String[] { "COUNT(*) AS count" };
				loader = new android.support.v4.content.CursorLoader(this,
						Games.contentUri, projection,
						"ended_at IS NOT NULL", null, null);
				break;
			}
		}

		return loader;
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader,
			Cursor cursor) {
		switch (loader.getId()) {
			case 0:
				// Loader 1 is made again for every new source cursor, since GameCursorLoader does
				// not watch its source.
				sourceCursor = cursor;
				getSupportLoaderManager().restartLoader(1, null, this);
				break;
			case 1:
				adapter.swapCursor(cursor);
				disabled = (totalCount != -1 && cursor.getCount() >= totalCount);
				progressWrapper.setVisibility(View.GONE);
				break;
			case 2:
				// COUNT(*) always yields exactly one row, so column 0 holds the number.
				cursor.moveToFirst();
				totalCount = cursor.getInt(0);
				adapter.setTotalCount(totalCount);
				adapter.notifyDataSetChanged();
				disabled = (adapter.getCursor() == null || adapter.getCursor().getCount() >= totalCount);
				break;
		}
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
		switch (loader.getId()) {
			case 0:
				sourceCursor = null;
				break;
			// Only loader 1 hands its cursor to the adapter.
			case 1:
				adapter.swapCursor(null);
				break;
		}
	}
	
}
