/*
 * Hosts the app's main screen: four fragments in a ViewPager driven by four tab buttons. onCreate
 * schedules notifications, runs startup, marks the application ready (cleared again in onDestroy),
 * sets up analytics, the silent update check and feedback sync, and starts the switch-on service
 * when the app switch is on. It then builds the views and, on the very first run, opens the
 * word-plan screen and parks the pager on settings. Tab clicks move the pager, and onPageSelected
 * restyles the tabs, refreshes the word page and hides the keyboard, so both paths end with the
 * same tab look.
 */
package com.valbelix.beidanci;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.valbelix.beidanci.util.ActivityTransition;
import com.valbelix.beidanci.util.AppStartup;
import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.Logger;
import com.valbelix.beidanci.util.PrefUtils;
import com.valbelix.beidanci.view.TitleView;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

public class ActivityMain extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private TextView homeTab;
    private TextView wordTab;
    private TextView shareTab;
    private TextView settingTab;
    private TitleView titleView;
    private ViewPager viewPager;
    private FragmentPageAdapter pagerAdapter;
    private Logger log = new Logger(getClass());
    /**
     * List order sets the page indexes (learn 0, record 1, word 2, setting 3) that onClick,
     * onPageSelected and the first-run jump hard-code, so they must change together.
     */
    private List<FragmentPageAdapter.PageInfo> pageInfos = new ArrayList<FragmentPageAdapter.PageInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ReceiverNotif.scheduleNotification(this);
        AppStartup.init(this);
        // Must run before initViews calls setContentView, since window features cannot be
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ((ApplicationBeidanci)getApplicationContext()).ready = true;
        log.logInfo("======onCreate======");

        // 检查升级
        MobclickAgent.setDebugMode(false);
        MobclickAgent.onError(this);
        UmengUpdateAgent.setUpdateOnlyWifi(true);
        // 不自动弹出升级提示
        UmengUpdateAgent.setUpdateAutoPopup(false);
        // With auto-popup off, update results reach only UpdateReturnListener; checks happen on
        // Wi-Fi only.
        UmengUpdateAgent.setUpdateListener(new UpdateReturnListener(this));
        UmengUpdateAgent.update(this);
        FeedbackAgent agent = new FeedbackAgent(this);
        agent.sync();

        // 开关打开时启动Service
        if (PrefUtils.getBoolean(this, "app_on", true)) {
            if (AppUtils.shouldStartService(this)) {
                // setPackage makes the action intent explicit to this app, which newer platform
                // versions require for starting services.
                startService(new Intent("com.valbelix.beidanci.SWITCH_ON").setPackage(getPackageName()));
            }
        }

        // 初始化视图
        initViews();

        // 第一次运行，显示制定计划界面
        if (!PrefUtils.getBoolean(this, "setting_word_plan", false)) {
            PrefUtils.putBoolean(this, "setting_word_plan", true);
            Intent intent = new Intent(this, ActivityWordPlan.class);
            intent.putExtra("first", true);
            startActivity(intent);
            viewPager.setCurrentItem(3);
        }else {
            viewPager.setCurrentItem(0);
        }
        
        ServiceUpdateData.startSplashUpdateIfNeeded(this);

        // 注册推送
        XGPushConfig.enableDebug(this, false);
        XGPushManager.registerPush(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // These analytics calls pair with the ones in onPause, so time is tracked per visible
        // period.
        MobclickAgent.onResume(this);
        StatService.onResume(this);
        log.logInfo("======onResume======");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPause(this);
        log.logInfo("======onPause======");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((ApplicationBeidanci)getApplicationContext()).ready = false;
        log.logInfo("======onDestroy======");
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        setContentView(R.layout.activity_main);
        titleView = (TitleView) findViewById(R.id.title);
        titleView.goBackLayout.setOnClickListener(null);
        titleView.goBackLayout.setClickable(false);
        int padding = AppUtils.dipToPx(this, 6);
        // Left padding is twice the right: 12dp on the left and 6dp on the right from the 6dp
        // base.
        titleView.goBackLayout.setPadding(padding * 2, 0, padding, 0);
        titleView.getGoBack().setVisibility(View.GONE);
        
        initTitle();
        
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pageInfos.add(new FragmentPageAdapter.PageInfo(FragmentLearn.class, null, null));
        pageInfos.add(new FragmentPageAdapter.PageInfo(FragmentRecord.class, null, null));
        pageInfos.add(new FragmentPageAdapter.PageInfo(FragmentWord.class, null, null));
        pageInfos.add(new FragmentPageAdapter.PageInfo(FragmentSetting.class, null, null));
        pagerAdapter = new FragmentPageAdapter(this, pageInfos);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        homeTab = (TextView)findViewById(R.id.tab_home);
        shareTab = (TextView)findViewById(R.id.tab_share);
        wordTab = (TextView)findViewById(R.id.tab_word);
        settingTab = (TextView)findViewById(R.id.tab_setting);
        
        // Each tab maps to a fixed page: home 0, share 1, word 2, setting 3.
        homeTab.setOnClickListener(this);
        shareTab.setOnClickListener(this);
        wordTab.setOnClickListener(this);
        settingTab.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_home:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tab_setting:
                viewPager.setCurrentItem(3);
                break;
            case R.id.tab_share:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tab_word:
                viewPager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    public void initTitle() {
        // Adds one title menu item whose clicks go to AppsOpenListener.
        TitleView.MenuItem menuItem = new TitleView.MenuItem(2);
        menuItem.iconRes = R.drawable.ic_menu_youmi_3;
        menuItem.clickListener = new AppsOpenListener(this);
        titleView.addMenuItem(menuItem);
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Each of the four select methods gives one tab the selected background and blue_color_2 text
     * and resets the others to unselected and txt_color; onPageSelected picks which one runs.
     */
    private void selectHomeTab() {
        homeTab.setBackgroundResource(R.drawable.ic_tab_selected);
        shareTab.setBackgroundResource(R.drawable.ic_tab_unselected);
        wordTab.setBackgroundResource(R.drawable.ic_tab_unselected);
        settingTab.setBackgroundResource(R.drawable.ic_tab_unselected);
        
        homeTab.setTextColor(getResources().getColor(R.color.blue_color_2));
        shareTab.setTextColor(getResources().getColor(R.color.txt_color));
        wordTab.setTextColor(getResources().getColor(R.color.txt_color));
        settingTab.setTextColor(getResources().getColor(R.color.txt_color));
    }
    
    private void selectWordTab() {
        homeTab.setBackgroundResource(R.drawable.ic_tab_unselected);
        shareTab.setBackgroundResource(R.drawable.ic_tab_unselected);
        wordTab.setBackgroundResource(R.drawable.ic_tab_selected);
        settingTab.setBackgroundResource(R.drawable.ic_tab_unselected);
        
        homeTab.setTextColor(getResources().getColor(R.color.txt_color));
        shareTab.setTextColor(getResources().getColor(R.color.txt_color));
        wordTab.setTextColor(getResources().getColor(R.color.blue_color_2));
        settingTab.setTextColor(getResources().getColor(R.color.txt_color));
    }
    
    private void selectShareTab() {
        homeTab.setBackgroundResource(R.drawable.ic_tab_unselected);
        shareTab.setBackgroundResource(R.drawable.ic_tab_selected);
        wordTab.setBackgroundResource(R.drawable.ic_tab_unselected);
        settingTab.setBackgroundResource(R.drawable.ic_tab_unselected);
        
        homeTab.setTextColor(getResources().getColor(R.color.txt_color));
        shareTab.setTextColor(getResources().getColor(R.color.blue_color_2));
        wordTab.setTextColor(getResources().getColor(R.color.txt_color));
        settingTab.setTextColor(getResources().getColor(R.color.txt_color));
    }
    
    private void selectSettingTab() {
        homeTab.setBackgroundResource(R.drawable.ic_tab_unselected);
        shareTab.setBackgroundResource(R.drawable.ic_tab_unselected);
        wordTab.setBackgroundResource(R.drawable.ic_tab_unselected);
        settingTab.setBackgroundResource(R.drawable.ic_tab_selected);
        
        homeTab.setTextColor(getResources().getColor(R.color.txt_color));
        shareTab.setTextColor(getResources().getColor(R.color.txt_color));
        wordTab.setTextColor(getResources().getColor(R.color.txt_color));
        settingTab.setTextColor(getResources().getColor(R.color.blue_color_2));
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back does not finish: the scale transition is set up and the task is moved behind,
            // keeping this activity and its pages alive. With false, the move happens only when
            // this activity is the task root.
            new ActivityTransition(this, R.anim.scale_in_center, R.anim.scale_out_center);
            moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        log.logDebug("======================onActivityResult=====================");
        log.logDebug("requestCode = " + requestCode + " & resultCode = " + resultCode);
        // Results for request code 64132 go to the social service's Sina SSO handler when one is
        // configured, so its login flow can complete.
        if (requestCode == 64132) {
            UMSocialService socialService = UMServiceFactory.getUMSocialService(
                    getString(R.string.app_name), RequestType.SOCIAL);

            UMSsoHandler ssoHandler = socialService.getConfig().getSinaSsoHandler();
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        } else if (requestCode==41){
            if (resultCode == Activity.RESULT_OK) {
                viewPager.setCurrentItem(1);
            }
        }
    }
    
    public Fragment getCurrentFragment() {
        // Builds the tag the support FragmentPagerAdapter gives its pages: "android:switcher:"
        // plus the pager id and position, so page 2 ends in ":2". Returns null if no fragment
        // carries that tag yet.
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + viewPager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                selectHomeTab();
                break;
            case 1:
                selectShareTab();
                break;
            case 2:
                selectWordTab();
                // The word page refreshes every time it is selected; the instanceof check also
                // covers a null lookup.
                Fragment fragment = getCurrentFragment();
                if(fragment instanceof FragmentWord) {
                    FragmentWord fragmentWord = (FragmentWord) fragment;
                    fragmentWord.refresh();
                }
                
                break;
            case 3:
                selectSettingTab();
                break;
            default:
                break;
        }
        // Changing pages hides any soft keyboard opened by a focused input.
        if (getCurrentFocus() != null) {
            // 隐藏键盘
            ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
