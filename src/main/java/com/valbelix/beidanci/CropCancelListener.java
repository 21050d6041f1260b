/*
 * Cancel button handler for the crop screen: it reports RESULT_CANCELED to the caller and closes
 * the activity, so no cropped image is returned.
 */
package com.valbelix.beidanci;

import android.view.View;

class CropCancelListener implements View.OnClickListener {
    final ActivityCropImage activity;

    CropCancelListener(ActivityCropImage activityCropImage) {
        this.activity = activityCropImage;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(ActivityCropImage.RESULT_CANCELED);
        activity.finish();
    }

}
