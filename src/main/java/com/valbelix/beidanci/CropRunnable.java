package com.valbelix.beidanci;

import java.util.concurrent.CountDownLatch;

/**
 * Runs off the UI thread: swaps in the bitmap on the handler thread, waits for it, then loads.
 */
class CropRunnable implements Runnable {
    final ActivityCropImage activity;

    CropRunnable(ActivityCropImage activityCropImage) {
        this.activity = activityCropImage;
    }

    @Override
    public void run() {
        CountDownLatch latch = new CountDownLatch(1);
        activity.handler.post(new CropPostRunnable(this, activity.bitmap, latch));
        try {
            // Blocks until CropPostRunnable counts down, so prepareRunnable sees the updated bitmap
            // and view.
            latch.await();
        } catch (InterruptedException e) {
            // An interrupt is rethrown unchecked; prepareRunnable then does not run.
            throw new RuntimeException(e);
        }
        activity.prepareRunnable.run();
    }
}
