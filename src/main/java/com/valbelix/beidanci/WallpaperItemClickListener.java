/*
 * Maps a tapped position to its wallpaper through the activity's adapter and hands it to the
 * activity's click handler.
 */
package com.valbelix.beidanci;

import android.view.View;
import android.widget.AdapterView;

import com.valbelix.beidanci.entity.WallpaperSettings;

class WallpaperItemClickListener implements AdapterView.OnItemClickListener {
    final ActivityWallpaperLib lib;

    WallpaperItemClickListener(ActivityWallpaperLib lib){
        this.lib = lib;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WallpaperSettings wallpaper = lib.adapter.getWallpaper(position);
        lib.onWallpaperClick(wallpaper);
    }
}
