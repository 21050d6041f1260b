/*
 * Queues word-list audio downloads and works through them one at a time in the background, keeping
 * the user informed through notifications. Each start request that carries a word list is added to
 * a shared synchronized queue. If no worker is running, a new DownloadTask is created; otherwise
 * the running worker picks the entry up when it reaches it. The worker takes the head of the
 * queue, checks free space, downloads the zip into the temp directory, unzips it into the audio
 * directory and removes the entry only after that. Progress objects flow from the worker to
 * showNotification, and the service stops itself once the queue is empty.
 */
package com.valbelix.beidanci;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.valbelix.beidanci.entity.Ciku;
import com.valbelix.beidanci.net.FileDownloader;
import com.valbelix.beidanci.util.ActivityTransition;
import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.BaseTask;
import com.valbelix.beidanci.util.FileUtil;
import com.valbelix.beidanci.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ServiceDownload extends Service {
	
	/**
	 * Shared between handleTask on the main thread and the worker; the entry being downloaded
	 * stays at index 0 until it finishes, so the duplicate check also sees it.
	 */
	private List<Ciku> tasks;
	/**
	 * Null until the first request and not cleared when a run ends, so isRunning decides whether a
	 * new worker is needed.
	 */
	private DownloadTask downloadTask = null;

	public ServiceDownload() {
		tasks = Collections.synchronizedList(new ArrayList<Ciku>());
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.logDebug("ServiceDownload", "============OnCreate============");
		// Foreground mode is only requested above the platform constant DONUT.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
			ActivityTransition.startForegroundCompat(this);
		}
	}
	
	/**
	 * Service's default onStartCommand forwards every start here, so each startService call
	 * reaches handleTask.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Logger.logDebug("ServiceDownload", "============onStart============");
		handleTask(intent);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.logDebug("ServiceDownload", "============onDestroy============");
	}
	
	//添加下载任务
	private void handleTask(Intent intent) {
		// Requests without an intent, without a "ciku" extra or without usable storage are dropped
		// silently; the tap intent built in showNotification carries no extra, so it ends here
		// too.
		Logger.logDebug("Service", "handleTask!!!");
		if(intent != null) {
			Ciku ciku = intent.getParcelableExtra("ciku");
			if(ciku != null) {
				Logger.logDebug("Service", "ciku!!!" + ciku.name);
				if(FileUtil.initStorage(ServiceDownload.this)) {
					if(downloadTask != null && downloadTask.isRunning()){//说明下载任务正在进行
						// Iterating a synchronized list needs its lock held by hand, so the worker
						// cannot remove the head mid-scan; duplicates are matched by dbName, not
						// by object identity.
						synchronized (tasks) {
							for(Ciku entry: tasks) {
								if(ciku.dbName.equals(entry.dbName)) {
									AppUtils.showToast(this, String.format(getString(R.string.service_task_exist), ciku.name));
									return;
								}
							}
							AppUtils.showToast(this, String.format(getString(R.string.service_task_add), ciku.name));
							synchronized (tasks) {
								// Locking the same list again while already holding it is allowed
								// because Java monitors are reentrant.
								tasks.add(ciku);
							}
						}
					} else {
						AppUtils.showToast(this, String.format(getString(R.string.service_task_add), ciku.name));
						synchronized (tasks) {
							tasks.add(ciku);
						}
						// Starts a worker that drains the queue, including any entries added while
						// it runs.
						downloadTask = new DownloadTask(this);
						downloadTask.execute(new Void[]{});
					}
				}
			}
		}
	}
	
	class DownloadTask extends BaseTask<Void, ProgressUpdate, Void> {
		
		final ServiceDownload service = ServiceDownload.this;
		Context context;
		FileDownloader downloader;
		String downloadDir;
		String unzipDir;
		NotificationManager notificationManager;
		
		public DownloadTask(Context context) {
			this.context = context;
			this.downloader = new FileDownloader(context);
			downloadDir = FileUtil.getTempDir();
			unzipDir = FileUtil.getAudioDir();
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
		
		@Override
		protected Void doInBackground() {
			return downloadCikus();
		}
		
		protected Void downloadCikus() {
			// Entries appended by handleTask during a download are processed in turn before the
			// loop ends.
			while (tasks.size() > 0) {
				Ciku task = tasks.get(0);
				String zipAudioFile = downloadDir + task.dbName + "_audio.zip";
				String destDir = unzipDir + task.dbName;
				// Requires two and a half times the audio size free; the multiply runs before the
				// integer division, e.g. 41 gives 205 / 2 = 102.
				if(!FileUtil.hasEnoughSpace(task.audioSize*5/2)) {
					ProgressUpdate update = new ProgressUpdate();
					update.title = task.name;
					// Ids are the word list id plus 1000, e.g. id 7 uses 1007, and every update
					// for one list reuses it so each notification replaces the previous one.
					update.notificationId = task.id + 1000;
					update.state = ProgressUpdate.STATUS_NOT_ENOUGH_SPACE;
					update.progress = 0;
					publishProgress(update);
					// Running out of space drops the whole queue, not only this entry, and ends
					// the loop so the service stops.
					tasks.clear();
					break;
				}
				try {
					ProgressUpdate update = new ProgressUpdate();
					update.title = task.name;
					update.notificationId = task.id + 1000;
					update.state = ProgressUpdate.STATUS_START;
					update.progress = 0;
					publishProgress(update);
					Logger.logDebug("ServiceDownload", task.dbName);
					Logger.logDebug("ServiceDownload", downloadDir);
					boolean downloaded = downloader.download(task.audioUrl, null, new DownloadProgressListener(this, task), downloadDir, task.dbName + "_audio.zip");
					if(downloaded) {
						// Extraction targets the audio root itself, while failure cleanup deletes
						// the folder named after dbName inside it.
						FileUtil.unzip(zipAudioFile, unzipDir, new DownloadPercentListener(this, task));
						//移出正在下载队列
						if(tasks.size() > 0) {
							// An exception from unzip skips this removal; the catch below removes
							// the entry instead.
							tasks.remove(0);
						}
						update = new ProgressUpdate();
						update.title = task.name;
						update.notificationId = task.id + 1000;
						update.state = ProgressUpdate.STATUS_END;
						publishProgress(update);
					} else {
						if(tasks.size() > 0) {
							tasks.remove(0);
						}
						FileUtil.deleteDirectory(destDir);
						update = new ProgressUpdate();
						update.title = task.name;
						update.notificationId = task.id + 1000;
						update.state = ProgressUpdate.STATUS_FAILED;
						publishProgress(update);
						// Jumps straight to the next queue entry, past the zip deletion at the end
						// of the loop.
						continue;
					}
				} catch(Exception e) {
					Logger.logError("ServiceDownload", e.getMessage(), e);
					e.printStackTrace();
					if(tasks.size() > 0) {
						tasks.remove(0);
					}
					FileUtil.deleteDirectory(destDir);
					ProgressUpdate update = new ProgressUpdate();
					update.title = task.name;
					update.notificationId = task.id + 1000;
					update.state = ProgressUpdate.STATUS_FAILED;
					publishProgress(update);
				}
				//删除zip文件
				FileUtil.deleteFile(zipAudioFile);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Reached once the queue is empty or was cleared for lack of space.
			stopSelf();
		}
		@Override
		protected void onProgressUpdate(ProgressUpdate... value) {
			// Only the first value is shown; every publishProgress call in this class passes
			// exactly one.
			showNotification(value[0]);
		}
		
		protected void showNotification(ProgressUpdate update) {
			switch(update.state) {
			// Ongoing notification with a 0–100 progress bar; tapping it sends a start intent back
			// to this service, and that intent carries no word list.
			case ProgressUpdate.STATUS_START: {
				Notification notification = new Notification(R.drawable.ic_download_notif, getString(R.string.service_download_processing_1), 0);
				RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_download);
				contentView.setProgressBar(R.id.notification_progress, 100, update.progress, false);
				contentView.setTextViewText(R.id.notification_title, String.format(getString(R.string.service_download_processing_2), update.title));
				contentView.setTextViewText(R.id.notification_content, update.progress + "%");
				notification.contentView = contentView;
				notification.flags = Notification.FLAG_ONGOING_EVENT;
				Intent intent = new Intent(ServiceDownload.this, ServiceDownload.class);
				notification.contentIntent = PendingIntent.getService(ServiceDownload.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notificationManager.notify(update.notificationId, notification);
			}
			break;
			// Same layout as the download state with unzip texts; downloadCikus never publishes
			// this state itself.
			case ProgressUpdate.STATUS_UNZIP:{
				Notification notification = new Notification(R.drawable.ic_download_notif, getString(R.string.service_unzip_processing_1), 0);
				RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_download);
				contentView.setProgressBar(R.id.notification_progress, 100, update.progress, false);
				contentView.setTextViewText(R.id.notification_content, update.progress + "%");
				contentView.setTextViewText(R.id.notification_title, String.format(getString(R.string.service_unzip_processing_2), update.title));
				notification.contentView = contentView;
				notification.flags = Notification.FLAG_ONGOING_EVENT;
				Intent intent = new Intent(ServiceDownload.this, ServiceDownload.class);
				notification.contentIntent = PendingIntent.getService(ServiceDownload.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notificationManager.notify(update.notificationId, notification);
			}
			break;
			// A finished download switches to a dismissible notification under the same id,
			// replacing the ongoing one, and opens the main activity when tapped.
			case ProgressUpdate.STATUS_END:{
				Notification notification = new Notification(R.drawable.ic_download_notif, getString(R.string.service_download_success), System.currentTimeMillis());
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				PendingIntent intent = PendingIntent.getActivity(ServiceDownload.this, 0, new Intent(ServiceDownload.this, ActivityMain.class), PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(ServiceDownload.this, getString(R.string.service_download_success), update.title, intent);
				notificationManager.notify(update.notificationId, notification);
			}
			break;
			case ProgressUpdate.STATUS_FAILED:{
				//Toast
				AppUtils.showToast(ServiceDownload.this, update.title + getString(R.string.service_download_failed));
				Notification notification = new Notification(R.drawable.ic_download_notif, getString(R.string.service_download_failed), System.currentTimeMillis());
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				PendingIntent intent = PendingIntent.getActivity(ServiceDownload.this, 0, new Intent(ServiceDownload.this, ActivityMain.class), PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(ServiceDownload.this, getString(R.string.service_download_failed), update.title, intent);
				notificationManager.notify(update.notificationId, notification);
			}
			break;
			
			// Only the entry that failed the space check is reported; the others were cleared
			// silently. This case falls into default, which only breaks.
			case ProgressUpdate.STATUS_NOT_ENOUGH_SPACE:{
				Notification notification = new Notification(R.drawable.ic_download_notif, "存储空间不足", System.currentTimeMillis());
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				PendingIntent intent = PendingIntent.getActivity(ServiceDownload.this, 0, new Intent(ServiceDownload.this, ActivityMain.class), PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(ServiceDownload.this, "存储空间不足，无法下载", update.title, intent);
				notificationManager.notify(update.notificationId, notification);
			}
			default:
				break;
			}
		}
	}
	
	/**
	 * Value passed from the worker to the main thread: state picks the notification style, and
	 * progress is a percentage matching the bar maximum of 100.
	 */
	class ProgressUpdate {
		public static final int STATUS_START = 1;
		public static final int STATUS_UNZIP = 2;
		public static final int STATUS_END = 3;
		public static final int STATUS_FAILED = 4;
		public static final int STATUS_NOT_ENOUGH_SPACE = 5;
		public String title;
		public int notificationId;
		public int state;
		public int progress;
	}
	

}
