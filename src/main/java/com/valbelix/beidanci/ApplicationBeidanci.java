/*
 * Runs once per process start. It creates the shared DataManager, initialises AppUtils and, when
 * the stored version code is below the installed one, saves the new code and runs the upgrade
 * steps.
 */
package com.valbelix.beidanci;

import android.app.Application;

import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.DataManager;
import com.valbelix.beidanci.util.FileUtil;
import com.valbelix.beidanci.util.Logger;
import com.valbelix.beidanci.util.PrefUtils;

public class ApplicationBeidanci extends Application {
	private boolean paused = false;
	public boolean ready = false;
	public DataManager dataManager;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		Logger.logInfo("ApplicationBeidanci", "==========onCreate==========");
		
		dataManager = new DataManager(this);
		AppUtils.init(this);
		int version = PrefUtils.getInt(this, "store_version", 0);
		// A stored version of 0 means no earlier run, so a first install also takes this branch.
		if(version < AppUtils.getVersionCode(this)){
			// 版本信息不同，进行升级检查
			PrefUtils.putInt(this, "store_version", AppUtils.getVersionCode(this));
			
			checkCiku();
			if (version > 0) {
				//不是首次运行
				PrefUtils.putBoolean(this, "show_unlock_dialog", true);
			}
			// Upgrades from versions below 19, including a first install, clear
			// show_guide_welcome, which the welcome screen sets back to true.
			if (version < 19) {
				PrefUtils.putBoolean(this, "show_guide_welcome", false);
			}
		}
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		Logger.logInfo("ApplicationBeidanci", "==========onTerminate==========");
	}
	
	/**
	 * Resets the chosen list to the default when its file is missing from the database directory.
	 */
	public void checkCiku() {
		String ciku = PrefUtils.getString(this, "ciku", "ciku_03");
		String dbPath = FileUtil.getDatabaseDir() + ciku;
		if (!FileUtil.fileExists(dbPath)) {
			PrefUtils.putString(this, "ciku", "ciku_03");
		}
	}
	
	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}
}
