/*
 * Shows the app name and version on the about screen and handles two click actions: opening the
 * app's market page for rating, and checking for updates. onCreate also configures a shared social
 * service with the Sina and Renren platforms and a Sina single-sign-on handler. onActivityResult
 * later looks up that handler by request code and passes the returned result to it.
 */
package com.valbelix.beidanci;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valbelix.beidanci.util.AppUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.update.UmengUpdateAgent;

public class ActivityAbout extends ActivityBase implements View.OnClickListener {
    private UMSocialService socialService;

    TextView versionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        String appName = getString(R.string.app_name);
        versionView = (TextView) findViewById(R.id.ac_setting_version);
        versionView.setText(appName + " " + AppUtils.getVersionName(this));

        socialService = UMServiceFactory.getUMSocialService(
                getString(R.string.app_name), com.umeng.socialize.controller.RequestType.SOCIAL);
        SocializeConfig config = socialService.getConfig();
        // Only these two platforms are set here; the Sina SSO handler set next is the one
        // onActivityResult finds by request code.
        config.setPlatforms(SHARE_MEDIA.SINA, SHARE_MEDIA.RENREN);
        config.setSinaSsoHandler(new SinaSsoHandler());
        socialService.setGlobalConfig(config);
    }

    @Override
    public void onClick(View view) {
        // Any other view ID falls through with no action.
        switch (view.getId()) {
            case R.id.ac_setting_judge:
                rateApp();
                break;
            case R.id.ac_setting_checkupdate:
                checkUpdate();
                break;
        }
    }

    private void checkUpdate() {
        // These two settings allow the check on any network type and turn off the library's own
        // popup, so the outcome reaches only AboutUpdateListener.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new AboutUpdateListener(this));
        UmengUpdateAgent.update(this);
    }

    private void rateApp() {
        try {
            AppUtils.logEvent(this, "rating_app");
            // The market URI is built from this app's own package name; any exception in these
            // steps is caught below and shown as the about_no_app_market toast.
            Uri uri = Uri.parse(String.format("market://details?id=%s", getPackageName()));
            Intent intent = new Intent();
            intent.setData(uri);
            AppUtils.startActivity(this, intent);
        } catch (Exception e) {
            AppUtils.showToast(this, R.string.about_no_app_market);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.logInfo("======================onActivityResult=====================");
        // getSsoHandler can return null for request codes that no configured handler owns; such
        // results are ignored.
        UMSsoHandler ssoHandler = socialService.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
