package com.jalsavio.utils.images;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.util.LruCache;

import java.io.InputStream;

/**
 * Decodes images sampled down to the smallest size that still covers the requested one.
 */
public class ImageResizer {

    /**
     * Decodes the image behind a URI.
     *
     * @param resolver Resolver that opens the URI.
     * @param uri The image URI.
     * @param reqWidth The width the bitmap must at least have.
     * @param reqHeight The height the bitmap must at least have.
     * @param cache Cache for decoded bitmaps, or null for none.
     * @return The bitmap, or null if the image could not be decoded.
     */
    public static Bitmap decodeUri(ContentResolver resolver, Uri uri, int reqWidth, int reqHeight,
            LruCache<String, Bitmap> cache) {
        String key = uri + ":" + reqWidth + "x" + reqHeight;
        Bitmap bitmap = cache != null ? cache.get(key) : null;
        if (bitmap == null) {
            try {
                // The stream is read twice: first for the size only, then for the sampled pixels.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                InputStream in = resolver.openInputStream(uri);
                BitmapFactory.decodeStream(in, null, options);
                in.close();

                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
                options.inJustDecodeBounds = false;
                in = resolver.openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();
            } catch (Exception e) {
                Log.e("ImageResizer", "Failed to decode image: " + uri, e);
                bitmap = null;
            }
            if (bitmap != null && cache != null) {
                cache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Decodes an image file.
     *
     * @param path The image file path.
     * @param reqWidth The width the bitmap must at least have.
     * @param reqHeight The height the bitmap must at least have.
     * @param cache Cache for decoded bitmaps, or null for none.
     * @return The bitmap, or null if the file could not be decoded.
     */
    public static Bitmap decodeFile(String path, int reqWidth, int reqHeight,
            LruCache<String, Bitmap> cache) {
        String key = path + ":" + reqWidth + "x" + reqHeight;
        Bitmap bitmap = cache != null ? cache.get(key) : null;
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            // decodeFile returns null when the file is missing or is no image.
            bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap != null && cache != null) {
                cache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Decodes an image resource.
     *
     * @param res The resources holding the image.
     * @param resId The image resource ID.
     * @param reqWidth The width the bitmap must at least have.
     * @param reqHeight The height the bitmap must at least have.
     * @param cache Cache for decoded bitmaps, or null for none.
     * @return The bitmap, or null if the resource could not be decoded.
     */
    public static Bitmap decodeResource(Resources res, int resId, int reqWidth, int reqHeight,
            LruCache<String, Bitmap> cache) {
        String key = resId + ":" + reqWidth + "x" + reqHeight;
        Bitmap bitmap = cache != null ? cache.get(key) : null;
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, options);

            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeResource(res, resId, options);
            if (bitmap != null && cache != null) {
                cache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * The largest power of two that keeps both sides at or above the requested size: a 3000 x 2000
     * image asked for at 768 x 768 is sampled by 2, to 1500 x 1000.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

}
