package com.jalsavio.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Deletes named subdirectories under the app's cache roots. Failures are logged and never thrown.
 */
public class CacheManager {

    /**
     * Очистка внешнего кеша для указанного каталога.
     *
     * @param context Контекст родительского (приложение или действие).
     * @param cacheDirectory Каталог для очистки.
     */
    public static void clearExternalCache(Context context, String cacheDirectory) {

        try {

            // Null when external storage is unavailable; then nothing is deleted.
            File cacheRootDirectory = context.getExternalCacheDir();
            if(cacheRootDirectory != null) {

                File cacheDir = new File(cacheRootDirectory, cacheDirectory);
                // Only directories are cleared; a missing path, or a plain file with that name, is
                // left alone.
                if(cacheDir != null && cacheDir.isDirectory()) {
                    deleteRecursive(cacheDir);
                }

            }

        } catch(Exception e) {
            Log.e("CacheManager", "Unable to clear external scorecard cache!");
        }

    }

    /**
     * Очистка внутреннего кеша для указанного каталога.
     *
     * @param context Контекст родительского (приложение или действие).
     * @param cacheDirectory Каталог для очистки.
     */
    public static void clearInternalCache(Context context, String cacheDirectory) {

        try {

            File cacheRootDirectory = context.getCacheDir();
            if(cacheRootDirectory != null) {

                File cacheDir = new File(cacheRootDirectory, cacheDirectory);
                if(cacheDir != null && cacheDir.isDirectory()) {
                    deleteRecursive(cacheDir);
                }

            }

        } catch(Exception e) {
            Log.e("CacheManager", "Unable to clear internal scorecard cache!");
        }

    }

    /**
     * Удаляет каталог и все содержащиеся файлы рекурсивно.
     *
     * @param fileOrDirectory Объект File каталога для удаления.
     * @return Значение true в случае успеха, иначе ложь
     */
    private static boolean deleteRecursive(File fileOrDirectory) {

        boolean directoryDeleteSuccess = false;

        if(fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            for (String childResources : fileOrDirectory.list()) {

                // Stops at the first entry that fails to delete and returns false, leaving the
                // remaining entries and the directory in place.
                directoryDeleteSuccess = deleteRecursive(new File(fileOrDirectory, childResources));

                if(!directoryDeleteSuccess)
                    return directoryDeleteSuccess;

            }
        }

        // For a plain file, or for a directory whose contents were all removed, the entry itself
        // is deleted last.
        return fileOrDirectory.delete();

    }

}
