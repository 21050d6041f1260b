/*
 * Click handler on the word fragment that passes its AppInfo to handleDownloadClick, leaving the
 * download decision to the fragment.
 */
package com.valbelix.beidanci;

import android.view.View;

import com.valbelix.beidanci.entity.AppInfo;

class WordClickListener implements View.OnClickListener {
    final FragmentWord fragment;
    final AppInfo app;

    WordClickListener(FragmentWord fragmentWord, AppInfo app) {
        this.fragment = fragmentWord;
        this.app = app;
    }

    @Override
    public void onClick(View v) {
        fragment.handleDownloadClick(app);
    }
}
