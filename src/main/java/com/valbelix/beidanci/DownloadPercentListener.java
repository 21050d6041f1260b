/*
 * Turns unzip progress for a word list into a STATUS_UNZIP ProgressUpdate for the owning
 * DownloadTask, with the same notification id as the download phase.
 */
package com.valbelix.beidanci;

import com.valbelix.beidanci.entity.Ciku;
import com.valbelix.beidanci.util.FileUtil;

class DownloadPercentListener implements FileUtil.ProgressListener {
    final ServiceDownload.DownloadTask parent;
    final Ciku ciku;

    DownloadPercentListener(ServiceDownload.DownloadTask parent, Ciku entry) {
        this.parent = parent;
        this.ciku = entry;
    }

    @Override
    public void onProgress(int total, int count) {
        // ProgressUpdate is an inner class, so it is created through the service instance.
        ServiceDownload.ProgressUpdate update = parent.service.new ProgressUpdate();
        update.title = ciku.name;
        update.notificationId = ciku.id + 1000;
        update.state = ServiceDownload.ProgressUpdate.STATUS_UNZIP;
        // Multiplying before dividing keeps integer precision: 45 of 180 gives 4500/180 = 25;
        // total 0 throws ArithmeticException.
        update.progress = count * 100 / total;
        parent.onProgressUpdate(new ServiceDownload.ProgressUpdate[]{update});
    }
}
