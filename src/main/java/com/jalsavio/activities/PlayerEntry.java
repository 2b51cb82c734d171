/*
 * A player in the current game; ChangeToNextPlayerTask reads and sets marked.
 */
package com.jalsavio.activities;

class PlayerEntry {
    Boolean marked;
    String playerUuid;
    String gamePlayerUuid;
}
