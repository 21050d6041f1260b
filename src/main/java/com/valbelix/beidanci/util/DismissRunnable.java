/*
 * Ends a TaskRunnable: it unregisters it from its activity and dismisses the progress dialog only
 * if the dialog still has a window.
 */
package com.valbelix.beidanci.util;

class DismissRunnable implements Runnable {
    final BitmapUtils.TaskRunnable task;

    DismissRunnable(BitmapUtils.TaskRunnable taskRunnable) {
        this.task = taskRunnable;
    }

    @Override
    public void run() {
        this.task.activity.removeListener(this.task);
        if (this.task.progressDialog.getWindow() != null) {
            this.task.progressDialog.dismiss();
        }
    }
}
