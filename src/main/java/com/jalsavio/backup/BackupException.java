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
	public BackupException(String str) {
		super(str);
	}

	/** Constructor */
	public BackupException(String str, Throwable cause) {
		// Keeps the cause, so the underlying failure's stack trace is not lost.
		super(str, cause);
	}
}
