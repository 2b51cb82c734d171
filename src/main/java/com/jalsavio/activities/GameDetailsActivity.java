/*
 * Shows one game, either as a single scorecard or, with more than one player, as a two-page pager
 * holding a leaderboard (page 0) and a multiplayer scorecard (page 1). onCreate takes the game and
 * an optional game-player uuid from the intent, which saved state overrides, and starts loader 0
 * for the course name and start time shown in the action bar. Without a game-player uuid, loader 1
 * reads the game's player uuids and posts them to GameDetailsHandler; with one, showGame runs at
 * once for that player. showGame sets multiplayer, pager and pagerAdapter, which the options menu,
 * page tracking and permission callbacks read afterwards. Sharing needs storage permission, and
 * request codes 2, 3 and 4 let onRequestPermissionsResult finish each share once the user answers.
 */
package com.jalsavio.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalsavio.R;
import com.jalsavio.constants.ScoreResources;
import com.jalsavio.fragments.HoleChangeListener;
import com.jalsavio.fragments.LeaderboardFragment;
import com.jalsavio.fragments.LoadingIndicator;
import com.jalsavio.fragments.OnPlayerUuidSelectedListener;
import com.jalsavio.fragments.ProgressCallback;
import com.jalsavio.fragments.ScoreSelectionListener;
import com.jalsavio.fragments.ScorecardFragment;
import com.jalsavio.fragments.ScorecardMultiplayerFragment;
import com.jalsavio.fragments.ShareProgressView;
import com.jalsavio.provider.GamePlayers;
import com.jalsavio.provider.GameSummaries;
import com.jalsavio.utils.Analytics;
import com.jalsavio.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GameDetailsActivity extends AppCompatActivity
		implements android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor>, HoleChangeListener,
		ShareProgressView, LoadingIndicator,
		ScoreSelectionListener, OnPlayerUuidSelectedListener,
		ProgressCallback {
	
	/**
	 * Built at field initialisation with this activity; loader 1's result reaches it as a message
	 * with what = 0.
	 */
	private GameDetailsHandler handler = new GameDetailsHandler(this);
	
	private LinearLayout progressWrapper;
	private ViewPager pager;
	private PagerAdapter pagerAdapter;
	
	private String gameUuid;
	private String gamePlayerUuid;
	private String gameName;
	private String gameDate;
	private boolean multiplayer;
	private boolean firstResume;
	/**
	 * Set when onCreate gets saved state; it tells showGame to reuse the page fragments the
	 * fragment manager restored instead of creating new ones.
	 */
	private boolean stateRestored;
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Save game data to restore when fragments get restored
		if(gameUuid != null) { outState.putString("game_uuid_state", gameUuid); }
		if(gamePlayerUuid != null) {
			outState.putString("game_player_uuid_state", gamePlayerUuid);
		}
		
		// Stored unconditionally since a boolean cannot be null; the string fields are stored only
		// when set.
		outState.putBoolean("is_multiplayer_scorecard_state", multiplayer);
		if(gameName != null) { outState.putString("game_name_state", gameName); }
		if(gameDate != null) { outState.putString("game_date_state", gameDate); }
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_details);
        
        ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setLogo(R.drawable.ic_action_bar_logo);
		
		// firstResume stays true until the first onPause. The first onResume after creation therefore
		// sends no screen view, because showGame sends it. Each resume after a pause tracks the
		// current page again.
		firstResume = true;
		
		// Load initial parameter
        if (getIntent().getExtras() != null) {
			// Either extra may be missing, leaving the field null; a null game-player uuid selects
			// the loader-1 path below.
			gameUuid = getIntent().getStringExtra("game_uuid_key");
			gamePlayerUuid = getIntent().getStringExtra("game_player_uuid_key");
		} else {
			gameUuid = null;
			gamePlayerUuid = null;
		}
        
        // Retrieve saved state
  		if (savedInstanceState != null) {
  			// Values from saved state replace the intent values read above; a fresh start leaves
  			// gameName and gameDate empty until loader 0 finishes.
  			stateRestored = true;
  			gameUuid = savedInstanceState.getString("game_uuid_state");
  			gamePlayerUuid = savedInstanceState.getString(
  					"game_player_uuid_state");
  			multiplayer = savedInstanceState.getBoolean(
  					"is_multiplayer_scorecard_state", false);
  			gameName = savedInstanceState.getString("game_name_state");
  			gameDate = savedInstanceState.getString("game_date_state");
  		} else {
  			stateRestored = false;
  			multiplayer = false;
  			gameName = "";
  			gameDate = "";
  		}
        
        progressWrapper = (LinearLayout) findViewById(R.id.progress_wrapper);
        // pager stays null until showGame runs; onLoadFinished uses pager == null to tell whether
        // the game has been shown yet.
        pager = null;
    	pagerAdapter = null;
        
        // Load game data
        getSupportLoaderManager().initLoader(0, null, this);
        
        // Load game progress
        if(gamePlayerUuid == null) {
        	getSupportLoaderManager().initLoader(1, null, this);
        } else { // One player scorecard
        	// One-player path: a single-element list makes showGame choose the single scorecard,
        	// and loader 1 is never started.
        	List<String> gamePlayers = new ArrayList<String>();
        	gamePlayers.add(gamePlayerUuid);
        	
        	showGame(gameUuid, gamePlayers);
        }
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        
        // Only the pager path tracks pages here, and only from the second resume on.
        if(gamePlayerUuid == null && !firstResume) {
		    if(pager != null) {
		    	trackPage(pager.getCurrentItem());
		    }
		}
    }
	
	@Override
    protected void onPause() {
        super.onPause();
		
		firstResume = false;
    } 
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// Codes: 1 = profile images on both pager pages, 2 = share leaderboard, 3 = share single
		// scorecard, 4 = share multiplayer scorecard. Each must match the code passed to
		// checkOrRequestPermission.
		switch (requestCode) {
		case 1: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// Permission was granted.
				Log.d("GameDetailsActivity",
						"Permission granted for loading profile image");

				// pagerAdapter exists only in the multiplayer layout, and only once showGame has set
				// it (a request repeated after a rotation is answered at once), hence the check.
				// Page 0 is the leaderboard and page 1 the scorecard.
				if(pagerAdapter != null) {
					((LeaderboardFragment) ((HolesTabsPagerAdapter)
							pagerAdapter).getItem(0)).setLoadProfileImagePermission(true);
					
					((ScorecardMultiplayerFragment) ((HolesTabsPagerAdapter)
							pagerAdapter).getItem(1)).setLoadProfileImagePermission(true);
				}
				
			} else {
				Log.d("GameDetailsActivity",
						"Permission denied for loading profile image");

				if(pagerAdapter != null) {
					((LeaderboardFragment) ((HolesTabsPagerAdapter)
							pagerAdapter).getItem(0)).setLoadProfileImagePermission(false);
					
					((ScorecardMultiplayerFragment) ((HolesTabsPagerAdapter)
							pagerAdapter).getItem(1)).setLoadProfileImagePermission(false);
				}
			}
			
			break;
		}
		// The leaderboard share item is visible only in multiplayer on page 0, so pagerAdapter has
		// been set by showGame when this request was made.
		case 2: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// Permission was granted.
				Log.d("GameDetailsActivity",
						"Permission granted for sharing leaderboard");

				((LeaderboardFragment) ((HolesTabsPagerAdapter)
						pagerAdapter).getItem(0)).setShareInfo(gameName,
						gameDate);
				
			} else {
				Log.d("GameDetailsActivity",
						"Permission denied for sharing leaderboard");
			}
			
			break;
		}
		// The single scorecard lives in the R.id.scorecard container that showGame fills for one
		// player.
		case 3: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// Permission was granted.
				Log.d("GameDetailsActivity",
						"Permission granted for sharing scorecard");

				((ScorecardFragment) getSupportFragmentManager().findFragmentById(
						R.id.scorecard)).setGameInfo(gameName,
						gameDate);
				
			} else {
				Log.d("GameDetailsActivity",
						"Permission denied for sharing scorecard");
			}
			
			break;
		}
		// Page 1 of the pager holds the multiplayer scorecard.
		case 4: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// Permission was granted.
				Log.d("GameDetailsActivity",
						"Permission granted for sharing multiplayer scorecard");

					((ScorecardMultiplayerFragment) ((HolesTabsPagerAdapter)
							pagerAdapter).getItem(1)).setGameTitleAndDate(gameName,
							gameDate);
				
			} else {
				Log.d("GameDetailsActivity",
						"Permission denied for sharing multiplayer " +
						"scorecard");
			}
			
			break;
		}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_game_details_actions, menu);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;
		
		switch (item.getItemId()) {
			case R.id.action_share_leaderboard:
				Analytics.sendEvent("Options menu", "Click",
						"Share leaderboard", 0L);
				Log.d("GameDetailsActivity", "Share leaderboard clicked");

				// If the permission is already held, the name and date go to the leaderboard at
				// once; otherwise the request's answer continues the share under code 2.
				if (PermissionUtils.checkOrRequestPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						2)) {
					((LeaderboardFragment) ((HolesTabsPagerAdapter)
							pagerAdapter).getItem(0)).setShareInfo(gameName,
								gameDate);
				}
				
				processed = true;
				break;
			case R.id.action_share_scorecard:
				// multiplayer decides which fragment shares: the one in the scorecard container,
				// or pager page 1 (code 4).
				if(!multiplayer) {
					Analytics.sendEvent("Options menu", "Click",
							"Share scorecard", 0L);
					Log.d("GameDetailsActivity", "Share scorecard clicked");

					if (PermissionUtils.checkOrRequestPermission(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							3)) {
						((ScorecardFragment) getSupportFragmentManager().findFragmentById(
								R.id.scorecard)).setGameInfo(gameName,
								gameDate);
					}

					processed = true;
				} else {
					Analytics.sendEvent("Options menu", "Click",
							"Share scorecard (multiplayer)", 0L);
					Log.d("GameDetailsActivity",
							"Share multiplayer scorecard clicked");

					if (PermissionUtils.checkOrRequestPermission(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							4)) {
						((ScorecardMultiplayerFragment) ((HolesTabsPagerAdapter)
								pagerAdapter).getItem(1)).setGameTitleAndDate(gameName,
								gameDate);
					}

					processed = true;
				}
				
				break;
			case android.R.id.home:
				Analytics.sendEvent("UI", "Click", "Back", 0L);
				Log.d("GameDetailsActivity", "Go back clicked");
				
				// A game-player uuid means this instance was opened from onPlayerSelected, so
				// finish returns to the multiplayer details that opened it instead of navigating
				// up to the parent.
				if(gamePlayerUuid == null) {
					NavUtils.navigateUpFromSameTask(this);
				} else {
					finish();
				}
				
				processed = true;
				break;
			default:
				processed = super.onOptionsItemSelected(item);
				break;
		}
		
		return processed;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		// Show only the share action that fits the displayed page
		updateShareMenu(menu);
		
		return true;
	}
	
	/**
	 * Single player: the leaderboard item is hidden and the scorecard item stays as inflated.
	 * Multiplayer: page 0 shows only the leaderboard item and page 1 only the scorecard item; the
	 * pager has just these two pages.
	 */
	private void updateShareMenu(Menu menu) {
		if(!multiplayer) { // Single player game?
			menu.findItem(R.id.action_share_leaderboard).setVisible(false);
		} else { // Multiplayer game?
			if(multiplayer && pager.getCurrentItem() == 0) { // Leaderboard?
				menu.findItem(R.id.action_share_leaderboard).setVisible(true);
				menu.findItem(R.id.action_share_scorecard).setVisible(false);
			} else if(multiplayer && pager.getCurrentItem() == 1) { // Scorecard?
				menu.findItem(R.id.action_share_leaderboard).setVisible(false);
				menu.findItem(R.id.action_share_scorecard).setVisible(true);
			}
		}
	}
	
	void showGame(String gameUUID, List<String> gamePlayerUUIDs) {
		FragmentManager fm;
		FragmentTransaction transaction;
		
		// A list size of 0 or 1 selects the single scorecard and 2 or more the pager; for example
		// two player uuids give the leaderboard and multiplayer scorecard pages.
		switch(gamePlayerUUIDs.size()) {
		case 0: // Not expected situation, handled as a single player game
		case 1: // Single player game?
			Analytics.sendScreenView("Scorecard");
			multiplayer = false;
			
			// Hide pager and reveal single scorecard
			pager = (ViewPager) findViewById(R.id.pager);
			// The pager is hidden here, yet pager is still assigned, so it is no longer null after
			// this branch.
			pager.setVisibility(View.GONE);
			
			fm = getSupportFragmentManager();
			// After a rotation the fragment manager has already restored the scorecard.
			if(fm.findFragmentById(R.id.scorecard) == null) {
				transaction = fm.beginTransaction();
				transaction.add(R.id.scorecard,
						ScorecardFragment.newInstance(gameUUID, gamePlayerUUIDs.get(0)));
				transaction.commit();
			}
			break;
		default: // Multiplayer game?
			List<Fragment> fragments = null;
			
			String[] pageTitles = new String[]{
					getString(R.string.fragment_title_leaderboard),
					getString(R.string.fragment_title_scorecard)
			};
			
			// Code 1: if the permission is not yet held, the answer later updates both pages
			// through onRequestPermissionsResult.
			boolean loadProfileImagePermission =
					PermissionUtils.checkOrRequestPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					1);
			
			multiplayer = true;
			
			// Hide single scorecard and reveal pager
			FrameLayout scorecardContainer =
					(FrameLayout) findViewById(R.id.scorecard);
			scorecardContainer.setVisibility(View.GONE);
			
			// Restored page fragments are found under tags of the form "android:switcher:<pager
			// id>:<position>", the tags the support FragmentPagerAdapter gives its pages;
			// positions 0 and 1 must match the order of the fresh list below.
			if(this.stateRestored) {
				fragments = new ArrayList<Fragment>();
				
				fragments.add(getSupportFragmentManager().findFragmentByTag(
						"android:switcher:" + R.id.pager + ":" + 0));
				fragments.add(getSupportFragmentManager().findFragmentByTag(
						"android:switcher:" + R.id.pager + ":" + 1));
			} else {
				// The list order fixes the page positions that trackPage, updateShareMenu and the
				// permission callbacks rely on: leaderboard first, scorecard second.
				LeaderboardFragment leaderboardFragment =
						LeaderboardFragment.newInstance(this.gameUuid,
								loadProfileImagePermission);
				
				ScorecardMultiplayerFragment scorecardFragment =
						ScorecardMultiplayerFragment.newInstance(gameUUID,
								gamePlayerUUIDs, true,
								loadProfileImagePermission);
				
				fragments = new ArrayList<Fragment>();
				
				fragments.add(leaderboardFragment);
				fragments.add(scorecardFragment);
			}
			
			pager = (ViewPager) findViewById(R.id.pager);
			// A limit of 1 keeps the other of the two pages alive, so both fragments stay
			// available through getItem.
			pager.setOffscreenPageLimit(1);

			pagerAdapter = new HolesTabsPagerAdapter(getSupportFragmentManager(), fragments, pageTitles);

			pager.setAdapter(pagerAdapter);
			pager.setOnPageChangeListener(
					new GameDetailsPageChangeListener(this));
			
			// Records the initial page here; firstResume keeps the first onResume from sending it
			// again.
			trackPage(pager.getCurrentItem());
			
			// The menu was prepared while the game still counted as single player.
			supportInvalidateOptionsMenu();
			
			break;
		}
	}
	
	/**
	 * Maps pager positions to screen names: 0 leaderboard, 1 multiplayer scorecard, anything else
	 * "Undefined".
	 */
	final void trackPage(int position) {
		switch(position) {
		case 0:
			Analytics.sendScreenView("Leaderboard");
			break;
		case 1:
			Analytics.sendScreenView("Scorecard (multiplayer)");
			break;
		default:
			Analytics.sendScreenView("Undefined");
			break;
		}
	}

	@Override
	public android.support.v4.content.Loader<Cursor> onCreateLoader(int id,
			Bundle args) {
		android.support.v4.content.Loader<Cursor> loader = null;
		
		// Id 0 reads the course name and start time of the game; id 1 reads the uuid of each of
		// the game's players. A null gameUuid is replaced so selectionArgs never contains null.
		switch(id) {
			case 0:
				String gUuid = gameUuid != null ? gameUuid : "";
				
				String[] projection = new String[] { "course_name",
						"game_started_at" };
				String[] selectionArgs = { gUuid };
				
				loader = new android.support.v4.content.CursorLoader(this,
						GameSummaries.contentUri, projection,
						"game_uuid = ?",
						selectionArgs, null);
				break;
			case 1:
				String gameUUID = gameUuid != null ? gameUuid : "";
				
				String[] gPlayersProjection = new String[] {
						"uuid" };
				String[] gPlayerSelectionArgs = { gameUUID };
				
				loader = new android.support.v4.content.CursorLoader(this,
						GamePlayers.contentUri, gPlayersProjection,
						"game_uuid = ?",
						gPlayerSelectionArgs, null);
				break;
		}
		
		return loader;
	}
	
	@Override
	public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader,
			Cursor cursor) {
		switch(loader.getId()) {
			case 0:
				// An empty result leaves the title and the stored name and date unchanged.
				if(cursor.getCount() > 0) {
					cursor.moveToFirst();

					// Cursor column values
					String name = null;
					String startedAt = null;
					
					if(!cursor.isNull(cursor.getColumnIndex(
							"course_name"))) {
						name = cursor.getString(cursor.getColumnIndex(
								"course_name"));
					} else {
						name = getString(
								R.string.courses_untitled);
					}
					if(!cursor.isNull(cursor.getColumnIndex(
							"game_started_at"))) {
						long dateTime = cursor.getLong(cursor.getColumnIndex(
								"game_started_at"));

						// game_started_at is read as epoch milliseconds; a null column leaves
						// startedAt null, so the action bar shows no subtitle.
						startedAt = ScoreResources.dateTimeFormat.format(new Date(dateTime));
					}

					ActionBar actionBar = getSupportActionBar();
					actionBar.setTitle(name);
					actionBar.setSubtitle(startedAt);
					
					// Save info for sharing purpose
					gameName = name;
					gameDate = startedAt;
				}
				
				break;
			case 1:
				// The loader hands the same cursor on again on every onStart and after a rotation.
				// showGame runs once per instance; it sets pager.
				if(cursor.getCount() > 0 && pager == null) {
					// Built as an ArrayList so the cast to ArrayList for putStringArrayList below
					// holds.
					List<String> gamePlayers = new ArrayList<String>();

					// The cursor may already have been read, so it is read again from its first row.
					// A null uuid is still added, keeping one entry per row.
					cursor.moveToPosition(-1);
					while (cursor.moveToNext()) {
						// Cursor column values
						String uuid = null;
						
						if (!cursor.isNull(cursor
								.getColumnIndex("uuid"))) {
							uuid = cursor.getString(cursor
									.getColumnIndex("uuid"));
						}

						gamePlayers.add(uuid);
					}

					// Prepare message to pass
					Message message = new Message();

					// The keys "gameUUID" and "gamePlayerUUIDs" and what = 0 are what the handler
					// reads. sendMessage queues the message, so the handler gets it only after
					// onLoadFinished has returned.
					Bundle messageData = new Bundle();
					messageData.putString("gameUUID", gameUuid);
					messageData.putStringArrayList("gamePlayerUUIDs",
							(ArrayList<String>) gamePlayers);

					message.setData(messageData);
					message.what = 0;

					// Populate leaderboard and scorecard
					handler.sendMessage(message);
				}
				
				break;
		}
	}
	
	@Override
	public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
		// Nothing to release: both results were copied into fields, the title or the message.
		switch(loader.getId()) {
			case 0:
				break;
			case 1:
				break;
		}
	}

	@Override
	public void onHoleSelected(int holeNumber) {
        // Do nothing
    }

	@Override
	public void onPlayerSelected(String gamePlayerUuid, String playerUuid) {
		// Do nothing on the multiplayer details
	}

	@Override
	public void onScoreSelected(String gamePlayerUuid, String playerUuid,
			int holeNumber) {
		// Do nothing on the multiplayer details
	}

	/**
	 * Opens a new instance of this activity for one game player; that instance takes the
	 * single-scorecard path in onCreate and goes back with finish.
	 */
	@Override
	public void onPlayerSelected(String gamePlayerUuid) {
		// Open the scorecard for the selected player
		Intent intent = new Intent(this, GameDetailsActivity.class);
		intent.putExtra("game_uuid_key", gameUuid);
		intent.putExtra("game_player_uuid_key", gamePlayerUuid);

		startActivity(intent);
	}

	/**
	 * show and showProgress both toggle the same progress view, as do hide and hideProgress.
	 */
	@Override
	public void show() {
		progressWrapper.setVisibility(View.VISIBLE);
	}

	@Override
	public void hide() {
		progressWrapper.setVisibility(View.GONE);
	}

	@Override
	public void showProgress() {
		progressWrapper.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideProgress() {
		progressWrapper.setVisibility(View.GONE);
	}
	
}
