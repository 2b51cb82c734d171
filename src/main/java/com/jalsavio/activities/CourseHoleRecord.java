/*
 * Plain holder for one course hole: uuid, hole number, par and row id.
 */
package com.jalsavio.activities;

class CourseHoleRecord {
    String uuid;
    Integer hole;
    Integer par;
    Long id;
}
