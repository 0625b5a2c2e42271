package com.melsavio.database;

/**
 * Common part of the database managers.
 */
public interface IDatabaseMan {
    void closeDatabaseForExitApp();

    boolean hasData();
}
