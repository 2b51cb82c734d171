package com.jalsavio.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalsavio.R;
import com.jalsavio.utils.Analytics;
import com.jalsavio.utils.ImageUtils;
import com.jalsavio.utils.images.ImageResizer;
import com.jalsavio.views.ImageCropView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Activity for cropping images.
 */
public class ImageCropActivity extends Activity {

    /** Intent extra key for the image URI. */
    private static final String KEY_IMAGE_URI = "image_uri_key";
    /** Intent extra key for the destination directory. */
    private static final String KEY_DESTINATION_DIRECTORY = "destination_directory_key";
    /** Result extra key for the filename of the cropped image. */
    private static final String KEY_RETURN_IMAGE_FILENAME = "return_image_filename_key";

    /** The image URI. */
    private Uri imageUri;
    /** The destination directory. */
    private String destinationDirectory;

    /** Image crop view. */
    private ImageCropView cropView;
    /** Top mask view. */
    private View topMask;
    /** Bottom mask view. */
    private View bottomMask;

    /*
     * (non-Javadoc)
     *
     * @see
     * android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle savedState) {
        // A null directory is not stored. On restore it then reads as null, the same as an absent
        // intent extra.
        if (destinationDirectory != null) {
            savedState.putString("destination_directory_state", destinationDirectory);
        }
        savedState.putParcelable("image_uri_state", imageUri);
        super.onSaveInstanceState(savedState);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_image_crop);

        // Intent extras give the initial values. Saved state is applied afterwards and overrides
        // them after recreation.
        if (getIntent().getExtras() != null) {
            // New data
            imageUri = getIntent().getParcelableExtra(KEY_IMAGE_URI);
            destinationDirectory = getIntent().getStringExtra(KEY_DESTINATION_DIRECTORY);
        } else {
            imageUri = null;
            destinationDirectory = null;
        }

        // Initialize data
        if (savedState != null) {
            // Data was restored
            imageUri = savedState.getParcelable("image_uri_state");
            destinationDirectory = savedState.getString("destination_directory_state");
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        Analytics.sendScreenView("Crop");

        // Find views
        cropView = (ImageCropView) findViewById(R.id.img_crop_image);
        topMask = findViewById(R.id.mask_top);
        bottomMask = findViewById(R.id.mask_bottom);

        // Clean up old bitmap, if any
        BitmapDrawable oldBitmap = (BitmapDrawable) cropView.getDrawable();
        if (oldBitmap != null) {
            oldBitmap.getBitmap().recycle();
            // The view must not draw the recycled bitmap if decoding below fails
            cropView.setImageDrawable(null);
        }

        long startTime = System.nanoTime();
        Bitmap bitmap = ImageResizer.decodeUri(getContentResolver(),
                imageUri,
                768,
                768,
                null);
        if (bitmap != null) {
            try {
                // Orientation is applied after decoding. A value of 0 means no rotation and skips
                // making a rotated copy.
                int orientation = getImageOrientation(imageUri);
                if (orientation != 0) {
                    bitmap = rotateBitmap(bitmap, orientation);
                }
            } catch (Exception e) {
                Analytics.sendException(Thread.currentThread().getName(), e, false);
                Log.e("ImageCropActivity", "Failed to rotate the image to crop");
            }
        }
        long endTime = System.nanoTime();
        // Nanoseconds are converted to milliseconds and rounded: 12,400,000 ns gives 12 ms.
        long elapsedTimeMs = Math.round((endTime - startTime) / 1000000.0);
        Analytics.sendTiming("Images", elapsedTimeMs, "Bitmap decoding", "Decoding time (ms)");

        // Set the bitmap in the crop view
        if (bitmap != null) {
            cropView.setImageBitmap(bitmap);
        } else {
            Toast.makeText(getApplicationContext(),
                    R.string.toast_error_loading_image,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The references are cleared so onWindowFocusChanged skips the mask layout while the
        // activity is paused.
        cropView = null;
        topMask = null;
        bottomMask = null;
    }

    /**
     * Get the orientation of an image.
     *
     * @param imgUri The image URI.
     * @return The orientation in degrees.
     */
    private int getImageOrientation(Uri imgUri){
        int rotation = 0;

        // Content URIs read the MediaStore orientation column and file URIs read the EXIF tag. Any
        // other scheme returns 0.
        if (imgUri.getScheme().equals("content")) {
            String[] projection = {
                    MediaStore.Images.ImageColumns.ORIENTATION
            };

            Cursor cursor = getContentResolver().query(imgUri, projection, null, null, null);

            try {
                if(cursor.moveToFirst()){
                    rotation = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        } else if (imgUri.getScheme().equals("file")) {
            try {
                ExifInterface exif = new ExifInterface(imgUri.getPath());
                int rotationInt = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                // Only the four plain rotations are mapped. Mirrored or transposed EXIF values
                // leave the rotation at 0.
                switch (rotationInt) {
                    case ExifInterface.ORIENTATION_NORMAL:
                        rotation = 0;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                }
            } catch (IOException ioe) {
                Analytics.sendException(Thread.currentThread().getName(), ioe, false);
                Log.w("ImageCropActivity", "Exif tag could not be read from file.");
            }
        }

        return rotation;
    }

    /**
     * Rotate a bitmap.
     *
     * @param img Bitmap
     * @param rotation Rotation, in degrees, with 0 indicating no rotation.
     * @return The rotated bitmap.
     */
    private Bitmap rotateBitmap(Bitmap img, int rotation) {
        int width = img.getWidth();
        int height = img.getHeight();

        Matrix mtx = new Matrix();
        // A rotation of 90 or 270 degrees swaps the dimensions, so 768 by 512 becomes 512 by 768.
        // Filtering is on to smooth the rotated pixels.
        mtx.postRotate(rotation);
        return Bitmap.createBitmap(img, 0, 0, width, height, mtx, true);
    }

    /**
     * Save the bitmap passed as an input.
     *
     * @param bitmap The bitmap to save.
     * @return The name of the saved image, or null if error occurs.
     */
    private String saveBitmap(Bitmap bitmap) {
        BufferedOutputStream bos = null;
        File destinationFile = null;
        String filename = null;
        try {
            // Without a destination directory nothing is written and null is returned.
            if (destinationDirectory != null) {
                File directory = new File(destinationDirectory);
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                // Set filename to a generated UUID
                filename = ImageUtils.generateUuid() + ".jpg";
                // Specify the directory
                destinationFile = new File(directory, filename);
                // Create output streams and save the file
                FileOutputStream fos = new FileOutputStream(destinationFile);
                bos = new BufferedOutputStream(fos);
                // JPEG quality 100 is the highest setting.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                // Log file size in KB
                double fileSize = destinationFile.length() / 1024.0;
                Analytics.sendEvent("Images", "Store", "File size (KB)", Math.round(fileSize));
                Log.d("ImageCropActivity", "Image stored");
            }
        } catch (Exception e) {
            Analytics.sendException(Thread.currentThread().getName(), e, false);
            Log.e("ImageCropActivity", "Failed to write file to internal storage!");
            // Any failure during the write is reported to the caller as no filename.
            filename = null;
        } finally {
            try {
                // Closing the buffered stream also closes the FileOutputStream it wraps.
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException ioe) {
                Analytics.sendException(Thread.currentThread().getName(), ioe, false);
                Log.e("ImageCropActivity", "Failed to close the buffered output stream", ioe);
            }
        }
        return filename;
    }

    /**
     * Cancel and return to previous activity.
     *
     * @param v The view that was clicked.
     */
    public void cancel(View v) {
        Analytics.sendEvent("UI", "Click", "Cancel", 0L);
        Log.d("ImageCropActivity", "Cancel clicked");
        onBackPressed();
    }

    /**
     * Crop the image and return the filename of the cropped image.
     *
     * @param v The view that was clicked.
     */
    public void cropImage(View v) {
        Analytics.sendEvent("UI", "Click", "Crop", 0L);
        Log.d("ImageCropActivity", "Crop clicked");

        // Get the bitmap from the crop view
        if (cropView.getDrawable() == null) {
            Toast.makeText(getApplicationContext(),
                    R.string.toast_error_no_image_to_crop,
                    Toast.LENGTH_SHORT).show();
        } else {
            int[] cropLocation = new int[2];
            cropView.getLocationOnScreen(cropLocation);
            int[] maskLocation = new int[2];
            topMask.getLocationOnScreen(maskLocation);
            int[] bottomMaskLocation = new int[2];
            bottomMask.getLocationOnScreen(bottomMaskLocation);

            Bitmap croppedBmp = cropView.getCroppedBitmap();
            // Save the cropped bitmap to the destination directory
            String filename = saveBitmap(croppedBmp);

            // Set the result intent
            Intent returnIntent = new Intent();
            // The result is RESULT_OK even when saveBitmap returned null, so the receiver must
            // check the filename for null. Only the bare filename is returned, not the full path.
            returnIntent.putExtra(KEY_RETURN_IMAGE_FILENAME, filename);
            setResult(RESULT_OK, returnIntent);
            // setResult must come before onBackPressed, which finishes the activity and delivers
            // the result.
            onBackPressed();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onWindowFocusChanged(boolean)
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The views are null while the activity is paused, so focus changes then are ignored.
        if (cropView != null && topMask != null && bottomMask != null) {
            // Get the visible area
            Rect drawingRect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(drawingRect);
            int visibleTop = drawingRect.top;

            // Screen height
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenHeight = metrics.heightPixels;

            // Crop view width and height
            int cropViewWidth = cropView.getWidth();
            // The crop area is half as tall as it is wide: a width of 1080 pixels gives a height
            // of 540.
            int cropViewHeight = Math.round(cropViewWidth / 2);

            // Crop view location
            int[] cropViewLocation = new int[2];
            cropView.getLocationOnScreen(cropViewLocation);

            // Adjust mask view layout
            int maskHeight = Math.round((screenHeight - visibleTop - cropViewHeight) / 2);
            RelativeLayout.LayoutParams topMaskParams = (RelativeLayout.LayoutParams) topMask.getLayoutParams();
            topMaskParams.width = cropViewWidth;
            topMaskParams.height = maskHeight;
            topMask.setLayoutParams(topMaskParams);
            RelativeLayout.LayoutParams bottomMaskParams = (RelativeLayout.LayoutParams) bottomMask.getLayoutParams();
            bottomMaskParams.width = cropViewWidth;
            bottomMaskParams.height = maskHeight;
            bottomMask.setLayoutParams(bottomMaskParams);

            // Set the visible crop area bounds
            int left = topMask.getLeft();
            // The crop area starts just below the top mask, at a y of maskHeight.
            cropView.setCropArea(left, maskHeight, cropViewWidth, cropViewHeight);
        }
    }
}
