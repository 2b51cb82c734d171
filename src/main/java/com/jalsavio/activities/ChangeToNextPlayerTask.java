package com.jalsavio.activities;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.jalsavio.R;
import com.jalsavio.fragments.MarkScoreFragment;
import com.jalsavio.utils.Analytics;

import java.util.Iterator;

/**
 * Finds the next player off the UI thread. Back on the UI thread it switches to that player, moves
 * to the next hole, or re-enables the mark score buttons.
 */
class ChangeToNextPlayerTask extends AsyncTask<String, Void, PlayerEntry> {
    final GameActivity activity;
    private volatile boolean cancelled;

    ChangeToNextPlayerTask(final GameActivity activity) {
        this.cancelled = false;
        this.activity = activity;
    }

    @Override
    protected PlayerEntry doInBackground(final String... params) {
        return this.findNextPlayer(params);
    }

    @Override
    protected void onPostExecute(final PlayerEntry nextPlayer) {
        this.showNextPlayer(nextPlayer);
    }

    /**
     * params[0] must be the current game player's uuid. This also marks that player's entry in the
     * shared list.
     */
    protected PlayerEntry findNextPlayer(final String... params) {
        PlayerEntry nextPlayer = null;
        final String currentGamePlayerUuid = params[0];
        if (this.activity.gamePlayers.size() > 0) {
            // Marks the current player and takes the first unmarked player after it,
            // falling back to the last unmarked player before it
            final Iterator<PlayerEntry> iterator = this.activity.gamePlayers.iterator();
            boolean currentFound = false;
            PlayerEntry entry;
            // Example: with A unmarked, B current, C marked and D unmarked, the result is D. If D
            // is marked too it is A, and if all are marked it is null. A uuid not in the list
            // yields the last unmarked entry.
            do {
                if (!iterator.hasNext()) {
                    entry = null;
                    break;
                }
                entry = iterator.next();
                if (entry.gamePlayerUuid.equals(currentGamePlayerUuid)) {
                    entry.marked = true;
                    currentFound = true;
                }
                if (!entry.marked && !entry.gamePlayerUuid.equals(currentGamePlayerUuid)) {
                    nextPlayer = entry;
                }
            } while (!currentFound || entry.marked || entry.gamePlayerUuid.equals(currentGamePlayerUuid));
            // entry is non-null only when the loop stopped on a player after the current one.
            if (entry != null || nextPlayer == null) {
                nextPlayer = entry;
            }
            try {
                Thread.sleep(500L);
            } catch (InterruptedException ex) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
                Analytics.sendException(Thread.currentThread().getName(), ex, false);
                Log.e("GameActivity", "Unable to sleep ChangeToNextPlayerThread!");
            }
        }
        return nextPlayer;
    }

    protected void showNextPlayer(final PlayerEntry nextPlayer) {
        if (!this.cancelled) {
            if (GameActivity.lastToast != null) {
                // Drops the previous toast so the messages don't queue up.
                GameActivity.lastToast.cancel();
            }
            if (nextPlayer != null) {
                (GameActivity.lastToast = Toast.makeText(this.activity.getApplicationContext(), R.string.toast_info_changing_to_next_unmarked_player, Toast.LENGTH_SHORT)).show();
                this.activity.onPlayerSelected(nextPlayer.gamePlayerUuid, nextPlayer.playerUuid);
            } else {
                // No unmarked player is left. Unless getNextHole returns 1, move to that hole with
                // the first player preselected.
                final int nextHole = this.activity.getNextHole();
                if (nextHole != 1) {
                    if (this.activity.gamePlayers.size() > 1) {
                        this.activity.refreshPlayerAndHole = true;
                        final PlayerEntry playerEntry = this.activity.gamePlayers.get(0);
                        this.activity.gamePlayerUuid = playerEntry.gamePlayerUuid;
                        this.activity.playerUuid = playerEntry.playerUuid;
                    }
                    (GameActivity.lastToast = Toast.makeText(this.activity.getApplicationContext(), R.string.toast_info_changing_to_next_hole, Toast.LENGTH_SHORT)).show();
                    this.activity.onHoleSelected(nextHole);
                } else {
                    // Page 1 must be a MarkScoreFragment. getItem(1) throws if the adapter holds fewer
                    // than two fragments.
                    final MarkScoreFragment fragment = (MarkScoreFragment) ((FragmentTabAdapter) this.activity.pagerAdapter).getItem(1);
                    if (fragment != null) {
                        fragment.setButtonsClickable(true);
                    } else {
                        Log.e("GameActivity", "Could not get an instance of MarkScoreFragment");
                    }
                }
            }
        }
    }

    @Override
    protected void onCancelled() {
        this.cancelled = true;
    }
}
