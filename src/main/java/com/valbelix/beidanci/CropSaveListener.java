/*
 * Save button handler for the crop screen that calls saveCroppedImage; any exception shows an
 * image-save error toast and closes the activity instead of propagating.
 */
package com.valbelix.beidanci;

import android.view.View;

import com.valbelix.beidanci.util.AppUtils;

class CropSaveListener implements View.OnClickListener {
    final ActivityCropImage activity;

    CropSaveListener(ActivityCropImage activityCropImage) {
        this.activity = activityCropImage;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.saveCroppedImage();
        } catch (Exception e) {
            AppUtils.showToast(activity, "保存图片出错");
            activity.finish();
        }
    }

}
