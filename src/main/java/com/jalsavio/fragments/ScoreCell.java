package com.jalsavio.fragments;

/**
 * Score and to-par value for one scorecard cell.
 */
class ScoreCell {

    Integer score;
    Integer toPar;
    Integer hole;
    Integer par;

}
