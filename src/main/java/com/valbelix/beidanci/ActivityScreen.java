/*
 * Full-screen lock screen shown above the keyguard. It starts analytics, refreshes daily data,
 * draws a wallpaper chosen from the saved settings, and hosts a ScreenView whose unlock and slide
 * events go to ScreenUnlockListener and ScreenNoteListener. While resumed it registers receivers
 * for clock and battery broadcasts, which update the time view and a charging label, and each
 * pause adds the time spent on screen to a running preference total. The static isRunning flag is
 * set on create and read and cleared on destroy, where it decides whether the screen is started
 * again. A first-run guide overlay is added once.
 */
package com.valbelix.beidanci;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbelix.beidanci.entity.WallpaperSettings;
import com.valbelix.beidanci.util.AppStartup;
import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.DefaultWallpaper;
import com.valbelix.beidanci.util.FileUtil;
import com.valbelix.beidanci.util.PrefUtils;
import com.valbelix.beidanci.util.TimeUtils;
import com.valbelix.beidanci.util.ViewUtils;
import com.valbelix.beidanci.view.GuideView;
import com.valbelix.beidanci.view.ScreenView;
import com.valbelix.beidanci.view.TimeView;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.torlelin.sdk.Torlelin;

import java.io.IOException;
import java.io.InputStream;

public class ActivityScreen extends ActivityBase {
    /**
     * 背景
     */
    ImageView wallpaperView;
    /**
     * Holds the bitmap decoded for file or asset wallpapers so onDestroy can recycle it. The
     * default-drawable path leaves it null.
     */
    Bitmap wallpaperBitmap;
    /**
     * Loaded in loadWallpaper. When a wallpaper file is missing, its kind and path are rewritten
     * in memory only.
     */
    WallpaperSettings wallpaperConfig;

    /**
     * 时间显示
     */
    TimeView timeView;
    View timeContainer;
    BatteryReceiver batteryReceiver;

    /**
     * 自定View
     */
    ScreenView screenView;

    /**
     * 搜索
     */
    ImageView searchView;

    TextView batteryText;
    TimeReceiver timeReceiver;
    FrameLayout rootLayout;
    // onResume时记录的时间
    long resumeTime;

    /**
     * Guards against a second unregister. It is true only between receiver registration in
     * onResume and unregistration in onPause, and unregistering a receiver that is not registered
     * throws.
     */
    boolean resumed = false;
    /**
     * Static, so it is shared across instances. onCreate sets it and onDestroy reads and clears
     * it.
     */
    public static boolean isRunning = false;

    GuideView guideView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRunning = true;
        // 友盟统计
        MobclickAgent.setDebugMode(false);
        MobclickAgent.onError(this);
        // MTA统计
        StatConfig.setDebugEnable(false);
        Torlelin.start(this);
        try {
            // A failed start of the stat service is logged, and the screen carries on without it.
            StatService.startStatService(this, "YOUR_MTA_APP_KEY", "1.0.0");
        } catch (MtaSDkException e) {
            logger.logError("MTA start failed.");
        }

        // Also called in onResume, so daily data is refreshed each time the screen is shown, not
        // only when it is created.
        AppStartup.refreshDaily(this);

