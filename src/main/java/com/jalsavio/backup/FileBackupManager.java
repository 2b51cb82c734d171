/*
 * The constructor picks the internal or external cache, creates a timestamped working directory
 * and registers one handler per JSON file name, all writing to and reading from that one
 * directory. createBackup has each handler dump its table, zips the working directory into
 * jalsavio.zip in the backup root and returns a URI that shareBackup can send. restoreFrom copies
 * an incoming zip into the working directory, unpacks it there, then clears and reloads every
 * table in one transaction. hasExistingData reports whether any table already holds rows.
 */
package com.jalsavio.backup;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.jalsavio.R;
import com.jalsavio.backup.agent.CoursesFileBackupAgent;
import com.jalsavio.backup.agent.GamesBackupAgent;
import com.jalsavio.backup.agent.MetaFileBackupAgent;
import com.jalsavio.backup.agent.PlayersFileBackupAgent;
import com.jalsavio.database.JalsavioDatabaseHelper;
import com.jalsavio.utils.Analytics;
import com.jalsavio.utils.CacheManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Writes the courses, games, players and meta tables to JSON files, zips them and restores the
 * database from such a zip. Each instance works in its own timestamp-named directory under a
 * "backups" cache folder, which createBackup empties first.
 */
public class FileBackupManager {
    /**
     * Names ending in one of these suffixes are zipped as STORED entries; every other file is
     * deflated.
     */
    private static final String[] IMAGE_EXTENSIONS = new String[]{"jpg", "jpeg", "png", "gif"};

    /**
     * The "backups" folder in the chosen cache; it holds the finished zip next to the timestamp
     * directories.
     */
    private File backupRoot;
    private JalsavioDatabaseHelper dbHelper;
    /**
     * Keyed by JSON file name; the name lists in createBackup and restoreFrom must use these exact
     * keys, since get returns null for any other name.
     */
    private Map<String, BackupHandler> handlers;
    /**
     * Decided once in the constructor; it chooses both which cache createBackup clears and whether
     * getBackupUri returns a file URI or a FileProvider URI.
     */
    private boolean externalCache;
    private Context context;
    /**
     * Shared by all four handlers, which were given this directory at construction.
     */
    private File workDir;

    public FileBackupManager(final Context context) {
        this.dbHelper = new JalsavioDatabaseHelper(context);
        this.externalCache = isExternalStorageAvailable(context);
        this.backupRoot = cacheDirFor(context, this.externalCache);
        this.workDir = createTimestampDir(this.backupRoot);
        // Must be assigned before the handler registrations below, which pass this.context to each
        // handler.
        this.context = context;
        (this.handlers = new HashMap<String, BackupHandler>()).put("courses.json", new CoursesFileBackupAgent(this.context, this.workDir));
        this.handlers.put("games.json", new GamesBackupAgent(this.context, this.workDir));
        this.handlers.put("players.json", new PlayersFileBackupAgent(this.context, this.workDir));
        this.handlers.put("meta.json", new MetaFileBackupAgent(this.context, this.workDir));
    }

