/*
 * Lists every player and lets the user add players to, or remove them from, one game, identified
 * by a game uuid taken from the intent or from saved state. Loader 0 feeds all players into the
 * list adapter. Loader 1 reads the game's players into playersByUuid, which drives the title
 * count; addGamePlayer also records each new row in that map at once. Deleting a friend and
 * removing a game player both go through DeleteConfirmationDialogFragment, and onDeleteConfirmed
 * routes the confirmed id by the dialog's fragment tag. A storage permission result restarts
 * loader 0.
 */
package com.jalsavio.activities;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsavio.R;
import com.jalsavio.fragments.DeleteConfirmationDialogFragment;
import com.jalsavio.fragments.DeleteConfirmationDialogListener;
import com.jalsavio.provider.GamePlayerSummaries;
import com.jalsavio.provider.GamePlayers;
import com.jalsavio.provider.PlayerSummaries;
import com.jalsavio.provider.Players;
import com.jalsavio.utils.Analytics;
import com.jalsavio.utils.PermissionUtils;

import java.util.HashMap;
import java.util.Map;

// Select Players activity
public class SelectPlayersActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, DeleteConfirmationDialogListener {

    // Game player summaries
    private ListView playersList;
    /**
     * Bound to all players by loader 0. Its cursor is null until the first load finishes and again
     * after a reset.
     */
    private SimpleCursorAdapter playersAdapter;
    /**
     * Uuid of the game whose players are edited; it may be null.
     */
    private String gameUuid;

    // Player selections specific logic
    Map<String, PlayerSelection> playersByUuid;
    /**
     * Records whether the storage permission was granted; set in onCreate and in
     * onRequestPermissionsResult.
     */
    boolean profileImagePermissionGranted;

