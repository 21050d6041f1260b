/*
 * UI-thread half of CropRunnable: swaps in a supplied bitmap, centres a view at scale 1, then
 * releases the latch the background thread waits on.
 */
package com.valbelix.beidanci;

import android.graphics.Bitmap;

import java.util.concurrent.CountDownLatch;

class CropPostRunnable implements Runnable {
    final CropRunnable runnable;
    final Bitmap bitmap;
    final CountDownLatch latch;

    CropPostRunnable(CropRunnable cropRunnable, Bitmap img, CountDownLatch latch) {
        this.runnable = cropRunnable;
        this.bitmap = img;
        this.latch = latch;
    }

    @Override
    public void run() {
        // The old bitmap is recycled only after the view holds the new one; a null or identical
        // bitmap changes nothing.
        if (bitmap != runnable.activity.bitmap && bitmap != null) {
            runnable.activity.imageView.setBitmap(bitmap, true);
            runnable.activity.bitmap.recycle();
            runnable.activity.bitmap = bitmap;
        }

        if (runnable.activity.imageView.getScale() == 1.0f) {
            runnable.activity.imageView.center(true, true);
        }

        // Counting down last means the waiting thread resumes only after every view update above
        // is done.
        latch.countDown();
    }
}
