package com.jalsavio.fragments;

/**
 * One hole row of the multiplayer share image; only hole and par are filled.
 */
class HoleRow {

    Integer score;
    Integer toPar;
    Integer hole;
    Integer par;

}