    /**
     * The game uuid is written only when known; the permission flag is always written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if(gameUuid != null) {
            outState.putString("game_uuid_state", gameUuid);
        }

        outState.putBoolean("load_profile_image_permission", profileImagePermissionGranted);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_players);

        // Set up action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setLogo(R.drawable.ic_action_bar_logo);

        // The intent's game uuid is read only when the intent carries extras.
        if(getIntent().getExtras() != null) {
            gameUuid = getIntent().getStringExtra("game_uuid_key");
        } else {
            gameUuid = null;
        }

        // Load saved game if present
        if(savedInstanceState != null) {
            // On re-creation the saved value replaces the intent's; if none was saved, getString
            // gives null.
            gameUuid = savedInstanceState.getString("game_uuid_state");
            profileImagePermissionGranted = savedInstanceState.getBoolean("load_profile_image_permission", false);
        } else {
            profileImagePermissionGranted = false;
        }

        // Create map for player selections
        playersByUuid = new HashMap<>();

        // Create list view adapter from loader
        playersList = (ListView)findViewById(android.R.id.list);
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(playersList);

        TextView emptyTextView = (TextView) findViewById(android.R.id.empty);
        playersList.setEmptyView(emptyTextView);
        // Each column feeds the view at the same index through PlayersCursorBinder: the player
        // uuid goes to the selection checkbox and the image filename to the picture.
        String[] from = new String[] { "player_name", "played_games", "player_uuid", "profile_image_filename"};
        int[] to = new int[] { R.id.text_player_name, R.id.text_num_games, R.id.checkbox_selected, R.id.img_profile_picture};
        // Created with no cursor; loader 0 supplies one in onLoadFinished.
        playersAdapter = new SimpleCursorAdapter(this, R.layout.list_item_select_players, null, from, to, 0);
        playersAdapter.setViewBinder(new PlayersCursorBinder(this));
        playersList.setAdapter(playersAdapter);
        playersList.setOnItemClickListener(new PlayerItemClickListener(this));

        // Attempt loading profile images from disk
        if(PermissionUtils.checkOrRequestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1))
            profileImagePermissionGranted = true;
        else
            profileImagePermissionGranted = false;

        // Load game players and list of players
        getSupportLoaderManager().initLoader(1, null, this);
        // Both loaders report back to this activity: 1 reads this game's players into
        // playersByUuid, and 0 fills the list.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Send screen view
        Analytics.sendScreenView("Select players");
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Context menu callbacks
    ///////////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_select_players_item, menu);

        // Send open event
        Analytics.sendEvent("UI", "Open", "Context menu", 0L);
        Log.d("SelectPlayersActivity", "Context menu opened");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Carries the pressed row's view and its adapter id, which is taken from the cursor's _id
        // column.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        boolean isOwner;

        switch (item.getItemId()) {
            case R.id.menu_delete:
                // Send delete event
                Analytics.sendEvent("Context menu", "Click", "Delete friend", 0L);
                Log.d("SelectPlayersActivity", "Delete clicked");

                // Get related view
                View selectedView = info.targetView;

                // Check if selected player is current user
                TextView nameTextView = (TextView)selectedView.findViewById(R.id.text_player_name);
                // The name view's tag holds the player type as an Integer; any value other than 0
                // marks the owner, whose row may not be deleted.
                int playerType = (int) nameTextView.getTag();
                isOwner = (playerType != 0);

                if(!isOwner) {
                    // Show delete friend dialog
                    showDeleteFriendDialog(info.id, info.targetView);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.toast_error_delete_owner, Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.menu_edit:
                // Send edit event
                Analytics.sendEvent("Context menu", "Click", "Edit friend", 0L);
                Log.d("SelectPlayersActivity", "Edit clicked");

                // Open edit profile activity
                View selectionCheckBox = info.targetView.findViewById(R.id.checkbox_selected);
                // The selection checkbox's tag holds the player uuid that is passed to the profile
                // editor.
                String uuid = (String) selectionCheckBox.getTag();
                openEditProfile(uuid);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Options menu callbacks
    ///////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
      // Inflate the menu; this adds items to the action bar if it is present.
      getMenuInflater().inflate(R.menu.menu_select_players_actions, menu);
      return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_new:
                createNewPlayer();
                return true;
            case android.R.id.home:
                // Send up event
                Analytics.sendEvent("UI", "Click", "Back", 0L);
                Log.d("SelectPlayersActivity", "Go back clicked");
                // Returns to the parent activity declared for this one.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Permission Callbacks
    ///////////////////////////////////////////////////////////////////////////////
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the request code passed to checkOrRequestPermission in onCreate; other codes
        // are ignored.
        switch (requestCode) {
            case 1: {
                // An empty result array, as for an interrupted request, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("SelectPlayersActivity", "Permission granted for loading profile image");
                    profileImagePermissionGranted = true;
                } else {
                    Log.d("SelectPlayersActivity", "Permission denied for loading profile image");
                    profileImagePermissionGranted = false;
                }
                // Re-queries the players so that the list is bound again under the updated flag.
                getSupportLoaderManager().restartLoader(0, null, this);
                return;
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Handling context menu operations
    ///////////////////////////////////////////////////////////////////////////////
    private void openEditProfile(String uuid) {
        // Editing passes the player uuid, while createNewPlayer starts the same activity without
        // one.
        Intent intent = new Intent(this, EditProfileActivity.class);
        intent.putExtra("player_uuid_key", uuid);
        startActivity(intent);
    }

    private void showDeleteFriendDialog(long playerId, View row) {
        TextView txtName = (TextView) row.findViewById(R.id.text_player_name);
        // The row's displayed name fills the format argument of the message.
        String message = String.format(getString(R.string.dialog_message_delete_friend), txtName.getText());

        // The dialog keeps the player id and hands it back through onDeleteConfirmed.
        DialogFragment dialog = DeleteConfirmationDialogFragment.newInstance(playerId, getString(R.string.dialog_title_delete_friend), message);
        // This tag must match the one tested in onDeleteConfirmed, which routes the confirmed id
        // to deletePlayer.
        dialog.show(getSupportFragmentManager(), "delete_player_dialog");
    }

    public void deletePlayer(long playerId) {
        String selection = "_id = ?";
        String[] selectionArgs = { String.valueOf(playerId)};
        // Deletes by row id from the players provider.
        int numRowsDeleted = getContentResolver().delete(Players.contentUri, selection, selectionArgs);
        // Only exactly one deleted row counts as success; any other count is just logged.
        if(numRowsDeleted == 1) {
            // Send delete event
            Analytics.sendEvent("Friends", "Delete", "Friend", 0L);
            Toast.makeText(getApplicationContext(), R.string.toast_info_friend_deleted, Toast.LENGTH_SHORT).show();
            Log.d("SelectPlayersActivity", "Player deleted with id: " + playerId);
        } else {
            Log.d("SelectPlayersActivity", "Unable to delete player with id: " + playerId);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Adding player to game logic
    ///////////////////////////////////////////////////////////////////////////////
    void showRemoveGamePlayerDialog(long gamePlayerId, String playerName) {
        String message = String.format(getString(R.string.dialog_message_remove_game_player), playerName);

        // Tagged so that onDeleteConfirmed routes the confirmed game player row id to
        // removeGamePlayer.
        DialogFragment dialog = DeleteConfirmationDialogFragment.newInstance(gamePlayerId, getString(R.string.dialog_title_remove_game_player), message);
        dialog.show(getSupportFragmentManager(), "delete_game_player_dialog");
    }

    public void createNewPlayer() {
        // Send new friend event
        Analytics.sendEvent("UI", "Click", "New friend", 0L);
        Log.d("SelectPlayersActivity", "New friend clicked");
        startActivity(new Intent(this, EditProfileActivity.class));
    }

    /**
     * Inserts a game player row that links gameUuid to the given player uuid. It returns true only
     * when the insert yields a row id other than -1. An SQLException is reported to analytics and
     * logged, and then false is returned.
     */
    boolean addGamePlayer(String uuid) {
        boolean success = false;
        ContentValues newGamePlayer = new ContentValues();
        newGamePlayer.put("game_uuid", gameUuid);
        newGamePlayer.put("player_uuid", uuid);
        try {
            // The new row id is parsed from the last path segment of the returned uri.
            long gamePlayerId = ContentUris.parseId(getContentResolver().insert(GamePlayers.contentUri, newGamePlayer));
            if(gamePlayerId != -1) {
                // Send add game player event
                Analytics.sendEvent("Games", "Add", "Player", 0L);
                Log.d("SelectPlayersActivity", "Game player added: " + uuid);
                success = true;
                // Tracked at once with its row, so the player can be unchecked again before
                // loader 1 reads the game players anew.
                PlayerSelection player = new PlayerSelection();
                // The name is left unset here; it is filled in only when loader 1 reloads.
                player.rowId = gamePlayerId;
                player.uuid = uuid;
                player.playedHoles = 0;
                playersByUuid.put(uuid, player);
                Toast.makeText(getApplicationContext(), R.string.toast_info_player_added_to_game, Toast.LENGTH_SHORT).show();
            }
            else {
                success = false;
                Log.e("SelectPlayersActivity", "Unable to add game player: " + uuid);
            }
        } catch (SQLException e) {
            Analytics.sendException(Thread.currentThread().getName(), e, false);
            Log.e("SelectPlayersActivity", "An error occurred while adding game player!");
        }
        return success;
    }

