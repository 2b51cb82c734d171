/*
 * Shows the players of one game as a list, where each row merges the game standings with that
 * player's score and past statistics for the current hole. Three cursor loaders run one after
 * another. Loader 300 reads hole scores for the game and hole, and its player uuids drive loader
 * 301, which reads statistics for the same course and hole. Loader 302 then reads the standings.
 * After 301 and after 302 the new result is joined with the previous one by player_uuid into an
 * in-memory cursor, through the playersCursor and statsCursor fields. The final cursor feeds a
 * SimpleCursorAdapter, a row context menu removes or edits players, and a hole change is applied
 * by calling markHoleChanged before setCurrentHole.
 */
package com.jalsavio.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorJoiner;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsavio.R;
import com.jalsavio.activities.EditProfileActivity;
import com.jalsavio.activities.SelectPlayersActivity;
import com.jalsavio.provider.GamePlayerPositions;
import com.jalsavio.provider.PlayerHoleScores;
import com.jalsavio.provider.PlayerHoleStatistics;
import com.jalsavio.utils.Analytics;

import java.util.ArrayList;

public class PlayersFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private LinearLayout progressWrapper;
    private SimpleCursorAdapter playersAdapter;
    private OnGamePlayerRemovedListener playerRemovedListener;
    private String gameUuid;
    private String courseUuid;
    /**
     * Hole number bound into the selections of loaders 300 and 301; it falls back to 1 when
     * neither arguments nor saved state supply one.
     */
    private int currentHole;
    /**
     * Gate for setCurrentHole: a new hole is applied only while this is true, and it is cleared
     * again once applied; it is kept across recreation through the saved state.
     */
    private boolean holeChanged;
    /**
     * Package-private so other classes in this package can read it; it comes from the arguments or
     * the saved state, and changing it through the setter reloads the whole loader chain.
     */
    boolean loadProfileImagePermission;
    /**
     * Result of loader 300, kept only so it can be the left side of the join when loader 301
     * finishes.
     */
    private Cursor playersCursor;
    /**
     * MatrixCursor built from the first join; it becomes the right side of the join when loader
     * 302 finishes.
     */
    private Cursor statsCursor;
    /**
     * Hosting activity cast in onAttach; package-private, so code in this package can reach it.
     */
    OnPlayersSelectedListener playerSelectedListener;
    private ListView listView;

    /**
     * Packs the start values under the same keys that onCreate reads back, so a key renamed in one
     * place must be renamed in the other.
     */
    public static PlayersFragment newInstance(String gameUuid, String courseUuid, int currentHoleNum, boolean permissionToLoadProfileImage) {
        PlayersFragment fragment = new PlayersFragment();
        Bundle args = new Bundle();
        args.putString("game_uuid_key", gameUuid);
        args.putString("course_uuid_key", courseUuid);
        args.putInt("current_hole_num_key", currentHoleNum);
        args.putBoolean("permission_to_load_profile_image_key", permissionToLoadProfileImage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The uuids are written only when set; the hole number and both flags are always written,
        // and onCreate reads every one of them back.
        if (gameUuid != null) {
            outState.putString("game_uuid_state", gameUuid);
        }

        if (courseUuid != null) {
            outState.putString("course_uuid_state", courseUuid);
        }

        outState.putInt("current_hole_num_state", currentHole);

        outState.putBoolean("load_profile_image_permission_state", loadProfileImagePermission);

        outState.putBoolean("hole_changed_state", holeChanged);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.gameUuid = getArguments().getString("game_uuid_key");
            this.courseUuid = getArguments().getString("course_uuid_key");
            this.loadProfileImagePermission = getArguments().getBoolean("permission_to_load_profile_image_key");
        }
        else {
            this.gameUuid = null;
            this.courseUuid = null;
            this.loadProfileImagePermission = false;
        }

        // On recreation, saved state overrides the arguments. A uuid absent from the bundle comes
        // back as null, and the hole falls back to 1.
        if (savedInstanceState != null) {
            this.gameUuid = savedInstanceState.getString("game_uuid_state");
            this.courseUuid = savedInstanceState.getString("course_uuid_state");
            this.currentHole = savedInstanceState.getInt("current_hole_num_state", 1);
            this.loadProfileImagePermission = savedInstanceState.getBoolean("load_profile_image_permission_state", false);
            this.holeChanged = savedInstanceState.getBoolean("hole_changed_state");
        }
        else {
            // First creation takes the hole from the arguments, again defaulting to 1, and starts
            // with no pending hole change.
            this.currentHole = getArguments() != null ? getArguments().getInt("current_hole_num_key", 1) : 1;
            this.holeChanged = false;
        }

        // Both intermediate cursors start empty; only onLoadFinished fills them.
        playersCursor = null;
        statsCursor = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_players, container, false);

        // Kept as a field because onActivityCreated adds the footer, click listener and context
        // menu to this same view.
        listView = (ListView) view.findViewById(android.R.id.list);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        progressWrapper = (LinearLayout) getView().findViewById(R.id.progress_wrapper);

        LayoutInflater addPlayerInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the footer row carries only the attributes of its own
        // layout.
        RelativeLayout addPlayerFooter = (RelativeLayout) addPlayerInflater.inflate(R.layout.footer_item_player, null, false);

        // The third argument makes the footer not selectable. It is added before setListAdapter,
        // which older platforms require for footers.
        listView.addFooterView(addPlayerFooter, null, false);

        // The spinner stays visible until loader 302 has delivered the merged rows.
        progressWrapper.setVisibility(View.VISIBLE);
        registerForContextMenu(listView);

        listView.setOnItemClickListener(new PlayerItemClickListener(this));

        Button btnAddPlayers = (Button) getView().findViewById(R.id.btn_add_players);
        btnAddPlayers.setOnClickListener(new AddPlayersClickListener(this));

        // Paired by index with the view ids below, so from[3] binds profile_image_filename into
        // img_profile_picture; every name must be a column of the cursor built for loader 302.
        String[] from = new String[] {
                "total_to_par",
                "total_score",
                "player_name",
                "profile_image_filename",
                "position",
                "score",
                "average_to_par",
                "best_to_par",
                "last_to_par"
        };

        int[] to = new int[] {
                R.id.text_total_to_par,
                R.id.text_total_score,
                R.id.text_player_name,
                R.id.img_profile_picture,
                R.id.text_position,
                R.id.text_score,
                R.id.text_average_to_par,
                R.id.text_best_to_par,
                R.id.text_last_to_par
        };

        // Starts with no cursor; rows appear only when onLoadFinished swaps in the joined result
        // of loader 302.
        playersAdapter = new SimpleCursorAdapter(getActivity(), R.layout.list_item_player, null, from, to, 0);
        playersAdapter.setViewBinder(new PlayersCursorBinder(this));
        setListAdapter(playersAdapter);
        // initLoader reuses an existing loader 300 after recreation, and its result still restarts
        // 301 and 302 through onLoadFinished.
        this.getActivity().getSupportLoaderManager().initLoader(300, null, this);
    }

    @Override
    public void onAttach(Activity activity) {
        // Both listener casts must succeed. A failure is reported to Analytics, then rethrown with
        // a message naming the missing interface.
        super.onAttach(activity);
        try {
            playerSelectedListener = (OnPlayersSelectedListener) activity;
        }
        catch (ClassCastException e) {
            Analytics.sendException(Thread.currentThread().getName(), e, true);
            throw new ClassCastException(activity.toString() + " must implement OnPlayersSelectedListener");
        }

        try {
            playerRemovedListener = (OnGamePlayerRemovedListener) activity;
        }
        catch (ClassCastException e) {
            Analytics.sendException(Thread.currentThread().getName(), e, true);
            throw new ClassCastException(activity.toString() + " must implement OnGamePlayerRemovedListener");
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The add-players footer below the player rows is no player and gets no menu.
        if (((AdapterView.AdapterContextMenuInfo) menuInfo).position >= playersAdapter.getCount()) {
            return;
        }
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_player_item, menu);

        Analytics.sendEvent("UI", "Open", "Context menu", 0L);
        Log.d("PlayersFragment", "Context menu opened");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.id is the row's _id value from the final cursor, because CursorAdapter reports the
        // _id column as the item id.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

        switch (item.getItemId()) {
            case R.id.menu_remove: {
                Analytics.sendEvent("Context menu", "Click", "Remove player", 0L);
                Log.d("PlayersFragment", "Remove clicked");

                // Played holes and player uuid are read from tags on the row's name view, not from
                // the cursor.
                Integer playedHoles = (Integer) info.targetView.findViewById(R.id.text_player_name).getTag(R.id.tag_played_holes);

                // The last remaining player cannot be removed. With 2 players the count is 2, so
                // removal proceeds; with 1 player only the toast is shown.
                if (playersAdapter.getCursor().getCount() > 1) {
                    // playedHoles is unboxed here. A player with at least one played hole goes
                    // through the confirmation dialog, while one with 0 is removed at once through
                    // the activity listener.
                    if (playedHoles > 0) {
                        TextView playerName = (TextView) info.targetView.findViewById(R.id.text_player_name);
                        confirmRemovePlayer(info.id, playerName.getText().toString());
                    }
                    else {
                        playerRemovedListener.onGamePlayerRemoved(info.id);
                    }
                }
                else {
                    Toast.makeText(getActivity(), R.string.toast_error_at_least_one_player, Toast.LENGTH_LONG).show();
                }

                return true;
            }

            case R.id.menu_edit: {
                Analytics.sendEvent("Context menu", "Click", "Edit friend", 0L);
                Log.d("PlayersFragment", "Edit clicked");

                String playerUuid = (String) info.targetView.findViewById(R.id.text_player_name).getTag(R.id.tag_player_uuid);
                openEditProfile(playerUuid);

                return true;
            }

            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Package-private and ignores its View argument; it passes only the current game uuid to the
     * player picker.
     */
    void openSelectPlayers(View v) {
        Intent intent = new Intent(getActivity(), SelectPlayersActivity.class);

        intent.putExtra("game_uuid_key", gameUuid);
        startActivity(intent);
    }

    private void openEditProfile(String playerUuid) {
        Intent intent = new Intent(getActivity(), EditProfileActivity.class);
        intent.putExtra("player_uuid_key", playerUuid);
        startActivity(intent);
    }

    /**
     * The dialog receives the row id together with a title and a message built by formatting the
     * localized template with the player name.
     */
    private void confirmRemovePlayer(long gamePlayerId, String playerName) {
        String dialogTitle = getString(R.string.dialog_title_remove_game_player);
        String dialogMessage = String.format(getString(R.string.dialog_message_remove_game_player), playerName);

        DeleteConfirmationDialogFragment dialog = DeleteConfirmationDialogFragment.newInstance(gamePlayerId, dialogTitle, dialogMessage);
        dialog.show(getActivity().getSupportFragmentManager(), "delete_game_player_dialog");
    }

    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        android.support.v4.content.Loader<Cursor> loader = null;

        switch(id) {
            case 300:
                String selectionStatements = "game_holes.game_uuid = ? AND game_holes.hole = ?";

                // A missing game uuid is passed as an empty argument rather than null, because
                // selection arguments are bound as strings.
                String gameUuid = this.gameUuid != null ? this.gameUuid : "";
                String[] selectionArguments = { gameUuid, String.valueOf(currentHole) };

                String[] projection = new String[3];
                // Both query loaders alias the player uuid to player_uuid, which is the column the
                // joins in onLoadFinished match on.
                projection[0] = "players.uuid AS player_uuid";
                projection[1] = "game_hole_summaries.score AS score";
                projection[2] = "game_hole_summaries.to_par AS to_par";

                loader = new android.support.v4.content.CursorLoader(getActivity(), PlayerHoleScores.contentUri, projection, selectionStatements, selectionArguments, null);

                break;

            case 301:
                projection = new String[4];
                projection[0] = "players.uuid AS player_uuid";
                projection[1] = "game_hole_statistics.average_to_par AS average_to_par";
                projection[2] = "game_hole_statistics.best_to_par AS best_to_par";
                projection[3] = "game_hole_statistics.last_to_par AS last_to_par";

                // The uuid list exists only because loader 301 is started solely from
                // onLoadFinished for 300, which supplies this bundle.
                ArrayList<String> playerUuids = args.getStringArrayList("player_uuids");

                selectionStatements = "games.course_uuid = ? AND game_holes.hole = ? ";

                // Builds an OR group over the players. For 3 uuids the pieces are "AND
                // (players.uuid = ? OR ", "players.uuid = ? OR " and "players.uuid = ?"; joining
                // them and closing the bracket gives "AND (players.uuid = ? OR players.uuid = ? OR
                // players.uuid = ?)".
                String[] whereClauses = new String[playerUuids.size()];

                String clause;

                for (int i = 0; i < playerUuids.size(); i++) {
                    clause = "";

                    if (i == 0) {
                        clause += "AND (";
                    }

                    clause += "players.uuid = ?";

                    if (i < playerUuids.size() - 1) {
                        clause += " OR ";
                    }

                    whereClauses[i] = clause;
                }

                String newClause = "";
                // For 1 uuid the result is "AND (players.uuid = ?)". An empty list appends
                // nothing, so only course and hole filter the rows.
                for (int i = 0; i < whereClauses.length; i++) {
                    newClause += whereClauses[i];

                    if (i == whereClauses.length - 1) {
                        newClause += ")";
                    }
                }

                selectionStatements += newClause;

                String courseUuid = this.courseUuid != null ? this.courseUuid : "";

                // Arguments must follow the placeholder order: course uuid, hole number, then one
                // uuid per "players.uuid = ?", so 3 players need 5 arguments.
                selectionArguments = new String[playerUuids.size() + 2];
                selectionArguments[0] = courseUuid;
                selectionArguments[1] = String.valueOf(currentHole);

                for (int i = 0; i < playerUuids.size(); i++) {
                    selectionArguments[i + 2] = playerUuids.get(i);
                }

                loader = new android.support.v4.content.CursorLoader(getActivity(), PlayerHoleStatistics.contentUri, projection, selectionStatements, selectionArguments, null);

                break;

            case 302:
                // This is the local declared under case 300, which shares the switch scope, so it
                // is assigned here rather than redeclared.
                gameUuid = this.gameUuid != null ? this.gameUuid : "";

                // The standings columns; played_holes ends up in each row and backs the removal
                // check in the context menu.
                projection = new String[10];
                projection[0] = "_id";
                projection[1] = "game_player_uuid";
                projection[2] = "player_uuid";
                projection[3] = "player_name";
                projection[4] = "profile_image_filename";
                projection[5] = "total_score";
                projection[6] = "total_par";
                projection[7] = "total_to_par";
                projection[8] = "position";
                projection[9] = "played_holes";

                selectionStatements = "game_uuid = ?";
                selectionArguments = new String[1];
                selectionArguments[0] = gameUuid;

                loader = new android.support.v4.content.CursorLoader(getActivity(), GamePlayerPositions.contentUri, projection, selectionStatements, selectionArguments, null);

                break;
        }

        return loader;
    }

    // Loaders run as a chain: hole scores (300) -> hole statistics (301) -> player positions (302),
    // joining each result by player_uuid before the list is shown.
    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Cursor> cursorLoader, Cursor cursor) {
        switch (cursorLoader.getId()) {
            case 300:
                // Kept for the join when 301 finishes; the loader manager, not this fragment, owns
                // this cursor.
                playersCursor = cursor;

                ArrayList<String> playerUuids = new ArrayList<String>();

                // Collects uuids in cursor order. A null uuid is still added as a null entry, so
                // the list length matches the row count.
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String playerUuid = null;

                        if (!cursor.isNull(cursor.getColumnIndex("player_uuid"))) {
                            playerUuid = cursor.getString(cursor.getColumnIndex("player_uuid"));
                        }

                        playerUuids.add(playerUuid);
                    }
                }

                Bundle args = new Bundle();
                args.putStringArrayList("player_uuids", playerUuids);

                // restartLoader rather than initLoader, so loader 301 is rebuilt with the fresh
                // uuid list each time 300 delivers.
                this.getActivity().getSupportLoaderManager().restartLoader(301, args, this);

                break;

            case 301:
                // The first join's columns: three from the hole scores, followed by three from the
                // statistics.
                String[] projection = new String[6];
                projection[0] = "player_uuid";
                projection[1] = "score";
                projection[2] = "to_par";
                projection[3] = "average_to_par";
                projection[4] = "best_to_par";
                projection[5] = "last_to_par";

                MatrixCursor matrixCursor = new MatrixCursor(projection);

                // CursorJoiner walks both cursors in step and expects each one sorted ascending by
                // player_uuid; both loaders pass no sort order of their own.
                for (CursorJoiner.Result joinerResult : new CursorJoiner(playersCursor, new String[] { "player_uuid" }, cursor, new String[] { "player_uuid" })) {
                    String playerUuid;
                    Integer score;
                    Integer toPar;
                    Double averageToPar;
                    Integer bestToPar;
                    Integer lastToPar;

                    // Only BOTH results are copied, so this is an inner join. For example, a
                    // player with a hole score but no statistics row does not appear.
                    switch (joinerResult) {
                        case BOTH:
                            playerUuid = null;

                            if (!playersCursor.isNull(playersCursor.getColumnIndex("player_uuid"))) {
                                playerUuid = playersCursor.getString(playersCursor.getColumnIndex("player_uuid"));
                            }

                            score = null;

                            if (!playersCursor.isNull(playersCursor.getColumnIndex("score"))) {
                                score = playersCursor.getInt(playersCursor.getColumnIndex("score"));
                            }

                            toPar = null;

                            if (!playersCursor.isNull(playersCursor.getColumnIndex("to_par"))) {
                                toPar = playersCursor.getInt(playersCursor.getColumnIndex("to_par"));
                            }

                            averageToPar = null;

                            // average_to_par is read as a double, while the other values are whole
                            // numbers; SQL NULL becomes Java null in every column.
                            if (!cursor.isNull(cursor.getColumnIndex("average_to_par"))) {
                                averageToPar = cursor.getDouble(cursor.getColumnIndex("average_to_par"));
                            }

                            bestToPar = null;

                            if (!cursor.isNull(cursor.getColumnIndex("best_to_par"))) {
                                bestToPar = cursor.getInt(cursor.getColumnIndex("best_to_par"));
                            }

                            lastToPar = null;

                            if (!cursor.isNull(cursor.getColumnIndex("last_to_par"))) {
                                lastToPar = cursor.getInt(cursor.getColumnIndex("last_to_par"));
                            }

                            matrixCursor.addRow(new Object[] {
                                    playerUuid,
                                    score,
                                    toPar,
                                    averageToPar,
                                    bestToPar,
                                    lastToPar
                            });

                            break;
                    }
                }

                statsCursor = matrixCursor;

                // Each rebuild of the statistics also reloads the standings, so the list is only
                // refreshed after all three queries have run.
                getActivity().getSupportLoaderManager().restartLoader(302, null, this);

                break;

            case 302:
                // All ten standings columns plus five hole columns from statsCursor. _id comes
                // first because CursorAdapter requires that column.
                projection = new String[15];
                projection[0] = "_id";
                projection[1] = "game_player_uuid";
                projection[2] = "player_uuid";
                projection[3] = "player_name";
                projection[4] = "profile_image_filename";
                projection[5] = "total_score";
                projection[6] = "total_par";
                projection[7] = "total_to_par";
                projection[8] = "position";
                projection[9] = "played_holes";
                projection[10] = "score";
                projection[11] = "to_par";
                projection[12] = "average_to_par";
                projection[13] = "best_to_par";
                projection[14] = "last_to_par";

                matrixCursor = new MatrixCursor(projection);

                // The standings are the left side here. A player missing from either side is again
                // left out of the displayed list.
                for (CursorJoiner.Result joinerResult : new CursorJoiner(cursor, new String[] { "player_uuid" }, statsCursor, new String[] { "player_uuid" })) {
                    Long id;
                    Integer totalScore, totalPar, totalToPar, position, playedHoles, score, toPar, bestToPar, lastToPar;
                    String gamePlayerUuid, playerUuid, playerName, profileImageFilename;
                    Double averageToPar;
                    switch (joinerResult) {
                        case BOTH:
                            id = null;

                            if (!cursor.isNull(cursor.getColumnIndex("_id"))) {
                                id = cursor.getLong(cursor.getColumnIndex("_id"));
                            }

                            gamePlayerUuid = null;

                            if (!cursor.isNull(cursor.getColumnIndex("game_player_uuid"))) {
                                gamePlayerUuid = cursor.getString(cursor.getColumnIndex("game_player_uuid"));
                            }

                            playerUuid = null;

                            if (!cursor.isNull(cursor.getColumnIndex("player_uuid"))) {
                                playerUuid = cursor.getString(cursor.getColumnIndex("player_uuid"));
                            }

                            playerName = null;

                            if (!cursor.isNull(cursor.getColumnIndex("player_name"))) {
                                playerName = cursor.getString(cursor.getColumnIndex("player_name"));
                            }

                            profileImageFilename = null;

                            if (!cursor.isNull(cursor.getColumnIndex("profile_image_filename"))) {
                                profileImageFilename = cursor.getString(cursor.getColumnIndex("profile_image_filename"));
                            }

                            totalScore = null;

                            if (!cursor.isNull(cursor.getColumnIndex("total_score"))) {
                                totalScore = cursor.getInt(cursor.getColumnIndex("total_score"));
                            }

                            totalPar = null;

                            if (!cursor.isNull(cursor.getColumnIndex("total_par"))) {
                                totalPar = cursor.getInt(cursor.getColumnIndex("total_par"));
                            }

                            totalToPar = null;

                            if (!cursor.isNull(cursor.getColumnIndex("total_to_par"))) {
                                totalToPar = cursor.getInt(cursor.getColumnIndex("total_to_par"));
                            }

                            position = null;

                            if (!cursor.isNull(cursor.getColumnIndex("position"))) {
                                position = cursor.getInt(cursor.getColumnIndex("position"));
                            }

                            playedHoles = null;

                            if (!cursor.isNull(cursor.getColumnIndex("played_holes"))) {
                                playedHoles = cursor.getInt(cursor.getColumnIndex("played_holes"));
                            }

                            score = null;

                            if (!statsCursor.isNull(statsCursor.getColumnIndex("score"))) {
                                score = statsCursor.getInt(statsCursor.getColumnIndex("score"));
                            }

                            toPar = null;

                            if (!statsCursor.isNull(statsCursor.getColumnIndex("to_par"))) {
                                toPar = statsCursor.getInt(statsCursor.getColumnIndex("to_par")) ;
                            }

                            averageToPar = null;

                            if (!statsCursor.isNull(statsCursor.getColumnIndex("average_to_par"))) {
                                averageToPar = statsCursor.getDouble(statsCursor.getColumnIndex("average_to_par"));
                            }

                            bestToPar = null;

                            if (!statsCursor.isNull(statsCursor.getColumnIndex("best_to_par"))) {
                                bestToPar = statsCursor.getInt(statsCursor.getColumnIndex("best_to_par"));
                            }

                            lastToPar = null;

                            if (!statsCursor.isNull(statsCursor.getColumnIndex("last_to_par"))) {
                                lastToPar = statsCursor.getInt(statsCursor.getColumnIndex("last_to_par"));
                            }

                            matrixCursor.addRow(new Object[] {
                                    id,
                                    gamePlayerUuid,
                                    playerUuid,
                                    playerName,
                                    profileImageFilename,
                                    totalScore,
                                    totalPar,
                                    totalToPar,
                                    position,
                                    playedHoles,
                                    score,
                                    toPar,
                                    averageToPar,
                                    bestToPar,
                                    lastToPar
                            });

                            break;
                    }
                }

                // Shows the merged rows and hides the spinner shown since onActivityCreated.
                playersAdapter.swapCursor(matrixCursor);
                progressWrapper.setVisibility(View.GONE);

                break;
        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Cursor> cursorLoader) {
        switch (cursorLoader.getId()) {
            case 300:
                statsCursor = null;
                break;

            case 301:
                playersCursor = null;
                break;

            case 302:
                // Detaching the cursor leaves the list empty until loader 302 delivers again.
                playersAdapter.swapCursor(null);
                break;
        }
    }

    public void setCurrentHole(int holeNum) {
        // Applies only after markHoleChanged. For example, markHoleChanged followed by
        // setCurrentHole(5) reloads for hole 5, but a later setCurrentHole(6) with no new mark is
        // ignored.
        if(holeChanged) {
            this.currentHole = holeNum;
            // Restarting 300 reruns the whole chain, so statistics and standings follow the new
            // hole as well.
            getActivity().getSupportLoaderManager().restartLoader(300, null, this);
            holeChanged = false;
        }
    }

    public void markHoleChanged() {
        this.holeChanged = true;
    }

    public void setLoadProfileImagePermission(boolean loadProfileImagePermission) {
        this.loadProfileImagePermission = loadProfileImagePermission;
        // The fragment must be attached here, because the reload goes through getActivity;
        // rerunning the chain rebinds every row under the new value.
        getActivity().getSupportLoaderManager().restartLoader(300, null, this);
    }
}
