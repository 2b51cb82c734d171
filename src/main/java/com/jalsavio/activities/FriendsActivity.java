/*
 * Lists the players whose owner column is not 1, each with name, games played and profile image,
 * and puts their count in the action bar title. onCreate binds a SimpleCursorAdapter through
 * FriendsCursorBinder and starts two loaders: loader 1 counts the players and loader 0 queries the
 * list rows. onLoadFinished routes each result by loader id. The storage-permission answer is kept
 * in loadProfileImagePermission and saved across recreation, and a late answer restarts loader 0.
 * Deleting runs from the row's context menu through a confirmation dialog, whose onDeleteConfirmed
 * callback removes the row through the content resolver.
 */
package com.jalsavio.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NavUtils;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsavio.R;
import com.jalsavio.fragments.DeleteConfirmationDialogFragment;
import com.jalsavio.fragments.DeleteConfirmationDialogListener;
import com.jalsavio.provider.Players;
import com.jalsavio.provider.PlayerSummaries;
import com.jalsavio.utils.Analytics;
import com.jalsavio.utils.PermissionUtils;

public class FriendsActivity extends AppCompatActivity
		implements android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor>, DeleteConfirmationDialogListener {
	private ListView listView;
	private LinearLayout progressWrapper;
	
	private SimpleCursorAdapter adapter;

	/**
	 * Package-private; set from the permission check in onCreate and from the answer in
	 * onRequestPermissionsResult, and written into the saved state.
	 */
	boolean loadProfileImagePermission;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The key must match the one read back in onCreate.
		outState.putBoolean("load_profile_image_permission",
				loadProfileImagePermission);

		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);
		
		// Add Back button to the ActionBar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setLogo(R.drawable.ic_action_bar_logo);
		
		// Retrieve saved state
		if (savedInstanceState != null) {
			// Falls back to false when the key is absent; the permission check further down then
			// sets the flag again.
			loadProfileImagePermission = savedInstanceState.getBoolean(
					"load_profile_image_permission", false);
		} else {
			loadProfileImagePermission = false;
		}
		
		progressWrapper = (LinearLayout) findViewById(R.id.progress_wrapper);
		
		listView = (ListView) findViewById(android.R.id.list);
		registerForContextMenu(listView);
		
        TextView emptyView = (TextView) findViewById(android.R.id.empty);
        listView.setEmptyView(emptyView);

		// The two arrays pair by index: player_name fills text_player_name, played_games fills
		// text_num_games and profile_image_filename fills img_profile_picture, so both must keep
		// the same length and order.
		String[] cols = new String[] { "player_name",
				"played_games",
				"profile_image_filename" };
		int[] layoutResIds = new int[] { R.id.text_player_name,
				R.id.text_num_games, R.id.img_profile_picture };

		// Starts with no cursor; loader 0 supplies one through swapCursor in onLoadFinished.
		adapter = new SimpleCursorAdapter(
				this, R.layout.list_item_friends, null,
				cols, layoutResIds, 0);

		adapter.setViewBinder(new FriendsCursorBinder(this));

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new FriendItemClickListener(this));
		
		// Request code 1 must match the case in onRequestPermissionsResult. When this returns
		// false the flag stays false until the user's answer arrives there.
		if (PermissionUtils.checkOrRequestPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				1)) {
			loadProfileImagePermission = true;
		} else {
			loadProfileImagePermission = false;
		}

		// Initialize player counter
		getSupportLoaderManager().initLoader(1, null, this);

		// Initialize loaders
		getSupportLoaderManager().initLoader(0, null, this);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
		
		Analytics.sendScreenView("Friends");
    }
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_friends_item, menu);
		
		Analytics.sendEvent("UI", "Open", "Context menu", 0L);
		Log.d("FriendsActivity", "Context menu opened");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean processed = false;
		// For an adapter-backed list, info.id is the row's _id (part of loader 0's projection) and
		// info.targetView is the pressed row.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
				.getMenuInfo();
		
		switch (item.getItemId()) {
			case R.id.menu_delete:
				Analytics.sendEvent("Context menu", "Click", "Delete friend",
						0L);
				Log.d("FriendsActivity", "Delete friend clicked");
				
				// The row view is passed so the dialog can show the player name already on screen.
				confirmDelete(info.id, info.targetView);
				
				processed = true;
				break;
			default:
				processed = super.onContextItemSelected(item);
				break;
		}
		
		return processed;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_friends_actions, menu);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;

		switch (item.getItemId()) {
			case R.id.action_new:
				openNewFriendEditor();
				processed = true;
				break;
			case android.R.id.home: // ActionBar Back button
				Analytics.sendEvent("UI", "Click", "Back", 0L);
				Log.d("FriendsActivity", "Go back clicked");

				// Navigates to the parent activity declared for this one rather than simply
				// finishing.
				NavUtils.navigateUpFromSameTask(this);
				processed = true;
				break;
			default:
				processed = super.onOptionsItemSelected(item);
				break;
		}

		return processed;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// Only request code 1, sent from onCreate, is handled. Loader 0 is restarted whichever way
		// the user answers, so the list is queried again with the flag's new value.
		switch (requestCode) {
		case 1: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// Permission was granted.
				Log.d("FriendsActivity",
						"Permission granted for loading profile image");

				loadProfileImagePermission = true;
				
			} else {
				Log.d("FriendsActivity",
						"Permission denied for loading profile image");

				loadProfileImagePermission = false;
			}
			
			// Not to create New cursors, just restart.
			getSupportLoaderManager().restartLoader(0, null, this);
			
			break;
		}
		}
	}
	
	/**
	 * Reads the displayed name from the row view and inserts it into the message resource with
	 * String.format, so that resource must hold exactly one placeholder. The dialog carries
	 * playerId and hands it back as entityId in onDeleteConfirmed.
	 */
	private void confirmDelete(long playerId, View view) {
		TextView tvPlayerName = (TextView) view
				.findViewById(R.id.text_player_name);

		String title = getString(R.string.dialog_title_delete_friend);
		String message = String.format(
				getString(R.string.dialog_message_delete_friend),
				tvPlayerName.getText());

		DeleteConfirmationDialogFragment df = DeleteConfirmationDialogFragment
				.newInstance(playerId, title, message);

		df.show(getSupportFragmentManager(), "delete_confirmation");
	}

	@Override
	public void onDeleteConfirmed(DialogFragment dialog, long entityId) {
		deleteFriend(entityId);
	}
	
	public void deleteFriend(long playerId) {
		int deletedRows;
		String[] selectionArgs = {String.valueOf(playerId)};
		
		// Deletes by _id with a bound argument; one deleted row counts as success and 0 means no
		// row matched the id, which is only logged.
		deletedRows = getContentResolver().delete(Players.contentUri,
				"_id = ?", selectionArgs);
		
		if(deletedRows == 1) {
			Analytics.sendEvent("Friends", "Delete", "Friend", 0L);
			
			Toast.makeText(this.getApplicationContext(),
					R.string.toast_info_friend_deleted, Toast.LENGTH_SHORT)
					.show();
			
			Log.d("FriendsActivity", "Player deleted with id: " + playerId);
		} else {
			Log.d("FriendsActivity", "Unable to delete player with id: " +
					playerId);
		}
	}
	
	public void openNewFriendEditor() {
		Analytics.sendEvent("UI", "Click", "New friend", 0L);
		Log.d("FriendsActivity", "New friend clicked");
		
		// Starts the profile editor without extras.
		Intent intent = new Intent(this, EditProfileActivity.class);

		startActivity(intent);
	}

	@Override
	public android.support.v4.content.Loader<Cursor> onCreateLoader(int id,
			Bundle args) {
		android.support.v4.content.Loader<Cursor> loader = null;

		// Ids 0 and 1 must match the initLoader calls and the cases in onLoadFinished. Both
		// queries use the same "owner != 1" filter, so the count in the title agrees with the rows
		// listed. Loader 0 shows the progress view before querying and sorts by owner descending,
		// then by name.
		switch (id) {
			case 0: {
				String[] projection = new String[] { "_id",
						"player_uuid", "player_name",
						"profile_image_filename",
						"played_games" };
				progressWrapper.setVisibility(View.VISIBLE);
				loader = new android.support.v4.content.CursorLoader(this,
						PlayerSummaries.contentUri, projection,
						"owner != 1", null,
						"owner DESC, player_name ASC");
				break;
			}
			case 1: {
				String[] projection = new String[] { "COUNT(*) AS count" };
				loader = new android.support.v4.content.CursorLoader(this,
						Players.contentUri, projection,
						"owner != 1", null, null);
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
				adapter.swapCursor(cursor);
				progressWrapper.setVisibility(View.GONE);
				break;
			case 1:
				// A COUNT(*) query returns exactly one row, so moveToFirst lands on it and column
				// 0 holds the count; with 3 matching players the title becomes the title string
				// followed by " 3".
				cursor.moveToFirst();
				int pCount = cursor.getInt(0);
				getSupportActionBar().setTitle(getString(R.string.activity_title_friends) +
						" " + pCount);
				break;
		}
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
		switch (loader.getId()) {
			case 0:
				// Detaches the list from the cursor being released; loader 1 needs no step because
				// its count was copied into the title text.
				adapter.swapCursor(null);
				break;
		}
	}
	
}
