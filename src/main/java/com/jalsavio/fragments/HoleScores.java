package com.jalsavio.fragments;

/**
 * One hole's number, par, score, to-par and running to-par for the scorecard image.
 */
class HoleScores {

    Integer score;
    Integer hole;
    Integer par;
    Integer toPar;
    Integer cumulativeToPar;

}
