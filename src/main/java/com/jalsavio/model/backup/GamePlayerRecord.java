/*
 * Plain data holder linking a game and a player through UUID strings, with no logic.
 */
package com.jalsavio.model.backup;

public class GamePlayerRecord {
    public String id;
    public String uuid;
    public String gameUuid;
    public String playerUuid;
    public String createdAt;
    public String updatedAt;
}
