/*
 * Holds a bitmap and a rotation in degrees, and caches the width and height of the bitmap's
 * bounding box after rotation.
 */
package com.mivorio.dev130378.app269106;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

public final class RotatedBitmap {
    Bitmap bitmap;
    int rotatedWidth;
    int rotatedHeight;
    int width;
    int height;
    int rotation = 0;

    public RotatedBitmap() {
        // A null bitmap skips the size update, so all sizes stay 0 after construction.
        setBitmap(null);
    }

    // Computes the bounding size of the bitmap after rotation
    final void updateRotatedSize() {
        Matrix matrix = new Matrix();
        int halfWidth = this.width / 2;
        matrix.preTranslate(-halfWidth, -(this.height / 2));
        // Translations do not change a rectangle's size, so the result depends only on the
        // rotation. For example, a 200x100 bitmap at 90 degrees gives 100x200, and casting to int
        // drops fractions produced by other angles.
        matrix.postRotate(this.rotation);
        matrix.postTranslate(halfWidth, halfWidth);
        RectF rectF = new RectF(0.0f, 0.0f, (float) this.width, (float) this.height);
        matrix.mapRect(rectF);
        this.rotatedWidth = (int) rectF.width();
        this.rotatedHeight = (int) rectF.height();
    }

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (this.bitmap != null) {
            this.width = bitmap.getWidth();
            this.height = bitmap.getHeight();
            updateRotatedSize();
        }
    }
}
