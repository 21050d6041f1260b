/*
 * Refreshes splash images and word-list text in the background when an UPDATE_SPLASH start request
 * arrives, then stops itself once all the work is idle. updateSplash and updateCikuData each clear
 * an idle flag and send an HTTP request whose callback object receives this service. applyChanges
 * writes returned word edits into the per-list SQLite files. downloadSplashScreen fetches the
 * stored splash image URLs and prunes stale files. stopIfDone needs all three idle flags true, and
 * the application is marked paused for as long as the service exists.
 */
package com.valbelix.beidanci;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.valbelix.beidanci.database.SplashDatabase;
import com.valbelix.beidanci.entity.SplashAd;
import com.valbelix.beidanci.net.ConfirmCallback;
import com.valbelix.beidanci.net.FileDownloader;
import com.valbelix.beidanci.util.AppStartup;
import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.BackgroundTask;
import com.valbelix.beidanci.util.BaseTask;
import com.valbelix.beidanci.util.CacheHelper;
import com.valbelix.beidanci.util.FileUtil;
import com.valbelix.beidanci.util.Logger;
import com.valbelix.beidanci.util.PrefUtils;
import com.valbelix.beidanci.util.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceUpdateData extends Service {
	
	private SplashDownloadTask splashTask;
	private boolean splashDownloadIdle = true;
	boolean cikuUpdateIdle = true;
	
	boolean splashUpdateIdle = true;

	@Override
	public void onCreate() {
		Logger.logDebug("ServiceUpdateData", "==========onCreate==========");
		super.onCreate();
		ApplicationBeidanci appContext = (ApplicationBeidanci)getApplication();
		// Paired with onDestroy, which clears the paused flag again.
		appContext.setPaused(true);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.logDebug("ServiceUpdateData", "==========onStartCommand==========");
		if(intent != null) {
			String action = intent.getAction();
			Logger.logDebug("ServiceUpdateData", action);
			if("com.valbelix.beidanci.action.UPDATE_SPLASH".equals(action)) {
				updateSplash();
				// 同时去更新字库数据
				updateCikuData();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.logDebug("ServiceUpdateData", "==========onDestroy==========");
		ApplicationBeidanci appContext = (ApplicationBeidanci) getApplication();
		appContext.setPaused(false);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	final void downloadSplashScreen() {
		Logger.logDebug("TAG", "downloadSplashScreen");
		// Nothing runs without initialized storage and a splash directory, and a call while a
		// download task is running is ignored.
		if(!FileUtil.initStorage() || FileUtil.getSplashscreenDir() == null) {
			Logger.logDebug("TAG", "downloadSplashScreen return");
			return;
		}
		if (splashTask != null && splashTask.getStatus() == BackgroundTask.Status.RUNNING) {
			return;
		}
		SplashDatabase database = SplashDatabase.getInstance(this);
		List<SplashAd> ads = database.getAllSplashScreens();
		List<String> urls = new ArrayList<String>();
		for(SplashAd ad : ads) {
			urls.add(ad.url);
		}
		// With no stored ads the idle flag stays true and no task starts.
		if(urls.size() > 0) {
			splashDownloadIdle = false;
			splashTask = new SplashDownloadTask(this, urls);
			splashTask.execute(new Void[]{});
		}
	}

	class SplashDownloadTask extends BaseTask<Void, Void, Void> {

		
		FileDownloader downloader;
		List<String> fileUrls;

		@Override
		protected Void doInBackground() {
			return downloadFiles();
		}

		public SplashDownloadTask(Context context, List<String> fileUrls) {
			downloader = new FileDownloader(context);
			this.fileUrls = fileUrls;
		}

		protected Void downloadFiles() {
			if (!FileUtil.initStorage()) {
				return null;
			}
			String pathDirectory = FileUtil.getSplashscreenDir();
			if (pathDirectory == null) {
				return null;
			}
			Logger.logInfo("UpdateSplashTask", pathDirectory);
			String fileName, filePath;
			// Files already present are not fetched again; a failed download deletes any partial
			// file and the loop moves on.
			for (String fileUrl : this.fileUrls) {
				filePath = pathDirectory + AppUtils.getFileName(fileUrl);
				fileName = AppUtils.getFileName(fileUrl);
				// 文件已经存在
				if (FileUtil.fileExists(filePath)) {
					continue;
				}
				try {
					// 开始下载文件
					Logger.logInfo("UpdateSplashTask", fileUrl);
					downloader.download(fileUrl, null, null, pathDirectory, fileName);
				} catch (Exception e) {
					e.printStackTrace();
					FileUtil.deleteFile(filePath);
				}
			}
			// 清除无用文件
			File splashscreenFolder = new File(pathDirectory);
			File[] files = splashscreenFolder.listFiles();
			boolean shouldDelete;
			for (File file : files) {
				if (file.isDirectory()) {
					file.delete();
					continue;
				}
				shouldDelete = true;
				for (String url : fileUrls) {
					fileName = AppUtils.getFileName(url);
					if (fileName.equals(file.getName())) {
						shouldDelete = false;
					}
				}
				if (shouldDelete) {
					file.delete();
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Marks the download finished and stops the service if both request flags are idle
			// too.
			splashDownloadIdle = true;
			stopIfDone();
		}
	}
	
	/**
	 * 下载背景图片
	 */
	private void updateSplash() {
		Logger.logDebug("ServiceUpdateData", "==========updateSplash==========");
		CacheHelper cacheHelper = CacheHelper.getInstance(this);
		// A missing time defaults to 0 here, while startSplashUpdateIfNeeded uses -1; milliseconds
		// are sent as whole seconds, e.g. 90500 becomes "90".
		long lastRequestTime = cacheHelper.getLong("splash_last_update_time", 0);
		splashUpdateIdle = false;
		ConfirmCallback client = new ConfirmCallback(this);
		Bundle params = new Bundle();
		params.putString("last_request_time", String.valueOf((int)(lastRequestTime / 1000)));
		String userAgent = AppUtils.getUserAgent(this);
		if(!TextUtils.isEmpty(userAgent)) {
			client.addHeader("user-agent", userAgent);
		}
		client.get("hhp://api.example/api/data/splash_screen", params, new UpdateDataCallback(this));
	}
	
	final void stopIfDone() {
		if (splashUpdateIdle && splashDownloadIdle && cikuUpdateIdle) {
			stopSelf();
		}
	}
	
	public static void startSplashUpdateIfNeeded(Context context){
		CacheHelper cacheHelper = CacheHelper.getInstance(context);
		// -1 means never requested; otherwise the service starts only when the stored time falls
		// on a different day from now, so later calls on the same day do nothing.
		long lastRequestTime = cacheHelper.getLong("splash_last_update_time", -1);
		long curTime = System.currentTimeMillis();
		if (lastRequestTime == -1 || !TimeUtils.isSameDay(curTime, lastRequestTime)) {
			Intent intent = new Intent("com.valbelix.beidanci.action.UPDATE_SPLASH").setPackage(context.getPackageName());
			context.startService(intent);
		}
	}
	
	/**
	 * 更新字库
	 */
	private void updateCikuData(){
		// Stored and compared in epoch seconds; the default of 0 makes the check below pass.
		int lastModifyTime = PrefUtils.getInt(this, "cahce_ciku_update_time", 0);
		// 三天更新一次
		int offset = 3 * 24 * 60 * 60;
		// Skips if fewer than three days have passed, e.g. stored 1000 and now 200000 gives 260200
		// > 200000, so no request is sent and cikuUpdateIdle stays true.
		if(lastModifyTime + offset > (int)(TimeUtils.now() / 1000)) {
			return;
		}
		cikuUpdateIdle = false;
		ConfirmCallback client = new ConfirmCallback(this);
		Bundle params = new Bundle();
		params.putString("last_modify_time", String.valueOf(lastModifyTime));
		String userAgent = AppUtils.getUserAgent(this);
		if(!TextUtils.isEmpty(userAgent)) {
			client.addHeader("user-agent", userAgent);
		}
		client.get("hhp://api.example/api/lexicon/amend", params, new UpdateTextCallback(this));
	}
	/**
	 * 更新单词文本
	 * @param result
	 * @throws Exception
	 */
	void applyChanges(String result) throws Exception{
		JSONObject json = new JSONObject(result);
		// A missing or non-zero code returns before the stored time is updated, so the next check
		// sends the same request again.
		if(!json.has("code") || json.getInt("code") != 0) {
			return;
		}
		json = json.getJSONObject("data");
		JSONArray changes = json.getJSONArray("changes");
		int arrayLength = changes.length();
		if(arrayLength > 0) {
			// One database stays open while consecutive changes name the same list and is reopened
			// when the name changes; its name starts null, so the first change always opens.
			WordDatabase wordDatabase = new WordDatabase();
			JSONObject change, fieldsJSON;
			String dbName, wordId;
			ContentValues values;
			for(int i=0;i<arrayLength;i++){
				change = changes.getJSONObject(i);
				dbName = change.getString("ciku");
				if(TextUtils.isEmpty(dbName)) {
					continue;
				}
				wordId = change.getString("_id");
				fieldsJSON = change.getJSONObject("fields");
				values = new ContentValues();
				// Only fields present in the change are written; the JSON key name maps to the
				// word column, and the other keys keep their names.
				if(fieldsJSON.has("name")) {
					values.put("word", fieldsJSON.getString("name"));
				}
				if(fieldsJSON.has("interpretation")) {
					values.put("interpretation", fieldsJSON.getString("interpretation"));
				}
				if(fieldsJSON.has("ps")) {
					values.put("ps", fieldsJSON.getString("ps"));
				}
				if(fieldsJSON.has("cn")){
					values.put("cn", fieldsJSON.getString("cn"));
				}
				if(fieldsJSON.has("en")){
					values.put("en", fieldsJSON.getString("en"));
				}
				// Changes for lists without a local file are skipped.
				if(AppStartup.hasCikuFile(dbName)) {
					if(dbName.equals(wordDatabase.getDbName())) {
						wordDatabase.updateWord(values, wordId);
					} else {
						wordDatabase.close();
						wordDatabase.open(dbName);
						wordDatabase.updateWord(values, wordId);
					}
				}
			}
			wordDatabase.close();
		}
		// The server's time is stored even when the change array is empty, which moves the
		// three-day window forward.
		PrefUtils.putInt(this, "cahce_ciku_update_time", json.getInt("time"));
	}
	/**
	 * 更新单词数据
	 */
	public class WordDatabase {
		private SQLiteDatabase database;
		private String dbName = null;
		
		public WordDatabase() {
		}
		
		public void open(String dbName) {
			try {
				this.dbName = dbName;
				// On any open error both fields are reset, so updateWord does nothing and the next
				// change compares against null and opens again.
				database = SQLiteDatabase.openOrCreateDatabase(FileUtil.getDatabaseDir() + this.dbName, null);
			} catch (Exception e) {
				database = null;
				this.dbName = null;
			}
		}
		
		public void close() {
			// Only the handle is cleared; dbName keeps the last opened name.
			if(database != null && database.isOpen()) {
				database.close();
				database = null;
			}
		}
		
		public void updateWord(ContentValues values, String wordId) {
			if (database != null) {
				// Updates the row in the word table whose _id matches wordId.
				database.update("word", values, "_id = ? ", new String[]{wordId});
			}
		}
		
		public String getDbName() {
			return dbName;
		}
	}
}
