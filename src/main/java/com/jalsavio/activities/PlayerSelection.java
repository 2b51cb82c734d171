package com.jalsavio.activities;

class PlayerSelection {

    Long rowId;

    String uuid;

    String name;

    /**
     * When this is above 0, unchecking the player is refused.
     */
    Integer playedHoles; // Used to know if the player can be removed or not

}
