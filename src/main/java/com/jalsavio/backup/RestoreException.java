package com.jalsavio.backup;

/**
 * Backup exception raised while restoring or checking existing backup data
 */
public class RestoreException extends Exception {

    /**
     * The no-argument form leaves the message and cause null.
     */
    public RestoreException() {

    }

    public RestoreException(String message) {
        super(message);
    }

    public RestoreException(String message, Throwable throwable) {
        super(message, throwable);
    }

}
