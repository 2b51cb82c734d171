package com.jalsavio.fragments;

/**
 * Par and score totals for a round, split front and back nine.
 */
class HoleScores {

    Integer totalPar;
    Integer frontNinePar;
    Integer backNinePar;
    Integer frontNineScore;
    Integer backNineScore;

}
