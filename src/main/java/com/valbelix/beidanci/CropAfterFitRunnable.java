/*
 * Runs on the crop activity's handler after CropFitRunnable has captured the image matrix: it adds
 * the default crop overlay, redraws the image view, and focuses that overlay when it is the only
 * one.
 */
package com.valbelix.beidanci;

class CropAfterFitRunnable implements Runnable {
    final CropFitRunnable fitTask;

    CropAfterFitRunnable(CropFitRunnable cropFitRunnable) {
        this.fitTask = cropFitRunnable;
    }

    @Override
    public void run() {
        fitTask.fitImage();
        fitTask.activity.imageView.invalidate();
        if (fitTask.activity.imageView.cropRects.size() == 1) {
            fitTask.activity.cropView = fitTask.activity.imageView.cropRects.get(0);
            fitTask.activity.cropView.setFocused(true);
        }
    }
}
