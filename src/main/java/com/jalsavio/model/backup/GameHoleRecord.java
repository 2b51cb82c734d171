/*
 * Plain data holder for one game hole; every field is public and may be null, with no checks.
 */
package com.jalsavio.model.backup;

public class GameHoleRecord {
    public String id;
    public String uuid;
    public String gameUuid;
    public Integer par;
    public Integer hole;
    public String createdAt;
    public String updatedAt;
}
