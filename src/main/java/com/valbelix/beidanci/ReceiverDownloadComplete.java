/*
 * Handles the download-complete broadcast by looking up the finished download by id in
 * DownloadManager. For a successful download with a title and a local URI, it posts a notification
 * that opens the package installer and also tries to open the installer at once. Other statuses
 * are only logged.
 */
package com.valbelix.beidanci;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.valbelix.beidanci.util.Logger;

public class ReceiverDownloadComplete extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// 只有系统2.3及以上, 才能使用DownloadManager,故兼容性时需要判断
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			return;
		}
		if (intent == null) {
			return;
		}
		// 广播接收者,接收下载状态
		long downloadId = intent.getLongExtra(
				DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		// -1 is the default passed to getLongExtra, so it means the broadcast carried no download
		// id.
		if (downloadId == -1) {
			return;
		}
		DownloadManager.Query query = new DownloadManager.Query()
				.setFilterById(downloadId);
		DownloadManager downManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);

		Cursor c = null;
		try {
			c = downManager.query(query);
			// The cursor is closed in finally, which also runs on the early return when the title
			// or path is empty.
			if (c != null && c.moveToFirst()) {
				int status = c.getInt(c
						.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
				Logger.logDebug("DownloadCompleteReceiver", status);
				// Only STATUS_SUCCESSFUL is acted on; any other status falls through with nothing
				// shown.
				switch (status) {
				case DownloadManager.STATUS_SUCCESSFUL:
					String name = c.getString(c
							.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE));
					String path = c.getString(c
							.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
					if (TextUtils.isEmpty(name) || TextUtils.isEmpty(path)) {
						return;
					}
					// The notification id is the download id plus 10000, so download 5 gets id
					// 10005 and each download gets its own notification.
					showInstallNotification(context, (int) downloadId
							+ 10000, name,
							Uri.parse(path));
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * 显示app下载完成的通知
	 */
	public void showInstallNotification(Context context, int notifId,
			String name, Uri uri) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// ACTION_VIEW on a URI typed as an APK is what makes the system offer to install the file.
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification(
				android.R.drawable.stat_sys_download_done, name + "下载完成",
				System.currentTimeMillis());
		notification.setLatestEventInfo(context, name + "下载完成", "点击安装",
				pendingIntent);
		// Auto-cancel removes the notification once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		manager.notify(notifId, notification);
		try {
			// A receiver's context is not an activity, so NEW_TASK is needed to start one; if the
			// start fails, the exception is swallowed and the notification remains.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}
}
