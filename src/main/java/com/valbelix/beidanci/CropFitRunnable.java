/*
 * Builds the default crop rectangle for ActivityCropImage in two steps. run() stores the image
 * view's matrix and posts CropAfterFitRunnable to the activity handler, which then calls
 * fitImage() to add a CropOverlay centred on the bitmap. fitImage() reads the matrix field, so
 * run() must happen first.
 */
package com.valbelix.beidanci;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.valbelix.beidanci.view.CropOverlay;

class CropFitRunnable implements Runnable {

    Matrix matrix;
    final ActivityCropImage activity;
    float scale;

    CropFitRunnable(ActivityCropImage activityCropImage) {
        activity = activityCropImage;
        scale = 1.0f;
    }

    final void fitImage() {
        final CropOverlay overlay = new CropOverlay(activity.imageView);

        int width = activity.bitmap.getWidth();
        int height = activity.bitmap.getHeight();

        Rect imageRect = new Rect(0, 0, width, height);

        // Make the default size about 4/5 of the width or height
        int cropWidth = Math.min(width, height) * 4 / 5;
        @SuppressWarnings("SuspiciousNameCombination")
        int cropHeight = cropWidth;

        // A zero in either aspect value leaves a free square, and the same test decides whether
        // the overlay keeps a fixed aspect.
        if (activity.aspectX != 0 && activity.aspectY != 0) {
            if (activity.aspectX > activity.aspectY) {
                cropHeight = cropWidth * activity.aspectY / activity.aspectX;
            } else {
                // Example: a 1000x600 bitmap gives cropWidth 600*4/5 = 480; with aspect 16:9
                // cropHeight becomes 480*9/16 = 270, centred at x 260, y 165.
                cropWidth = cropHeight * activity.aspectX / activity.aspectY;
            }
        }

        int x = (width - cropWidth) / 2;
        int y = (height - cropHeight) / 2;

        RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
        overlay.init(matrix, imageRect, cropRect, activity.loaded, activity.aspectX != 0 && activity.aspectY != 0);
        activity.imageView.addCropRect(overlay);
    }

    @Override
    public void run() {
        matrix = activity.imageView.getImageMatrix();
        scale = 1f / scale;
        activity.handler.post(new CropAfterFitRunnable(this));
    }
}