    /**
     * Deletes one game player row by id. Unlike addGamePlayer, it leaves playersByUuid alone; the
     * map is rebuilt the next time loader 1 delivers.
     */
    boolean removeGamePlayer(Long gamePlayerId) {
        boolean success;
        String selection = "_id = ?";
        String[] selectionArgs = { String.valueOf(gamePlayerId)};

        int numRowsDeleted = getContentResolver().delete(GamePlayers.contentUri, selection, selectionArgs);
        // Success requires exactly one deleted row; zero rows or several both return false.
        if(numRowsDeleted == 1) {
            // Send remove game player event
            Analytics.sendEvent("Games", "Remove", "Player", 0L);
            success = true;
            Log.d("SelectPlayersActivity", "Game player deleted: " + gamePlayerId);
            Toast.makeText(getApplicationContext(), R.string.toast_info_player_removed_from_game, Toast.LENGTH_SHORT).show();
        }
        else if(numRowsDeleted > 1) {
            success = false;
            Log.d("SelectPlayersActivity", "Deleted more than one game player: " + numRowsDeleted);
        } else {
            success = false;
            Log.d("SelectPlayersActivity", "Unable to delete game player: " + gamePlayerId);
        }
        return success;
    }

    ///////////////////////////////////////////////////////////////////////////////
    // LoaderCallbacks implementation
    ///////////////////////////////////////////////////////////////////////////////
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loader ids are 0 for all players and 1 for this game's players; any other id yields
        // null.
        Loader<Cursor> cursorLoader;

