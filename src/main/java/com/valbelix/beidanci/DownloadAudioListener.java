/*
 * Confirms downloading a word list's audio: logs a download_audio analytics event carrying the
 * list's name, then starts ServiceDownload with the Ciku attached as an extra.
 */
package com.valbelix.beidanci;

import android.content.DialogInterface;
import android.content.Intent;

import com.valbelix.beidanci.entity.Ciku;
import com.valbelix.beidanci.util.AppUtils;

import java.util.HashMap;

class DownloadAudioListener implements DialogInterface.OnClickListener {
    final FragmentSetting setting;
    final Ciku ciku;

    DownloadAudioListener(FragmentSetting fragmentSetting, Ciku entry) {
        this.setting = fragmentSetting;
        this.ciku = entry;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("name", ciku.name);
        AppUtils.logEvent(setting.activityContext, "download_audio", values);

        Intent intent = new Intent(setting.activityContext, ServiceDownload.class);
        // Putting a Ciku in an intent requires it to be Serializable or Parcelable; the key "ciku"
        // is what the service is started with.
        intent.putExtra("ciku", ciku);
        setting.activityContext.startService(intent);
    }
}
