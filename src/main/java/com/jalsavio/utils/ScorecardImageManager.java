package com.jalsavio.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.jalsavio.R;
import com.jalsavio.constants.ScoreResources;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Writes scorecard PNGs into a cache subdirectory and offers them to other apps for sharing.
 */
public class ScorecardImageManager {

    /**
     * Сохраняет указанное изображение карточки счёта как PNG-файл в кэше файлов для приложения.
     *
     * @param context Контекст для использования.
     * @param imageFileName Имя файла изображения PNG.
     * @param imageBitmap Изображение карточки для сохранения.
     * @return Uri для созданного временного файла.
     */
    public static Uri storeScorecardImage(Context context, String imageFileName, Bitmap imageBitmap) {

        // Переменные storeScorecardImage
        Uri scorecardImageUri = null;
        String logTag = "ScorecardImageManager";
        boolean externalStorageAvailable = false;

        // Создание карточки счёта
        try {

            // Проверка доступности внешнего хранилища
            externalStorageAvailable = (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                            || !Environment.isExternalStorageRemovable())
                            && context.getExternalCacheDir() != null;

            File scorecardImageFile = null;

            // Создания файла для записи карточки счёта
            if(externalStorageAvailable) {

                // Очистка внешней кеш-памяти
                CacheManager.clearExternalCache(context, ScoreResources.scorecardImagesPath);

                // Подготовка нового файла
                File imageDirectory = new File(context.getExternalCacheDir(), ScoreResources.scorecardImagesPath);

                // The clear step deletes the directory itself, so it has to be created again.
                if (!imageDirectory.exists())
                    imageDirectory.mkdirs();

                scorecardImageFile = new File(imageDirectory, imageFileName);

            } else {

                // Очистка внутренней кеш-памяти
                CacheManager.clearInternalCache(context, ScoreResources.scorecardImagesPath);

                // Подготовка нового файла
                File imageDirectory = new File(context.getCacheDir(), ScoreResources.scorecardImagesPath);

                if (!imageDirectory.exists())
                    imageDirectory.mkdirs();

                scorecardImageFile = new File(imageDirectory, imageFileName);
            }

            // Сохранить bitmap карточки счёта как PNG-изображение
            BufferedOutputStream bufferedOutputStream = null;
            try {
                bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(scorecardImageFile));
                // PNG is lossless, so the quality value of 100 has no effect.
                if (!imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, bufferedOutputStream))
                    throw new IOException("Failed to compress scorecard image");
                bufferedOutputStream.flush();
            } catch (Exception ex) {
                Analytics.sendException(Thread.currentThread().getName(), ex, false);
                Log.e(logTag, "Failed to write scorecard to file!", ex);
                // Rethrown, so no Uri is returned for a missing or truncated file.
                throw ex;
            } finally {
                try {
                    if (bufferedOutputStream != null)
                        bufferedOutputStream.close();
                } catch (IOException ex) {
                    Analytics.sendException(Thread.currentThread().getName(), ex, false);
                    Log.e(logTag, "Failed to close buffered output stream", ex);
                }
            }

            // Запись пути к файлу изображения в лог
            Log.d(logTag, "scorecardImageFile " + scorecardImageFile.getPath());

            // Возвращение объекта Uri
            if(externalStorageAvailable) {
                // Возвращает внешнюю ссылку на временное хранилище для Scorecard
                Log.d(logTag, "Use external cache");
                // External cache files are handed out as file Uris; internal cache files are
                // handed out through FileProvider.
                scorecardImageUri = Uri.fromFile(scorecardImageFile);
            } else {
                // Используем FileProvider для возвращения внутренней ссылки на временное хранилище для Scorecard
                Log.d(logTag, "Use internal cache");
                scorecardImageUri = FileProvider.getUriForFile(context, "com.jalsavio.fileprovider", scorecardImageFile);
            }
            // File size is rounded to whole KB: 1536 bytes gives 1.5, which rounds to 2.
            Analytics.sendEvent("Images", "Store", "Scorecard file size (KB)", (Math.round(scorecardImageFile.length() / 1024.0)));
            Log.d(logTag, "Scorecard image stored");

        } catch (Exception ex) {
            // If this is reached before the Uri is set, null is returned, so callers must handle
            // null.
            Analytics.sendException(Thread.currentThread().getName(), ex, false);
            Log.e("ScorecardImageManager", "Failed to get the scorecard image URI", ex);
        }

        return scorecardImageUri;

    }

    /**
     * Запуск действия для совместного использования карточки счет как PNG-файла.
     *
     * @param context Контекст для использования.
     * @param imageUri Uri для изображения PNG для обмена (сохранено ранее на устройстве).
     */
    public static void shareScorecardImage(Context context, Uri imageUri) {

        final Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setData(imageUri);
        // setType clears the data set just before, so the image reaches the receiver through
        // EXTRA_STREAM.
        shareIntent.setType("image/png");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        // Lets the receiving app read a content Uri from FileProvider without holding its own
        // permission.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(shareIntent, 0);
        // startActivity with no matching activity would throw ActivityNotFoundException; a toast
        // is shown instead.
        boolean isIntentSafe = activities.size() > 0;
        if(isIntentSafe)
            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.intent_title_share)));
        else {
            Toast.makeText(context.getApplicationContext(), R.string.toast_error_no_sharing_app_available, Toast.LENGTH_LONG).show();
        }

    }

}
