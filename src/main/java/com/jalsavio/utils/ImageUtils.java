package com.jalsavio.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalsavio.R;
import com.jalsavio.constants.ScoreResources;

import java.io.File;
import java.util.UUID;

public class ImageUtils {

    /**
     * Генерирует путь к заданному изображению.
     *
     * @param context Контекст родительского (приложение или действие).
     * @param fileName Имя файла для генерирования пути.
     * @param storeInternal Значение true для пути в каталоге кеша приложения, иначе значение false для пути в каталоге файлов приложения.
     * @return Путь к файлу изображения или null, если имя файла не задано.
     */
    public static String getImagePath(Context context, String fileName, boolean storeInternal) {
        String imagePath = null;
        if(fileName != null) {
            if(!storeInternal) {
                // profileImagesPath is joined to fileName with no separator between them, so it
                // must end with one itself.
                imagePath = context.getFilesDir().getAbsolutePath() + File.separator + (ScoreResources.profileImagesPath) + fileName;
            } else {
                // storeInternal true selects the cache directory, which the system may clear;
                // false selects the files directory.
                imagePath = context.getCacheDir().getAbsolutePath() + File.separator + (ScoreResources.profileImagesPath) + fileName;
            }
        }
        return imagePath;
    }

    /**
     * Загружает указанное изображение, если оно существует в указанном пути.
     *
     * @param context Контекст родительского (приложение или действие).
     * @param imageView ImageView для загрузки изображения.
     * @param imagePath Путь к изображению.
     */
    public static void loadImage(Context context, ImageView imageView, String imagePath) {
        if(imagePath != null) {
            // A non-null path to a missing file loads nothing and leaves the view's current image.
            // Only a null path shows the default picture.
            if (new File(imagePath).exists())
                Glide.with(context).load(imagePath).into(imageView);
        } else {
            Glide.with(context).load(R.drawable.img_profile_default).into(imageView);
        }
    }

    /**
     * Возвращает новый UUID в виде строки без дефисов.
     *
     * @return Строка, содержащая UUID.
     */
    public static String generateUuid() {
        // 36-character UUID text minus 4 hyphens gives 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

}
