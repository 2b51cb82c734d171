package com.jalsavio.backup;

/**
 * Backup exception raised while restoring or checking existing backup data
 */
public class BackupException2 extends Exception {

    /**
     * The no-argument form leaves the message and cause null.
     */
    public BackupException2() {

    }

    public BackupException2(String message) {
        super(message);
    }

    public BackupException2(String message, Throwable throwable) {
        super(message, throwable);
    }

}