        // Must come before setContentView, which initViews calls; requesting a window feature
        // after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // These flags and the keyguard window type let the activity appear over the system lock
        // screen.
        this.getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);

        ViewUtils.hideNavigationBar(getWindow().getDecorView());
        initViews();
        // Runs after initViews because it fills wallpaperView, which is looked up there.
        loadWallpaper();

        // Receivers are only created here and are registered in onResume.
        timeReceiver = new TimeReceiver();
        batteryReceiver = new BatteryReceiver();

        // 更新锁屏界面所需数据
        ServiceUpdateData.startSplashUpdateIfNeeded(this);
    }

    @Override
    public void onAttachedToWindow() {
        logger.logDebug("===========onAttachedToWindow=============");
        super.onAttachedToWindow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // 记录亮屏开始时间
        resumeTime = TimeUtils.now();

        // 更新数据
        AppStartup.refreshDaily(this);

        AppUtils.beginEvent(this, "unlock_duration");

        timeView.updateTime();
        // 注册各种广播接受者
        timeReceiver.register();
        batteryReceiver.register();

        resumed = true;
        // A non-null action on the launching intent posts ScreenRunnable on screenView 500 ms
        // later, after the refresh below.
        String action = getIntent().getAction();

        screenView.refresh(false);

        if (action != null) {
            screenView.postDelayed(new ScreenRunnable(this), 500);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // 记录锁屏时长
        AppUtils.endEvent(this, "unlock_duration");
        // Adds this visible stretch to the running total. For example, a stored 60000 plus a
        // stretch of 15000 saves 75000; the stored value defaults to 0.
        PrefUtils.putLong(
                this,
                "day_time",
                PrefUtils.getLong(this, "day_time", 0L) + TimeUtils.now()
                        - resumeTime);
        // Unregister failures are reported to analytics instead of crashing the pause.
        try {
            if (resumed) {
                timeReceiver.unregister();
                batteryReceiver.unregister();
                resumed = false;
            }
        } catch (Exception e) {
            MobclickAgent.reportError(this, "defined error myself:\n"
                    + Log.getStackTraceString(e));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An unlock has already cleared isRunning, so only a lock screen destroyed while it still
        // shows is started again below.
        boolean shown = isRunning;
        isRunning = false;
        try {
            // The isRecycled check and nulling the field keep the bitmap from being recycled
            // twice.
            if (wallpaperBitmap != null && !wallpaperBitmap.isRecycled()) {
                wallpaperBitmap.recycle();
                wallpaperBitmap = null;
            }
            // If the application is not marked ready, a lock screen destroyed before its unlock is
            // started again at once.
            if (shown && !((ApplicationBeidanci) getApplicationContext()).ready) {
                AppUtils.restartScreen(this, true);
            }
        } catch (Exception e) {
            MobclickAgent.reportError(this, "defined error myself:\n"
                    + Log.getStackTraceString(e));
        }
    }

    private void initViews() {
        setContentView(getLayoutInflater().inflate(R.layout.activity_screen,
                null));
        rootLayout = (FrameLayout) this.findViewById(R.id.root);
        timeContainer = findViewById(R.id.time_view);
        timeView = (TimeView) this.findViewById(R.id.time_view_1);
        wallpaperView = (ImageView) this.findViewById(R.id.screen_wallpaper);
        screenView = (ScreenView) this.findViewById(R.id.screen_view);
        batteryText = (TextView) findViewById(R.id.battery_txt);
        searchView = (ImageView) findViewById(R.id.search_word);

        // 设置滑动解锁监听器
        screenView.setUnlockListener(new ScreenUnlockListener(this));
        // 设置滑动监听器
        screenView.setOnSlideListener(new ScreenNoteListener(this));

        // 显示第一次使用引导界面
        if (!PrefUtils.getBoolean(this, "show_guide_launcher", false)) {
            PrefUtils.putBoolean(this, "show_guide_launcher", true);
            guideView = new GuideView(this);
            rootLayout.addView(guideView);
        }
    }

    private void loadWallpaper() {
        wallpaperConfig = AppUtils.getWallpaperSettings(this);
        // Kind 0 is the default drawable, used only above API level DONUT. Kind 1 is an absolute
        // file path, 2 an asset path, and 3 a file name under the images directory. Any other kind
        // leaves the wallpaper view unset.
        switch (wallpaperConfig.kind) {
        case 0:
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
                DefaultWallpaper dfWall = new DefaultWallpaper();
                Drawable dfWallDrawable = dfWall.loadDrawable(this);
                wallpaperView.setImageDrawable(dfWallDrawable);
            }
            break;
        case 1:
            // A missing file switches to kind 2 with a bundled asset path. The change is made on
            // the in-memory settings only and is not saved by this method.
            if (FileUtil.fileExists(wallpaperConfig.wallpaperPath)) {
                wallpaperBitmap = BitmapFactory
                        .decodeFile(wallpaperConfig.wallpaperPath);
                // decodeFile returns null for an unreadable image, which leaves the view
                // unchanged.
                if (wallpaperBitmap != null) {
                    wallpaperView.setImageBitmap(wallpaperBitmap);
                }
            } else {
                wallpaperConfig.kind = 2;
                wallpaperConfig.wallpaperPath = "wallpaper/wp01.jpg";
                setWallpaperFromAssets(wallpaperConfig);
            }
            break;
        case 2:
            setWallpaperFromAssets(wallpaperConfig);
            break;
        case 3:
            // Storage must initialise before the images directory is used. The stored name is
            // appended directly to that directory path.
            if (FileUtil.initStorage()
                    && FileUtil
                            .fileExists(FileUtil.getImagesDir()
                                    + wallpaperConfig.wallpaperPath)) {
                wallpaperBitmap = BitmapFactory.decodeFile(FileUtil
                        .getImagesDir() + wallpaperConfig.wallpaperPath);
                if (wallpaperBitmap != null) {
                    wallpaperView.setImageBitmap(wallpaperBitmap);
                }
            } else {
                wallpaperConfig.kind = 2;
                wallpaperConfig.wallpaperPath = "wallpaper/wp01.jpg";
                setWallpaperFromAssets(wallpaperConfig);
            }
            break;
        }
    }

    /**
     * Opens the asset at config.wallpaperPath and decodes it. On IOException the trace is printed
     * and the view is left unchanged. The stream is closed in finally whenever it was opened.
     */
    private void setWallpaperFromAssets(WallpaperSettings config) {
        InputStream is = null;
        try {
            is = getResources().getAssets().open(config.wallpaperPath);
            wallpaperBitmap = BitmapFactory.decodeStream(is, null, null);
            wallpaperView.setImageBitmap(wallpaperBitmap);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        }
    }

    // 监听时间变化
    class TimeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            logger.logDebug(action);
            // Both actions simply redraw the clock. The tick broadcast arrives once a minute, and
            // the change broadcast arrives when the time is set.
            timeView.updateTime();
        }

        public void register() {
            IntentFilter reIf = new IntentFilter();
            // ACTION_TIME_TICK is delivered only to receivers registered in code, which is why
            // this registration happens here rather than in a manifest.
            reIf.addAction(Intent.ACTION_TIME_CHANGED);
            reIf.addAction(Intent.ACTION_TIME_TICK);
            ActivityScreen.this.registerReceiver(this, reIf);
        }

        public void unregister() {
            ActivityScreen.this.unregisterReceiver(this);
        }

    }

    // 监听电量变化
    class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra("level", 0);
            int scale = intent.getIntExtra("scale", 100);
            // The percentage uses integer division, so level 45 with scale 50 gives 90. Scale
            // defaults to 100, so when the extra is absent the level is read directly as a
            // percentage.
            logger.logDebug(Integer.valueOf(level * 100 / scale));

            // Charging shows the formatted percentage and full shows a fixed 100%. Any other
            // status hides the label but keeps its space, because INVISIBLE is used rather than
            // GONE.
            switch (intent.getIntExtra("status",
                    BatteryManager.BATTERY_STATUS_UNKNOWN)) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                batteryText.setVisibility(View.VISIBLE);
                batteryText.setText(String.format(
                        getString(R.string.battery_charging),
                        Integer.valueOf(level * 100 / scale))
                        + "%");
                break;

            case BatteryManager.BATTERY_STATUS_FULL:
                batteryText.setVisibility(View.VISIBLE);
                batteryText.setText(getString(R.string.battery_charged)
                        + "， 100%");
                break;

            default:
                batteryText.setVisibility(View.INVISIBLE);
                break;
            }
        }

        public void register() {
            IntentFilter batteryIf = new IntentFilter();
            batteryIf.addAction(Intent.ACTION_BATTERY_CHANGED);
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
            // state at once and the label is correct as soon as the screen resumes.
            ActivityScreen.this.registerReceiver(this, batteryIf);
        }

        public void unregister() {
            ActivityScreen.this.unregisterReceiver(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logger.logDebug("=========onNewIntent========");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        logger.logDebug("=========dispatchKeyEvent==========");

        // Returns false without calling the superclass, so key events never reach the views or the
        // activity's default key handling.
        return false;
    }

    @Override
    protected void onUserLeaveHint() {
        logger.logDebug("onUserLeaveHint");
        super.onUserLeaveHint();
    }
}
