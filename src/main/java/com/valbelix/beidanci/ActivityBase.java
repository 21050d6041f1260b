/*
 * Common base for the app's screens. It logs each lifecycle step and reports onResume and onPause
 * to two analytics libraries, MobclickAgent and StatService. Subclasses inherit the logger, which
 * is created for the runtime subclass.
 */
package com.valbelix.beidanci;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.Logger;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

public class ActivityBase extends Activity {
    /**
     * getClass() returns the concrete subclass, so log lines name the actual screen rather than
     * ActivityBase.
     */
    Logger logger = new Logger(getClass());
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.logDebug("======onCreate======");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        StatService.onResume(this);
        logger.logDebug("======onResume======");
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPause(this);
        logger.logDebug("======onPause======");
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        logger.logDebug("======onStop======");
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        logger.logDebug("======onDestroy======");
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to AppUtils.finishActivity first, and the event then still passes to
        // the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            AppUtils.finishActivity(this);
        }
        return super.onKeyDown(keyCode, event);
    }
}
