package com.jalsavio.fragments;

/**
 * One player's score, to-par and running to-par on one hole of the multiplayer share image.
 */
class PlayerHoleScore {

    Integer frontNineTotal;
    Integer backNineTotal;
    Integer grandTotal;
    Integer score;
    Integer toPar;
    Integer cumulativeToPar;

}
