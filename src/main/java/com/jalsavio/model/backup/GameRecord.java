/*
 * Plain data holder for one game; start, end and timestamps are kept as unparsed strings.
 */
package com.jalsavio.model.backup;

public class GameRecord {
    public String id;
    public String uuid;
    public String description;
    public String startedAt;
    public String endedAt;
    public String courseUuid;
    public String createdAt;
    public String updatedAt;
}
