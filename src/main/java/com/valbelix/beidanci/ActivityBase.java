package com.valbelix.beidanci;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.Logger;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

public class ActivityBase extends Activity {
    Logger logger = AppUtils.getLogger(getClass());
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.debug("======onCreate======");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        StatService.onResume(this);
        logger.debug("======onResume======");
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPause(this);
        logger.debug("======onPause======");
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        logger.debug("======onStop======");
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        logger.debug("======onDestroy======");
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            AppUtils.onBackPressed(this);
        }
        return super.onKeyDown(keyCode, event);
    }
}
