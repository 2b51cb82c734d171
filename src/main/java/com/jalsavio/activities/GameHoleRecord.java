/*
 * Plain holder for one game hole: par, hole number, row id and uuid.
 */
package com.jalsavio.activities;

class GameHoleRecord {
    Integer par;
    Integer hole;
    Long id;
    String uuid;
}
