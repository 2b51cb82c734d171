package com.jalsavio.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalsavio.R;
import com.jalsavio.provider.GamePlayers;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one game's scorecard. It chooses the single-player or multiplayer layout from the number
 * of game players that loader 400 returns.
 */
public class GameOverviewFragment extends Fragment
		implements LoaderManager.LoaderCallbacks<Cursor> {
	private GameOverviewHandler handler = new GameOverviewHandler(this); // Receives the loaded game player UUIDs
	private String gameUuid; // The game this is an overview of
	private List<String> gamePlayerUuids; // A list of game player UUIDs
	private boolean loadProfileImagePermission; // Whether to load profile images or not

	public static GameOverviewFragment newInstance(String gameUuid, boolean loadProfileImagePermission) {
		// Create new instance of fragment and pass data to the newly
		// instantiated fragment using a bundle
		GameOverviewFragment fragment = new GameOverviewFragment();
		Bundle args = new Bundle();
		args.putString("game_uuid_key", gameUuid);
		args.putBoolean("permission_to_load_profile_image_key", loadProfileImagePermission);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The cast requires gamePlayerUuids to be an ArrayList; any other List type would throw here.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Store the current game uuid
		if (this.gameUuid != null) {
			outState.putString("game_uuid_state", this.gameUuid);
		}
		// Store the list of game player uuids
		if (this.gamePlayerUuids != null) {
			outState.putStringArrayList("game_player_uuids_state",
					(ArrayList<String>) this.gamePlayerUuids);
		}
		// Track the permission state
		outState.putBoolean("load_profile_image_permission_state", this.loadProfileImagePermission);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Saved state replaces every argument value. A saved state without game_uuid_state leaves
	 * gameUuid null.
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

		// Only a fresh start creates an empty list; after a restore the list is whatever was
		// saved.
		if (savedInstanceState != null) {
			// Restore game uuid parameter
			this.gameUuid = savedInstanceState.getString("game_uuid_state");
			// Restore game player uuids and whether to load profile images
			this.gamePlayerUuids = savedInstanceState.getStringArrayList("game_player_uuids_state");
			this.loadProfileImagePermission = savedInstanceState.getBoolean("load_profile_image_permission_state", false);
		} else {
			// Initialize new list since first initializing this fragment
			this.gamePlayerUuids = new ArrayList<String>();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_game_overview, container, false);
	}

	/**
	 * Loader 400 delivers its rows to onLoadFinished below.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Start the loader for the game's players
		this.getActivity().getSupportLoaderManager().initLoader(400, null, this);
	}

	/**
	 * The scorecard child is replaced only when the player count changes. For example, going from
	 * 1 to 2 players swaps in the multiplayer layout, while 2 to 2 players with different UUIDs
	 * keeps the current fragment.
	 */
	public void updatePlayers(List<String> gamePlayerUuids) {
		boolean playersChanged = false;
		if (this.gamePlayerUuids.size() != gamePlayerUuids.size()) {
			// Only replace the scorecard when the player count changed
			playersChanged = true;
		}
		this.gamePlayerUuids = gamePlayerUuids;
		FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
		// Zero or one player gets the single-player scorecard; more than one gets the multiplayer
		// one.
		if (playersChanged && (this.gamePlayerUuids.size() == 0 || this.gamePlayerUuids.size() == 1)) {
			// Clobber existing fragment for this position
			fragmentTransaction.replace(R.id.scorecard_fragment,
					ScorecardFragment.newInstance(this.gameUuid, this.gamePlayerUuids.get(0))); // Single player ID
			// Commit the transaction
			fragmentTransaction.commit();
		} else if (playersChanged && this.gamePlayerUuids.size() > 1) {
			// Clobber existing fragment for this position
			fragmentTransaction.replace(R.id.scorecard_fragment,
					ScorecardMultiplayerFragment.newInstance(this.gameUuid, this.gamePlayerUuids, false,
							this.loadProfileImagePermission));
			// Commit the transaction
			fragmentTransaction.commit();
		}
	}

	/**
	 * Only a multiplayer scorecard receives the permission. The cast relies on more than one
	 * player meaning the child is a ScorecardMultiplayerFragment.
	 */
	public void setLoadProfileImagePermission(boolean permission) {
		// Store the new permission
		this.loadProfileImagePermission = permission;

		// If multiplayer also update profile image permission
		Fragment fragmentToUpdate = this.getChildFragmentManager().findFragmentById(R.id.scorecard_fragment);
		if (fragmentToUpdate != null && this.gamePlayerUuids.size() > 1) {
			((ScorecardMultiplayerFragment) fragmentToUpdate).setLoadProfileImagePermission(this.loadProfileImagePermission);
		}
	}

	/*************************************
	 *
	 * Loader callback methods
	 *
	 */

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		Loader<Cursor> loader = null;

		switch (loaderId) {
			case 400:
				// A missing game UUID is replaced so that the selection argument array never holds
				// null.
				String gameUuidVal = "";
				if (this.gameUuid != null) {
					gameUuidVal = this.gameUuid;
				}
				String[] projection = {
						"uuid"
				};
				String[] selectionArgs = {gameUuidVal};
				loader = new CursorLoader(this.getActivity(), GamePlayers.contentUri,
						projection,
						"game_uuid = ?",
						selectionArgs,
						null);
				break;
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
		switch (loader.getId()) {
			case 400:
				// An empty result sends nothing, so the current player list and scorecard stay as
				// they are.
				if (c.getCount() > 0) {
					// Construct the array of uuids to pass off
					List<String> gamePlayerUuids = new ArrayList<String>();

					// The loader hands the same cursor again on every onStart and after rotation,
					// already read to its end, so reading starts over from before the first row.
					c.moveToPosition(-1);
					while (c.moveToNext()) {
						// A null uuid column still adds an entry, keeping exactly one entry per
						// row.
						String uuid = null;

						// Unique identifier for the entry
						if (!c.isNull(c.getColumnIndex("uuid"))) {
							uuid = c.getString(c.getColumnIndex("uuid"));
						}

						gamePlayerUuids.add(uuid);
					}

					// The list reaches the handler under the key gamePlayerUUIDs with what set to
					// 0, instead of a direct call from this callback.
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("gamePlayerUUIDs", (ArrayList<String>) gamePlayerUuids);
					msg.setData(bundle);
					msg.what = 0;
					this.handler.sendMessage(msg);
				}
				break;
		}
	}

	/**
	 * No cursor from loader 400 is kept, so a reset has nothing to release.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
			case 400:
				break;
		}
	}
}
