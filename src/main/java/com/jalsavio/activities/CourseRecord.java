package com.jalsavio.activities;

/**
 * Plain data holder. All fields are boxed, so any may be null.
 */
class CourseRecord {
    Integer currentHole;
    Integer holeCount;
    Long id;
    String name;
}
