package com.jalsavio.fragments;

/**
 * Front nine, back nine and overall score totals.
 */
class ScoreSummary {

    Integer frontNineTotal;
    Integer backNineTotal;
    Integer grandTotal;
    Integer score;
    Integer toPar;
    Integer cumulativeToPar;

}
