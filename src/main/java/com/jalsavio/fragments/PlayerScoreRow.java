/*
 * Plain data holder for one player's row; every field is a nullable boxed value with no logic.
 */
package com.jalsavio.fragments;

class PlayerScoreRow {

    Integer par;
    Integer holeScore;
    Integer totalScore;
    String playerName;
    String playerUuid;
    Integer totalToPar;
    Integer owner;
    String profileImageFilename;
    Integer position;

}
