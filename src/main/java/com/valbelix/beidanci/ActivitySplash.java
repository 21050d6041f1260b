/*
 * Launch screen that starts the analytics services, then shows a stored splash image for 1.5
 * seconds if one is on disk, otherwise moves on at once. The image comes from SplashDatabase's
 * current entries, mapped to files in the splash directory. A delayed handler message ends the
 * wait, and startNextActivity picks the main or welcome screen from a preference before finishing
 * this one. onDestroy frees the bitmap and drops the pending message.
 */
package com.valbelix.beidanci;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.valbelix.beidanci.database.SplashDatabase;
import com.valbelix.beidanci.entity.SplashAd;
import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.FileUtil;
import com.valbelix.beidanci.util.PrefUtils;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.torlelin.sdk.Torlelin;

import java.util.Iterator;

public class ActivitySplash extends ActivityBase implements Handler.Callback {
	
	private ImageView splashView;
	private Bitmap splashBitmap;
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
		 * MTA initialize
		 */
		StatConfig.setDebugEnable(false);
        try {
			// A failure to start this service is logged and startup continues.
			StatService.startStatService(this, "YOUR_MTA_APP_KEY", "1.0.0");
		} catch (MtaSDkException e) {
			logger.logError("MTA start failed.");
		}
        Torlelin.start(this);
        
        /* umeng analytics initialize */
        MobclickAgent.setDebugMode(false);
        MobclickAgent.onError(this);
        /* initialize storage */
        if (FileUtil.initStorage()) {
        	String baseDir = FileUtil.getSplashscreenDir();
        	if (baseDir != null) {
        		SplashDatabase db = SplashDatabase.getInstance(this);
        		Iterator<SplashAd> iterator = db.getCurrentSplashScreens().iterator();
        		// Every current entry whose file exists is decoded in turn, so the last existing
        		// one in iteration order is the image shown.
        		while (iterator.hasNext()) {
        			SplashAd entry = iterator.next();
        			String imagePath = baseDir + AppUtils.getFileName(entry.url);
        			if (FileUtil.fileExists(imagePath)) {
        				splashBitmap = BitmapFactory.decodeFile(imagePath);
        			}
        		}
        	}
        }
        
        /* check whether has splash screen */
        if (splashBitmap != null) {
        	splashView = new ImageView(this);
            splashView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            setContentView(splashView);
            splashView.setImageBitmap(splashBitmap);
            
            handler = new Handler(this);
            // Message code 1 after 1500 ms drives handleMessage; onDestroy removes this same code.
            handler.sendEmptyMessageDelayed(1, 1500);
        } else {
        	// No image: go on immediately, without the fade animation.
        	startNextActivity(false);
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The isRecycled check keeps the bitmap from being recycled twice.
		if (splashBitmap != null && !splashBitmap.isRecycled()) {
			splashBitmap.recycle();
		}
		
		if (handler != null) {
			// Without this, a splash closed before the delay ends would still launch the next
			// screen.
			handler.removeMessages(1);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		startNextActivity(true);
		// Returning false lets the Handler's own handleMessage run as well; a plain Handler does
		// nothing there.
		return false;
	}
	
	private void startNextActivity(boolean anim) {
		// "show_guide_welcome" defaults to false, so a fresh install goes to the welcome screen;
		// once it is true, launches go to the main screen.
		if (PrefUtils.getBoolean(this, "show_guide_welcome", false)) {
			if (anim) {
				AppUtils.startActivityWithAnim(this,
						new Intent(this, ActivityMain.class), 
						R.anim.alpha_in, R.anim.alpha_out);
			} else {
				startActivity(new Intent(this, ActivityMain.class));
			}
		} else {
			if (anim) {
				AppUtils.startActivityWithAnim(this,
						new Intent(this, ActivityWelcome.class), 
						R.anim.alpha_in, R.anim.alpha_out);
			} else {
				startActivity(new Intent(this, ActivityWelcome.class));
			}
		}
		// Finishing removes the splash from the back stack, so Back from the next screen does not
		// return here.
		finish();
	}
}
