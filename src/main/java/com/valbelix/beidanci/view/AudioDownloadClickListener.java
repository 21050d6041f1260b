/*
 * Listener for a word card's audio dialog. It keeps only the card, for its context, and the ciku
 * fixed when the dialog was built. onClick ignores which button was pressed, so every click it
 * receives starts a download.
 */
package com.valbelix.beidanci.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.valbelix.beidanci.ServiceDownload;
import com.valbelix.beidanci.entity.Ciku;
import com.valbelix.beidanci.util.AppUtils;

import java.util.HashMap;

/**
 * Confirms the audio download offered by a word card: logs the event and hands the ciku to
 * ServiceDownload.
 */
class AudioDownloadClickListener implements DialogInterface.OnClickListener {
	final WordView view;
	final Ciku ciku;

	AudioDownloadClickListener(WordView view, Ciku ciku) {
		this.view = view;
		this.ciku = ciku;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The card's context serves both to log the event and to start the service.
		Context context = view.getContext();
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("name", ciku.name);
		AppUtils.logEvent(context, "download_audio", values);

		Intent intent = new Intent(context, ServiceDownload.class);
		// The ciku goes into the intent as an extra, so Ciku has to be a type putExtra accepts,
		// such as Parcelable or Serializable.
		intent.putExtra("ciku", ciku);
		context.startService(intent);
	}
}
