package com.jalsavio.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image view whose picture is moved with a finger under a fixed crop area. The picture always
 * covers the crop area, and the crop returns what lies inside it.
 */
public class ImageCropView extends ImageView {

    /** The crop area, in view coordinates. */
    private final RectF cropArea = new RectF();
    /** Maps the picture onto the view. */
    private final Matrix matrix = new Matrix();
    /** The last midpoint of the fingers on the screen. */
    private float lastX;
    private float lastY;

    public ImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Sets the crop area and fits the picture to it. Setting the same area again keeps the
     * picture where the user moved it.
     *
     * @param left The left edge of the area, in view coordinates.
     * @param top The top edge of the area, in view coordinates.
     * @param width The width of the area.
     * @param height The height of the area.
     */
    public void setCropArea(int left, int top, int width, int height) {
        RectF area = new RectF(left, top, left + width, top + height);
        if (!area.equals(cropArea)) {
            cropArea.set(area);
            fitImage();
        }
    }

    /**
     * @return The part of the bitmap that lies inside the crop area.
     */
    public Bitmap getCroppedBitmap() {
        Drawable drawable = getDrawable();
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

        // Map the crop area back onto the drawable, then onto the bitmap's own pixels
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        RectF area = new RectF(cropArea);
        inverse.mapRect(area);
        float pixelsPerUnit = bitmap.getWidth() / (float) drawable.getIntrinsicWidth();

        int left = Math.max(0, Math.round(area.left * pixelsPerUnit));
        int top = Math.max(0, Math.round(area.top * pixelsPerUnit));
        int right = Math.min(bitmap.getWidth(), Math.round(area.right * pixelsPerUnit));
        int bottom = Math.min(bitmap.getHeight(), Math.round(area.bottom * pixelsPerUnit));
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The picture follows the midpoint of the fingers; a finger being lifted is left out, so
        // the picture does not jump when the number of fingers changes.
        int action = event.getActionMasked();
        int liftedIndex = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0;
        float sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != liftedIndex) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        float x = sumX / count;
        float y = sumY / count;

        if (action == MotionEvent.ACTION_MOVE) {
            matrix.postTranslate(x - lastX, y - lastY);
            keepCropAreaCovered();
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * Scales the picture so that it just covers the crop area and centres it on the area.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || cropArea.isEmpty()) {
            return;
        }
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        float minScale = Math.max(cropArea.width() / width, cropArea.height() / height);
        matrix.setScale(minScale, minScale);
        matrix.postTranslate(cropArea.centerX() - width * minScale / 2,
                cropArea.centerY() - height * minScale / 2);
        setImageMatrix(matrix);
    }

    /**
     * Moves the picture back where it has left part of the crop area uncovered, and shows the
     * new position.
     */
    private void keepCropAreaCovered() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(image);

        float dx = 0;
        if (image.left > cropArea.left) {
            dx = cropArea.left - image.left;
        } else if (image.right < cropArea.right) {
            dx = cropArea.right - image.right;
        }
        float dy = 0;
        if (image.top > cropArea.top) {
            dy = cropArea.top - image.top;
        } else if (image.bottom < cropArea.bottom) {
            dy = cropArea.bottom - image.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

}