    /**
     * True when storage is mounted, or is built in rather than removable, and the external cache
     * dir exists; for example an unmounted removable card gives false, so the internal cache is
     * used.
     */
    private boolean isExternalStorageAvailable(final Context context) {
        return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) && context.getExternalCacheDir() != null;
    }

    private File cacheDirFor(final Context context, final boolean useExternalCache) {
        final File file;
        if (useExternalCache) {
            file = new File(context.getExternalCacheDir(), "backups");
        } else {
            file = new File(context.getCacheDir(), "backups");
        }
        return file;
    }

    /**
     * The directory name is the current time in milliseconds, for example 1500000000000, so each
     * manager gets its own folder under the backup root.
     */
    private File createTimestampDir(final File file) {
        final File timestampDir = new File(file, String.valueOf(System.currentTimeMillis()));
        if (!timestampDir.exists()) {
            timestampDir.mkdirs();
        }
        return timestampDir;
    }

    /**
     * Tables are written in the order courses, games, players, meta; any BackupException from a
     * handler propagates straight to the caller.
     */
    public Uri createBackup(final Context context) throws BackupException {
        final List<String> list = new ArrayList<String>();
        list.add("courses.json");
        list.add("games.json");
        list.add("players.json");
        list.add("meta.json");
        // Removes earlier backups, then recreates the working directory inside. Only a new backup
        // does this, so a restore keeps the zip that an export has just handed to a share target.
        if (this.externalCache) {
            CacheManager.clearExternalCache(context, "backups");
        } else {
            CacheManager.clearInternalCache(context, "backups");
        }
        this.workDir.mkdirs();
        final SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();
        BackupHandler backupHandler;
        for (final String key : list) {
            backupHandler = this.handlers.get(key);
            // 1 is the version argument every handler receives for this backup.
            backupHandler.backup(readableDatabase, 1);
        }
        readableDatabase.close();
        try {
            // The zip is placed in the backup root rather than in workDir, so zipDirectory does
            // not try to pack the archive into itself.
            final File file = new File(this.backupRoot, "jalsavio.zip");
            this.zipDirectory(this.workDir, file);
            // Size is reported in whole KB, for example 1536 bytes gives 1.5 and rounds to 2.
            Analytics.sendEvent("Backups", "Store", "Backup file size (KB)", Math.round(file.length() / 1024.0));
            // getBackupUri returns null if the URI cannot be built, so the caller may receive null
            // here.
            return this.getBackupUri(context, file, this.externalCache);
        } catch (Exception ex) {
            throw new BackupException(ex.getMessage());
        }
    }

    /**
     * Copies the incoming backup into workDir as jalsavio.zip in 1 KB chunks, so unzip can work on
     * a local file.
     */
    private File copyToCache(final FileDescriptor fileDescriptor) throws IOException {
        final File file = new File(this.workDir, "jalsavio.zip");
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            final FileInputStream fileInputStream = new FileInputStream(fileDescriptor);
            final FileOutputStream fileOutputStream = new FileOutputStream(file);
            bufferedInputStream = new BufferedInputStream(fileInputStream, 1024);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 1024);
            final byte[] buffer = new byte[1024];
            while (true) {
                final int read = bufferedInputStream.read(buffer, 0, 1024);
                if (read == -1) {
                    break;
                }
                bufferedOutputStream.write(buffer, 0, read);
            }
            return file;
        } finally {
            // The nested finally closes the output stream even if closing the input stream throws.
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
            } finally {
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            }
        }
    }

    /**
     * Stops at the first handler that reports data; it returns false only after all four tables
     * report empty. HashMap iteration order is unspecified, so which handlers get queried before a
     * hit varies.
     */
    public boolean hasExistingData() throws RestoreException {
        boolean oneOfTheHandlersHasData = false;
        boolean tableHasData = false;

        final SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();
        for (final BackupHandler backupHandler : this.handlers.values()) {
            tableHasData = backupHandler.hasData(readableDatabase);
            if (tableHasData) {
                oneOfTheHandlersHasData = true;
                break;
            }
        }
        readableDatabase.close();
        return oneOfTheHandlersHasData;
    }

    public void restoreFrom(final FileDescriptor fileDescriptor) throws RestoreException {
        File cachedFile = null;
        try {
            cachedFile = this.copyToCache(fileDescriptor);
        } catch (IOException ex) {
            Log.e("FileBackupManager", "Could not copy backup file to cache directory");
            throw new RestoreException("Could not copy backup file to cache directory");
        }
        if (cachedFile != null) {
            this.unzip(cachedFile, this.workDir);
            // The copied archive is deleted once extracted, leaving only the unpacked files in
            // workDir.
            cachedFile.delete();
        }
        // Both loops below use this order, and every table is cleared before any table is
        // restored.
        final List<String> list = new ArrayList<String>();
        list.add("meta.json");
        list.add("courses.json");
        list.add("players.json");
        list.add("games.json");
        final SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
        // If a handler throws, setTransactionSuccessful is skipped and endTransaction rolls back
        // the clears too, so the existing data stays in place.
        writableDatabase.beginTransaction();
        try {
            BackupHandler backupHandler;
            for (final String s : list) {
                backupHandler = this.handlers.get(s);
                backupHandler.clear(writableDatabase);
            }
            for (final String key : list) {
                backupHandler = this.handlers.get(key);
                backupHandler.restore(writableDatabase);
            }
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
            writableDatabase.close();
        }
    }

    private void zipDirectory(final File directory, final File zipFile) throws IOException {
        ZipOutputStream zipOutputStream = null;
        try {
            final FileOutputStream fileOutputStream = new FileOutputStream(zipFile);
            final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            zipOutputStream = new ZipOutputStream(bufferedOutputStream);
            // A missing directory yields an empty archive. IOExceptions are printed and rethrown,
            // so createBackup fails instead of returning a URI to a broken archive.
            if (directory.exists()) {
                // Entries are named relative to directory, so workDir/games.json is stored as
                // games.json.
                for (final File child : directory.listFiles()) {
                    this.addToZip(directory, zipOutputStream, child);
                }
                Log.d("FileBackupManager", "Archive created");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            if (zipOutputStream != null) {
                try {
                    zipOutputStream.close();
                } catch (IOException ex) {
                    Analytics.sendException(Thread.currentThread().getName(), ex, false);
                    Log.e("FileBackupManager", "Failed to close zip output stream", ex);
                    throw ex;
                }
            }
        }
    }

    private void addToZip(final File baseDir, final ZipOutputStream zipOutputStream, final File file) throws IOException {
        // relativize gives the path below baseDir, for example base /c/backups/1500/ and file
        // /c/backups/1500/img/a.png give img/a.png; File.toURI ends a directory's URI with a
        // slash, so a directory entry becomes img/, which ZipEntry treats as a directory.
        final ZipEntry zipEntry = new ZipEntry(baseDir.toURI().relativize(file.toURI()).getPath());
        if (this.isImageFile(file)) {
            // images are stored uncompressed, which requires size and CRC up front
            zipEntry.setMethod(ZipEntry.STORED);
            // First pass over the file: computes the CRC and byte count, for example a 5000-byte
            // file is read as 2048, 2048 and 904 bytes for a size of 5000. The file is then read a
            // second time below to write its content.
            final CRC32 crc32 = new CRC32();
            final FileInputStream fileInputStream = new FileInputStream(file);
            final BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream, 2048);
            long size = 0L;
            final byte[] buffer = new byte[2048];
            while (true) {
                final int read = bufferedInputStream.read(buffer, 0, 2048);
                if (read == -1) {
                    break;
                }
                crc32.update(buffer, 0, read);
                size += read;
            }
            bufferedInputStream.close();
            zipEntry.setSize(size);
            zipEntry.setCrc(crc32.getValue());
            zipEntry.setTime(file.lastModified());
        } else {
            zipEntry.setMethod(ZipEntry.DEFLATED);
        }
        zipOutputStream.putNextEntry(zipEntry);
        if (file.isFile()) {
            final FileInputStream fileInputStream = new FileInputStream(file);
            final BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream, 2048);
            final byte[] buffer = new byte[2048];
            while (true) {
                final int read = bufferedInputStream.read(buffer, 0, 2048);
                if (read == -1) {
                    break;
                }
                zipOutputStream.write(buffer, 0, read);
            }
            bufferedInputStream.close();
        } else if (file.isDirectory()) {
            // The directory entry is closed before recursing, because each child opens its own
            // entry with putNextEntry.
            zipOutputStream.closeEntry();
            for (final File child : file.listFiles()) {
                this.addToZip(baseDir, zipOutputStream, child);
            }
        }
        zipOutputStream.closeEntry();
    }

    /**
     * Plain suffix match, case-sensitive and without a dot, so a.PNG is deflated while a name such
     * as xjpg counts as an image.
     */
    private boolean isImageFile(final File file) {
        boolean isImage = false;
        for (final String s : FileBackupManager.IMAGE_EXTENSIONS) {
            if (file.getName().endsWith(s)) {
                isImage = true;
                break;
            }
        }
        return isImage;
    }

    /**
     * ZipInputStream.read returns -1 at the end of the current entry, so this writes exactly one
     * entry's bytes into file.
     */
    private void writeEntry(final ZipInputStream zipInputStream, final File file) throws IOException {
        BufferedOutputStream bufferedOutputStream = null;
        try {
            final FileOutputStream fileOutputStream = new FileOutputStream(file);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            final byte[] buffer = new byte[2048];
            while (true) {
                final int read = zipInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                bufferedOutputStream.write(buffer, 0, read);
            }
            return;
        } finally {
            if (bufferedOutputStream != null) {
                bufferedOutputStream.close();
            }
        }
    }

    /**
     * Entries are placed under this.workDir; targetDir only decides whether extraction runs, and
     * restoreFrom passes workDir for both. IOExceptions are printed and swallowed, so restoreFrom
     * goes on to the handlers even if extraction fails.
     */
    private void unzip(final File zipFile, final File targetDir) {
        ZipInputStream zipInputStream = null;
        try {
            final FileInputStream fileInputStream = new FileInputStream(zipFile);
            final BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
            zipInputStream = new ZipInputStream(bufferedInputStream);
            if (targetDir.exists()) {
                // The trailing separator makes the prefix check exact: /c/1500evil does not start
                // with /c/1500/, and an entry named ../x.json canonicalizes into the backups
                // folder and is skipped.
                final String workDirPath = this.workDir.getCanonicalPath() + File.separator;
                for (ZipEntry zipEntry = zipInputStream.getNextEntry(); zipEntry != null; zipEntry = zipInputStream.getNextEntry()) {
                    final File entryFile = new File(this.workDir, zipEntry.getName());
                    // skip entries that would end up outside the working directory
                    if (!entryFile.getCanonicalPath().startsWith(workDirPath)) {
                        continue;
                    }
                    if (zipEntry.isDirectory()) {
                        // mkdir creates only one level, so a nested entry depends on its parent's
                        // entry coming first, which is the order addToZip writes them in.
                        entryFile.mkdir();
                    } else {
                    	writeEntry(zipInputStream, entryFile);
                    }
                    zipInputStream.closeEntry();
                }
                Log.d("FileBackupManager", "Backup file decompressed");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException ex) {
                    Analytics.sendException(Thread.currentThread().getName(), ex, false);
                    Log.e("FileBackupManager", "Failed to close zip input stream", ex);
                }
            }
        }
    }

    /**
     * With the external cache the result is a plain file URI; otherwise FileProvider builds a
     * content URI under the com.jalsavio.fileprovider authority, which must match a provider whose
     * configured paths cover this file. Any failure is reported and logged, and null is returned.
     */
    private Uri getBackupUri(final Context context, final File file, final boolean useExternalCache) {
        Log.d("FileBackupManager", "Backup file " + file.getPath());
        Uri backupUri = null;
        try {
            if (useExternalCache) {
                Log.d("FileBackupManager", "Use external cache");
                backupUri = Uri.fromFile(file);
            } else {
                Log.d("FileBackupManager", "Use internal cache");
                backupUri = FileProvider.getUriForFile(context, "com.jalsavio.fileprovider", file);
            }
        } catch (Exception ex) {
            Analytics.sendException(Thread.currentThread().getName(), ex, false);
            Log.e("FileBackupManager", "Failed to get the backup file URI", ex);
        }
        return backupUri;
    }

    /**
     * Returns true after launching a chooser; if no installed activity accepts an application/zip
     * ACTION_SEND it shows a toast and returns false.
     */
    public static boolean shareBackup(final Context context, final Uri uri) {
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setData(uri);
        // Intent.setType clears the data set just above, so the receiver gets the URI only through
        // EXTRA_STREAM.
        intent.setType("application/zip");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        // FLAG_GRANT_READ_URI_PERMISSION lets the receiver read a FileProvider URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        final List queryIntentActivities = context.getPackageManager().queryIntentActivities(intent, 0);
        boolean hasReceiver = false;
        if (queryIntentActivities.size() > 0) {
            hasReceiver = true;
        }
        if (hasReceiver) {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.intent_title_share)));
            return true;
        }
        Toast.makeText(context.getApplicationContext(), R.string.toast_error_no_sharing_app_available, Toast.LENGTH_LONG).show();
        return false;
    }
}
