package com.jalsavio.model.json;

/**
 * Plain data holder for one course hole; par and hole are Integers that may be null.
 */
public class Hole {
    public String id;
    public String uuid;
    public String courseUuid;
    public Integer par;
    public Integer hole;
    public String createdAt;
    public String updatedAt;
}
