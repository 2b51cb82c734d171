package com.jalsavio.model.json;

/**
 * Plain data holder for a player; owner is an Integer that may be null, not a boolean.
 */
public class PlayerRecord {
    public String id;
    public String uuid;
    public String name;
    public String profileImageFilename;
    public Integer owner;
    public String createdAt;
    public String updatedAt;
}
