/*
 * Plain data holder for a course; every field is a public String with no checks.
 */
package com.jalsavio.model.json;

public class Course {
    public String id;
    public String uuid;
    public String name;
    public String createdAt;
    public String updatedAt;
}
