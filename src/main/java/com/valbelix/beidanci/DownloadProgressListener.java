/*
 * Forwards download progress for a word list to the owning DownloadTask as a STATUS_START
 * ProgressUpdate created through the task's service.
 */
package com.valbelix.beidanci;

import com.valbelix.beidanci.entity.Ciku;
import com.valbelix.beidanci.net.FileDownloader;

class DownloadProgressListener implements FileDownloader.ProgressCallback {
    final ServiceDownload.DownloadTask parent;
    final Ciku ciku;

    DownloadProgressListener(ServiceDownload.DownloadTask parent, Ciku entry) {
        this.parent = parent;
        this.ciku = entry;
    }

    @Override
    public void onProgress(int progress) {
        ServiceDownload.ProgressUpdate update = parent.service.new ProgressUpdate();
        update.title = ciku.name;
        // notification ids of ciku downloads are offset by 1000
        update.notificationId = ciku.id + 1000;
        update.state = ServiceDownload.ProgressUpdate.STATUS_START;
        // The value is passed through unchanged, without the count-to-percent scaling that the
        // unzip listener applies.
        update.progress = progress;
        parent.onProgressUpdate(new ServiceDownload.ProgressUpdate[]{update});
    }
}
