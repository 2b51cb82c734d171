/*
 * Plain data holder for one score; score is an Integer that may be null, and its links are UUID
 * strings.
 */
package com.jalsavio.model.backup;

public class ScoreRecord {
    public String id;
    public String uuid;
    public String gameUuid;
    public String gameHoleUuid;
    public String gamePlayerUuid;
    public Integer score;
    public String createdAt;
    public String updatedAt;
}
