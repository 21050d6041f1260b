/*
 * Starts an APK download for an AppInfo. On platform versions newer than FROYO it queues the file
 * with the system DownloadManager into the app's download directory. If that throws, it falls back
 * to handing the URL to any app that can view it, such as a browser. A failure of that fallback
 * ends in a toast, not an exception.
 */
package com.valbelix.beidanci.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.valbelix.beidanci.entity.AppInfo;
import com.valbelix.beidanci.net.NetworkUtils;

import java.io.File;

public class AppDownloader {
    public static void startDownload(Context context, AppInfo app) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            // 首先尝试使用DownloadManager下载，失败就用浏览器打开
            try {
                // Any exception from the manager path, such as a missing download service or a bad
                // URI, sends the user to the browser instead.
                downloadWithManager(context, app);
            } catch (Exception e) {
                openInBrowser(context, app);
            }
        } else {
            openInBrowser(context, app);
        }
    }

    public static void openInBrowser(Context context, AppInfo app) {
        try {
            // 使用浏览器打开下载地址
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(app.downloadUrl));
            context.startActivity(intent);
        } catch (Exception e) {
            AppUtils.showToast(context, "没有下载工具");
        }
    }

    public static void downloadWithManager(Context context, AppInfo app) {
        if (FileUtil.initStorage(context)) {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // The URL goes through NetworkUtils.resolveUrl here, while openInBrowser uses
            // app.downloadUrl as stored.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(NetworkUtils.resolveUrl(app.downloadUrl)));

            String downloadDir = FileUtil.getDownloadDir();
            // With no download directory, or when initStorage fails, nothing is queued and no
            // fallback runs, because no exception is thrown.
            if (TextUtils.isEmpty(downloadDir)) {
                return;
            }
            request.setTitle(app.name);
            request.setDescription(app.briefIntro);
            request.setMimeType("application/vnd.android.package-archive");
            // The directory string is concatenated directly, so it must end with a separator. The
            // name is the app name plus a yyyyMMddHHmmss timestamp, so repeated downloads get
            // separate files unless they start within the same second.
            request.setDestinationUri(Uri.fromFile(new File(downloadDir + app.name + "-" + TimeUtils.format("yyyyMMddHHmmss", System.currentTimeMillis()) + ".apk")));

            downloadManager.enqueue(request);
        }
    }

}
