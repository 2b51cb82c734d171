package com.jalsavio.backup;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * Abstract helper class responsible for backing up and restoring a specific
 * file.
 */
public abstract class BackupHandler {
	/** Directory where the JSON schemas are stored. */
	private final static String SCHEMA_DIR = "json-schemas" + File.separator;

	/** The application context. */
	protected Context context;

	/** Working directory of the backup */
	protected File directory;

	/** Constructor */
	public BackupHandler(Context context, File directory) {
		this.context = context;
		this.directory = directory;
	}

	/** Returns the specified file within the working directory. */
	protected File fileFor(String filename) {
		// Every reader and writer resolves its file here, inside the working directory.
		return new File(directory, filename);
	}

	/**
	 * Returns a buffered JsonWriter for writing content to the specified file.
	 * 
	 * @param filename
	 *            the file
	 * @return a buffered JsonWriter
	 */
	protected JsonWriter openWriter(String filename)
			throws FileNotFoundException, UnsupportedEncodingException {
		File file = fileFor(filename);
		// Truncates an existing file. The caller owns the writer and must close it to flush the
		// buffer and release the file.
		FileOutputStream fileStream = new FileOutputStream(file);
		// Fixed UTF-8, so backups read back the same whatever the device's default charset is.
		OutputStreamWriter streamWriter = new OutputStreamWriter(fileStream, "UTF-8");
		BufferedWriter bufferedWriter = new BufferedWriter(streamWriter);
		JsonWriter writer = new JsonWriter(bufferedWriter);

		Log.d("FileBackupAgent", "backupFile " + file.getPath());
		return writer;
	}

	/**
	 * Returns a buffered JsonReader for reading content from the specified
	 * file.
	 * 
	 * @param filename
	 *            the file
	 * @return a buffered JsonReader
	 */
	protected JsonReader openReader(String filename)
			throws FileNotFoundException, UnsupportedEncodingException {
		File file = fileFor(filename);
		// Throws FileNotFoundException if the file is absent from the extracted backup. The caller
		// must close the reader.
		FileInputStream fileStream = new FileInputStream(file);
		InputStreamReader streamReader = new InputStreamReader(fileStream, "UTF-8");
		BufferedReader bufferedReader = new BufferedReader(streamReader);

		return new JsonReader(bufferedReader);
	}

	/**
	 * Writes the backup format version and the backup creation date.
	 */
	protected void writeHeader(JsonWriter writer, int version, Long createdAt)
			throws IOException {
		// Writes name/value pairs, so it must be called inside an open JSON object.
		writer.name("version").value(version);
		// Written as a string. A null createdAt becomes the text "null".
		writer.name("createdAt").value(String.valueOf(createdAt));
	}

	/**
	 * Populates the database table with the data in the JSON file.
	 */
	public abstract void restore(SQLiteDatabase db) throws RestoreException;

	/**
	 * Writes the specified table of the database into a JSON file.
	 */
	public abstract void backup(SQLiteDatabase db, int version)
			throws BackupException;

	/**
	 * Checks if the database table has data.
	 * 
	 * @return <code>true</code> if the table is not empty,
	 *         <code>false</code> if it is empty
	 */
	public abstract boolean hasData(SQLiteDatabase db) throws RestoreException;

	/** Deletes all records in the database table. */
	public abstract void clear(SQLiteDatabase db);
}
