/*
 * Crops bitmaps to a target size, and runs a task on a background thread behind a modal progress
 * dialog. runWithProgress shows the dialog, then TaskRunnable runs the task and posts a
 * DismissRunnable to the given handler. As a lifecycle listener of the activity, TaskRunnable
 * hides the dialog while the activity is stopped and shows it again on start. If the activity is
 * destroyed, it dismisses the dialog at once.
 */
package com.valbelix.beidanci.util;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;

import com.valbelix.beidanci.ActivityMonitored;

public class BitmapUtils {


    /**
     * Returns a bitmap of exactly targetWidth by targetHeight. The matrix is overwritten whenever
     * scaling is used. With recycle true the source may be recycled, so callers must use only the
     * result.
     */
    public static Bitmap cropScaleBitmap(Matrix matrix, Bitmap source, int targetWidth, int targetHeight, boolean scaleUp, boolean recycle) {
        Bitmap result;
        int deltaX = source.getWidth() - targetWidth;
        int deltaY = source.getHeight() - targetHeight;
        if (!scaleUp && (deltaX < 0 || deltaY < 0)) {
            // Source is smaller than the target: center it on a new bitmap without scaling
            Bitmap target = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(target);
            // Takes a centered crop on any axis where the source is larger. Example: a 300x100
            // source into 200x200 gives left 50 and a source rect of 50..250 by 0..100, drawn at
            // dstY 50.
            int left = Math.max(0, deltaX / 2);
            int top = Math.max(0, deltaY / 2);
            Rect src = new Rect(left, top, Math.min(targetWidth, source.getWidth()) + left, Math.min(targetHeight, source.getHeight()) + top);
            int dstX = (targetWidth - src.width()) / 2;
            int dstY = (targetHeight - src.height()) / 2;
            canvas.drawBitmap(source, src, new Rect(dstX, dstY, targetWidth - dstX, targetHeight - dstY), null);
            if (recycle) {
                source.recycle();
            }

            result = target;
        }
        else {
            float bitmapWidth = source.getWidth();
            float bitmapHeight = source.getHeight();
            // Scale only when the factor lies outside 0.9..1
            Matrix scaler;
            // If the source is wider in aspect than the target, it is scaled to the target height
            // so the width overflows and gets cropped; otherwise it is scaled to the width.
            // Example: 400x200 into 100x100 gives scale 0.5, a 200x100 bitmap and cropX 100.
            if (bitmapWidth / bitmapHeight > ((float) targetWidth) / targetHeight) {
                float scale = targetHeight / bitmapHeight;
                if (scale < 0.9f || scale > 1f) {
                    matrix.setScale(scale, scale);
                    scaler = matrix;
                } else {
                    scaler = null;
                }
            }
            else {
                float scale = targetWidth / bitmapWidth;
                if (scale < 0.9f || scale > 1f) {
                    matrix.setScale(scale, scale);
                    scaler = matrix;
                } else {
                    scaler = null;
                }
            }

            Bitmap scaled = scaler == null ? source : Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), scaler, true);
            if (recycle && scaled != source) {
                source.recycle();
            }

            int cropX = Math.max(0, scaled.getWidth() - targetWidth);
            int cropY = Math.max(0, scaled.getHeight() - targetHeight);
            // Takes the centered target-sized window of the scaled bitmap; when scaling was
            // skipped, the unscaled margin is cut here.
            result = Bitmap.createBitmap(scaled, cropX / 2, cropY / 2, targetWidth, targetHeight);
            // The intermediate is recycled when it is a new bitmap, or when it is the source and
            // recycling was asked for. It is kept when createBitmap returned it as the result.
            if (result != scaled && (recycle || scaled != source)) {
                scaled.recycle();
            }
        }

        return result;
    }

    public static void runWithProgress(final ActivityMonitored activity, String title, String message, Runnable task, Handler handler) {
        // Indeterminate and not cancelable, so the user waits until the task ends or the activity
        // goes away.
        final ProgressDialog progressDialog = ProgressDialog.show(activity, title, message, true, false);
        new Thread(new TaskRunnable(activity, task, progressDialog, handler)).start();

    }

    /**
     * Registers itself with the activity in its constructor; DismissRunnable unregisters it.
     */
    static class TaskRunnable extends ActivityMonitored.EmptyLifecycleListener implements Runnable {
        final ActivityMonitored activity;
        private final Runnable dismissTask;
        final ProgressDialog progressDialog;
        private final Runnable task;
        private final Handler handler;

        public TaskRunnable(ActivityMonitored activity, Runnable task, ProgressDialog progressDialog, Handler handler) {
            this.dismissTask = new DismissRunnable(this);
            this.activity = activity;
            this.progressDialog = progressDialog;
            this.task = task;
            activity.addListener(this);
            this.handler = handler;
        }

        @Override
        public void run() {
            try {
                this.task.run();
            }
            finally {
                // Posted in finally so the dialog is dismissed on the handler's thread even when
                // the task throws.
                this.handler.post(this.dismissTask);
            }

        }

        @Override
        public void onActivityDestroyed(ActivityMonitored activity) {
            // Dismisses right away, then drops the pending post so the dismissal does not run
            // again later.
            this.dismissTask.run();
            this.handler.removeCallbacks(this.dismissTask);
        }

        @Override
        public void onActivityStopped(ActivityMonitored activity) {
            this.progressDialog.hide();
        }

        @Override
        public void onActivityStarted(ActivityMonitored activity) {
            this.progressDialog.show();
        }
    }
}
