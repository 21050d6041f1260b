/*
 * Lets the user choose a wallpaper, either the system one (kind 0) or a custom image (kind 1), and
 * previews it in a WallpaperView. Settings are read through AppUtils in onCreate and again in
 * onResume, so changes saved while another screen was on top are shown on return. Camera and
 * gallery choices both end in cropImage, which starts ActivityCropImage. Its result carries a
 * "path" extra that setCustomWallpaper saves as a kind 1 wallpaper. Request codes are 1 for a
 * gallery pick, 2 for the crop and 3 for a camera capture.
 */
package com.valbelix.beidanci;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.valbelix.beidanci.entity.WallpaperSettings;
import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.FileUtil;
import com.valbelix.beidanci.view.WallpaperView;

import java.io.File;
import java.util.HashMap;

/**
 * 自定义壁纸或选择默认壁纸
 *
 */
public class ActivitySelectWallpaper extends ActivityBase implements
        View.OnClickListener {
    private WallpaperView wallpaperView;
    private WallpaperSettings wallpaper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_wallpaper);
        wallpaperView = (WallpaperView) findViewById(R.id.wallpaper);
        wallpaperView.downloadImage.setVisibility(View.INVISIBLE);
        wallpaperView.flagImage.setVisibility(View.INVISIBLE);
        wallpaperView.wallpaperImage.setBackgroundResource(R.drawable.wallpaper_bg);

        wallpaper = AppUtils.getWallpaperSettings(this);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.DONUT) {
            // api4以下
            findViewById(R.id.select_system_wallpaper).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reload on every resume so settings saved by another screen are previewed here.
        wallpaper = AppUtils.getWallpaperSettings(this);
        wallpaperView.setWallPaper(wallpaper);
        wallpaperView.downloadImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_capture_user_wallpaper:
                if (!FileUtil.initStorage(this)) {
                    // 没有可用的存储空间
                    return;
                }

                // A null temp dir ends the click without starting the camera.
                String tempDir = FileUtil.getTempDir();
                if (tempDir == null) {
                    break;
                }

                // The camera writes its image to capture_tmp_file.jpg in the temp dir; request
                // code 3 returns to onActivityResult, which crops that same file.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(tempDir + "capture_tmp_file.jpg")));
                startActivityForResult(intent, 3);
                break;

            case R.id.select_system_wallpaper:
                // 使用系统壁纸
                wallpaper.kind = 0;
                // Saved before the preview is updated so the choice persists even if the preview
                // fails.
                AppUtils.saveWallpaperSettings(this, wallpaper);
                wallpaperView.setWallPaper(wallpaper);

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("name", "系统桌面");
                AppUtils.logEvent(this, "wallpaper_select_3", map);
                break;

            case R.id.select_lib_wallpaper:
                openWallpaperLib();
                break;

            case R.id.select_user_wallpaper:
                // 从相册中选择
                pickFromGallery();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1:
                handlePickedImage(data);
                break;

            case 2:
                setCustomWallpaper(data);
                break;

            case 3:
                // 裁剪拍摄图像
                cropImage(Uri.fromFile(new File(FileUtil.getTempDir()
                        + "capture_tmp_file.jpg")));
                break;
        }
    }

    public void setCustomWallpaper(Intent data) {
        if (data == null) {
            logger.logDebug("data is null");
        } else {
            // An empty or missing path leaves the saved settings unchanged.
            String imagePath = data.getStringExtra("path");
            if (!TextUtils.isEmpty(imagePath)) {
                wallpaper.kind = 1;
                wallpaper.wallpaperPath = imagePath;
                wallpaperView.setWallPaper(wallpaper);

                AppUtils.saveWallpaperSettings(this, wallpaper);

                AppUtils.logEvent(this, "custom_wp_success");

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("name", "自定义壁纸");
                AppUtils.logEvent(this, "wallpaper_select_3", map);
            }
        }
    }

    public void handlePickedImage(Intent data) {
        if (data == null) {
            return;
        }

        Uri uri = data.getData();
        if (uri == null) {
            logger.logDebug("uri is null");
        } else {
            cropImage(uri);
        }
    }

    /**
     * 调用图片裁剪程序处理图片
     *
     * @param uri 图片地址
     */
    private void cropImage(Uri uri) {
        // 设置壁纸为自定义壁纸
        Intent intent = new Intent(this, ActivityCropImage.class);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        Rect rect = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        // The top of the visible frame is the status bar height, so the crop target is the screen
        // minus the bar; a 1080x1920 screen with a 72px bar asks for 1080x1848.
        int statusBarHeight = rect.top;
        intent.putExtra("aspectX", AppUtils.getScreenWidth(this));// 输出图片大小
        intent.putExtra("aspectY", AppUtils.getScreenHeight(this) - statusBarHeight);
        intent.putExtra("outputX", AppUtils.getScreenWidth(this));// 输出图片大小
        intent.putExtra("outputY", AppUtils.getScreenHeight(this) - statusBarHeight);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2);
    }

    // 打开壁纸库
    private void openWallpaperLib() {
        AppUtils.startActivity(this, new Intent(this, ActivityWallpaperLib.class));
    }

    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 routes the picked image to handlePickedImage, which sends it on to
        // cropping.
        startActivityForResult(intent, 1);
    }
}