        // Handle loading players and game players
        String[] playersProjection;
        String selection;
        String[] selectionArgs;
        switch (id) {
            // Load players
            case 0:
                // Get all players
                playersProjection = new String[]{"_id", "player_uuid", "player_name", "owner", "profile_image_filename", "played_games"};
                // Sorted by owner descending, then by name, so rows with the larger owner value
                // come first.
                cursorLoader = new CursorLoader(this, PlayerSummaries.contentUri, playersProjection, null, null, "owner DESC, player_name ASC");
                break;
            // Load given game's players
            case 1:
                // A null game uuid is bound as an empty string, because selection arguments are
                // strings.
                String gameUuidVal = gameUuid != null ? gameUuid : "";

                // Get player summaries
                playersProjection = new String[]{"_id", "player_uuid", "player_name", "played_holes"};
                selection = "game_uuid = ?";
                selectionArgs = new String[]{gameUuidVal};
                cursorLoader = new CursorLoader(this, GamePlayerSummaries.contentUri, playersProjection, selection, selectionArgs, "owner DESC, player_name ASC");
                break;
            default:
                cursorLoader = null;
                break;
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            // Update list of players
            case 0:
                // The loader keeps ownership of the cursor; the adapter only displays it.
                playersAdapter.swapCursor(data);
                break;
            // Update number of players in title
            case 1:
                // Clear out player selection map
                playersByUuid.clear();

                // Fill out players map if results capable
                if(data.getCount() > 0) {
                    // A re-delivered cursor (onStart, rotation) stands after its last row
                    data.moveToPosition(-1);
                    // Each row becomes a PlayerSelection keyed by player uuid. A NULL column
                    // leaves that field at its default, and a repeated uuid replaces the earlier
                    // entry.
                    while(data.moveToNext()) {
                        // Create and fill player map
                        PlayerSelection player = new PlayerSelection();
                        if(!data.isNull(data.getColumnIndex("_id")))
                            player.rowId = data.getLong(data.getColumnIndex("_id"));
                        if(!data.isNull(data.getColumnIndex("player_uuid")))
                            player.uuid = data.getString(data.getColumnIndex("player_uuid"));
                        if(!data.isNull(data.getColumnIndex("player_name")))
                            player.name = data.getString(data.getColumnIndex("player_name"));
                        if(!data.isNull(data.getColumnIndex("played_holes")))
                            player.playedHoles = data.getInt(data.getColumnIndex("played_holes"));
                        playersByUuid.put(player.uuid, player);
                    }
                }

                // Update title to show number of players
                ActionBar ab = getSupportActionBar();
                // The count is the map's size, so two rows with the same uuid count once; three
                // distinct players put 3 in the title.
                ab.setTitle(getString(R.string.players_select_num, playersByUuid.size()));
                // Force rerender
                playersAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only loader 0's cursor is held by the adapter; loader 1's data was copied into the map,
        // so there is nothing to release for it.
        switch (loader.getId()) {
            // Update list of players
            case 0:
                playersAdapter.swapCursor(null);
                break;
            default:
                break;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Dialog callbacks
    ///////////////////////////////////////////////////////////////////////////////
    @Override
    public void onDeleteConfirmed(DialogFragment dialog, long itemId) {
        // The fragment tag given when each dialog was shown decides which delete runs; an unknown
        // tag does nothing.
        String tag = dialog.getTag();
        if("delete_player_dialog".equals(tag)) {
            deletePlayer(itemId);
        } else if("delete_game_player_dialog".equals(tag)) {
            removeGamePlayer(itemId);
        }
    }
}
