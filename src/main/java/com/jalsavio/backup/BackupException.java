package com.jalsavio.backup;

/**
 * An exception during the backup.
 * 
 */
public class BackupException extends Exception {

	/** Constructor */
	public BackupException() {
		super();
	}

	/** Constructor */
	public BackupException(String message) {
		super(message);
	}

	/** Constructor */
	public BackupException(String message, Throwable cause) {
		// Keeps the cause, so the underlying failure's stack trace is not lost.
		super(message, cause);
	}
}
