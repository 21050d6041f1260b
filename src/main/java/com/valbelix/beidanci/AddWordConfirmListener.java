/*
 * Dialog button handler that starts downloading its AppInfo through AppDownloader, using the
 * fragment's hosting activity as context; the dialog and button index are ignored.
 */
package com.valbelix.beidanci;

import android.content.DialogInterface;

import com.valbelix.beidanci.entity.AppInfo;
import com.valbelix.beidanci.util.AppDownloader;

class AddWordConfirmListener implements DialogInterface.OnClickListener {
    final FragmentWord fragment;
    final AppInfo app;

    AddWordConfirmListener(FragmentWord fragmentWord, AppInfo app) {
        this.fragment = fragmentWord;
        this.app = app;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The activity is looked up when the button is pressed, not when the listener is built.
        AppDownloader.startDownload(fragment.getActivity(), app);
    }
}
