/*
 * Shows a grid of wallpapers: one bundled with the app (kind 2, read from assets) followed by
 * entries from a web service (kind 3, stored under the images directory with the hash of their URL
 * as the file name). The user picks one as the saved wallpaper setting or sets it as the system
 * wallpaper. The adapter rebuilds its list from JSON cached in preferences under "wallpaper_html".
 * loadWallpapers requests the list from the service and sends a hash of the cached ids as a key.
 * Choosing a kind 3 entry whose file is missing starts a download instead. currentWallpaper is
 * shared by the activity and its adapter: selectWallpaper updates it, and getView marks the
 * matching cell.
 */
package com.valbelix.beidanci;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.valbelix.beidanci.net.ConfirmCallback;
import com.valbelix.beidanci.entity.WallpaperSettings;
import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.DefaultWallpaper;
import com.valbelix.beidanci.util.FileUtil;
import com.valbelix.beidanci.util.PrefUtils;
import com.valbelix.beidanci.view.WallpaperCell;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityWallpaperLib extends ActivityBase{
    private Context context;
    WallpaperAdapter adapter;
    private GridView gridView;
    /**
     * Read from the saved settings in onCreate and changed in place by selectWallpaper; getView
     * compares every entry against it to decide which cell shows the selection flag.
     */
    WallpaperSettings currentWallpaper;
    int gridPadding;
    /**
     * Created only by loadWallpapers when no cached list exists, so it stays null whenever a cache
     * was found.
     */
    ProgressDialog progressDialog = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentWallpaper = AppUtils.getWallpaperSettings(this);
        initViews();
    }
    
    private void initViews() {
        // context must be set before the adapter is built below, because the adapter's constructor
        // calls refresh, which reads preferences through this field.
        context = this;
        int width = AppUtils.getScreenWidth(this);
        // A fortieth of the screen width: for 720 pixels this is 18, and the top padding below
        // becomes 18*9/8 = 20 in integer math, with no bottom padding.
        gridPadding = width/40;
        
        setContentView(R.layout.activity_wallpaper_lib);
        gridView = (GridView)findViewById(R.id.gridview);
        gridView.setPadding(gridPadding, gridPadding*9/8, gridPadding, 0);
        adapter = new WallpaperAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new WallpaperItemClickListener(this));
        
        // 获取网络壁纸的数据
        loadWallpapers();
        
        // A long press on a cell then goes through onCreateContextMenu and onContextItemSelected
        // below.
        registerForContextMenu(gridView);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // info.position indexes the adapter's list, where position 0 is always the bundled
        // wallpaper.
        WallpaperSettings wp = adapter.getWallpaper(info.position);
        if(wp != null) {
            // A network wallpaper offers the set actions only once its file exists on storage;
            // otherwise its only item is the download. Item ids 0, 1 and 2 are the cases
            // onContextItemSelected switches on.
            if(wp.kind == 3) {
                if(FileUtil.initStorage() && FileUtil.fileExists(FileUtil.getImagesDir()+wp.wallpaperPath)) {
                    menu.add(0, 0, 0, getString(R.string.wp_set_keyguard_wp));
                    // The system wallpaper item is offered only above API level 4.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
                        menu.add(0, 1, 0, getString(R.string.wp_set_sys_wp));
                    }
                } else {
                    menu.add(0, 2, 0, getString(R.string.wp_download_hint));
                }
                
            } else if(wp.kind == 2) {
                // A bundled wallpaper ships in assets, so both set actions are offered without any
                // storage check.
                menu.add(0, 0, 0, getString(R.string.wp_set_keyguard_wp));
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
                    menu.add(0, 1, 0, getString(R.string.wp_set_sys_wp));
                }
            }
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        WallpaperSettings wp = adapter.getWallpaper(info.position);
        // Id 0 saves the choice and, because isChecked is false, also closes this screen; id 1
        // only sets the system wallpaper and keeps the screen open.
        switch (item.getItemId()) {
        case 0:
            selectWallpaper(wp, false);
            break;
        case 1:
            applyWallpaper(wp);
            break;
        case 2:
            // 壁纸没有下载
            downloadWallpaper(wp);
            break;
        }
        return super.onContextItemSelected(item);
    }
    
    private void applyWallpaper(WallpaperSettings wallpaperSettings) {
        DefaultWallpaper setter = new DefaultWallpaper();
        if(wallpaperSettings.kind == 2) {
            // The bundled image is decoded at full size (inSampleSize 1); failure to open the
            // asset shows a failure toast instead.
            try {
                InputStream in = getResources().getAssets().open(wallpaperSettings.wallpaperPath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();
                setter.setSystemWallpaper(this, bitmap);
            } catch (IOException e) {
                AppUtils.showToast(this, R.string.wp_set_failed);
                e.printStackTrace();
            }
        } else if (wallpaperSettings.kind == 3) {
            // A network wallpaper is read from the same images-directory path that the download
            // writes to.
            Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.getImagesDir()+wallpaperSettings.wallpaperPath);
            setter.setSystemWallpaper(this, bitmap);
        }
    }
    
    /**
     * Tap handling: a bundled wallpaper is selected at once, and a network one is selected only if
     * its file is present, else downloaded. If storage cannot be initialized, a tap on a network
     * entry does nothing.
     */
    final void onWallpaperClick(WallpaperSettings wallpaper) {
        if(wallpaper.kind == 2) {
            selectWallpaper(wallpaper, false);
        } else if(wallpaper.kind == 3 && FileUtil.initStorage(this)) {
            if(FileUtil.fileExists(FileUtil.getImagesDir()+wallpaper.wallpaperPath)) {
                selectWallpaper(wallpaper, false);
            } else {
                downloadWallpaper(wallpaper);
            }
        }
    }
    
    private void downloadWallpaper(WallpaperSettings wallpaper) {
        // An entry without a URL, which includes the bundled one, gets an error toast instead of a
        // download.
        if(wallpaper != null && !TextUtils.isEmpty(wallpaper.url)) {
            final ConfirmCallback downloader = new ConfirmCallback(this);
            final ProgressDialog progressDialog = new ProgressDialog(this);
            // The dialog cannot be dismissed with back; its only way out is the cancel button,
            // which receives the downloader.
            progressDialog.setCancelable(false);
            progressDialog.setButton(getString(R.string.download_db_ciku_cancel), new WallpaperDialogClickListener(this, downloader));
            progressDialog.setTitle(R.string.app_name);
            progressDialog.setIcon(R.drawable.ic_launcher);
            progressDialog.setMessage(getString(R.string.wp_download_processing));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            // The file is saved in the images directory under wallpaperPath, the same name that
            // onWallpaperClick and the context menu check for.
            downloader.download(wallpaper.url, null, new WallpaperDownloadCallback(this, progressDialog, wallpaper), FileUtil.getImagesDir(), wallpaper.wallpaperPath);
        } else {
            AppUtils.showToast(this, R.string.download_db_url_error);
        }
    }
    
    final void selectWallpaper(WallpaperSettings wallpaper, boolean isChecked) {
        // The fields are copied into the existing object rather than replacing it, so the
        // adapter's comparison uses the updated values.
        currentWallpaper.kind = wallpaper.kind;
        currentWallpaper.wallpaperPath = wallpaper.wallpaperPath;
        AppUtils.saveWallpaperSettings(this, wallpaper);
        // Only entries with a source are logged: the bundled one carries a fixed label, and
        // network ones carry their id.
        if(!TextUtils.isEmpty(wallpaper.source)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("name", wallpaper.source);
            AppUtils.logEvent(this, "wallpaper_select_3", map);
        }
        adapter.notifyDataSetChanged();
        // With isChecked false the choice ends this screen; with true the grid just redraws to
        // move the flag.
        if(!isChecked) {
            AppUtils.finishActivity(this);
        }
    }
    
    private void loadWallpapers() {
        final ConfirmCallback downloader = new ConfirmCallback(context);
        Bundle params = new Bundle();
        // Start 0 with count 10000 asks for the whole list in one page.
        params.putString("start", "0");
        params.putString("count", "10000");
        // 拿到现有壁纸的key
        String html = PrefUtils.getString(context, "wallpaper_html", null);
        if(!TextUtils.isEmpty(html)) {
            try {
                JSONObject jsonObject = new JSONObject(html);
                // A cache without data or wallpapers throws into the catch, and the list is asked
                // for without a key.
                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray wallpapers = data.getJSONArray("wallpapers");
                int count = wallpapers.length();
                // For cached ids "7" and "9", the join gives "7,9", and its hash becomes the "key"
                // parameter.
                String[] keys = new String[count];
                for(int i=0; i<count; i++) {
                    JSONObject wallpaper = wallpapers.getJSONObject(i);
                    keys[i] = wallpaper.getString("id");
                }
                params.putString("key", AppUtils.hash(TextUtils.join(",", keys)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The progress dialog appears only on a first load; with a cache, the grid already shows
        // the cached entries.
        if(TextUtils.isEmpty(html)) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.wp_load_processing));
            progressDialog.show();
        }
        
        final String ua = AppUtils.getUserAgent(this);
        if(!TextUtils.isEmpty(ua)) {
            downloader.addHeader("user-agent", ua);
        }
        // The response is handed to WallpaperLoadCallback with this activity.
        downloader.get("http://dcsp.app.example/api/wallpaper/list", params, new WallpaperLoadCallback(this));
    }
    
    /**
     * Holds the bundled wallpaper at position 0 followed by the cached network entries. Each
     * refresh rebuilds the whole list.
     */
    public class WallpaperAdapter extends BaseAdapter {
        private List<WallpaperSettings> wallpapers;
        
        public WallpaperAdapter(){
            // Calling refresh here makes sure the list exists before getCount is first called.
            refresh();
        }
        
        @Override
        public int getCount() {
            return wallpapers.size();
        }
        
        public void addDefaultWallpaper() {
            if(wallpapers == null) {
                wallpapers = new ArrayList<WallpaperSettings>();
            } else {
                // Clearing rather than appending keeps repeated refreshes from duplicating
                // entries.
                wallpapers.clear();
            }
            WallpaperSettings wallpaper = new WallpaperSettings();
            wallpaper.kind = 2;
            wallpaper.wallpaperPath = "wallpaper/wp01.jpg";
            wallpaper.source = "app自带壁纸";
            wallpapers.add(wallpaper);
        }
        
        public void refresh() {
            addDefaultWallpaper();
            String html = PrefUtils.getString(context, "wallpaper_html", null);
            if(TextUtils.isEmpty(html)) {
                notifyDataSetChanged();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(html);
                    // A cache without "data" leaves only the bundled entry, and returns without
                    // calling notifyDataSetChanged.
                    if(!jsonObject.has("data")) {
                        return;
                    }
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray array = data.getJSONArray("wallpapers");
                    int count = array.length();
                    for(int i=0; i<count; i++) {
                        JSONObject wp = array.getJSONObject(i);
                        WallpaperSettings wallpaper = new WallpaperSettings();
                        // Fields that are missing or JSON null stay unset on the entry.
                        if(!wp.isNull("id")) {
                            wallpaper.source = wp.getString("id");
                        }
                        if(!wp.isNull("url")) {
                            wallpaper.url = wp.getString("url");
                        }
                        if(!wp.isNull("thumb_url")) {
                            wallpaper.thumbUrl = wp.getString("thumb_url");
                        }
                        wallpaper.kind = 3;
                        // The hash of the URL is the file name under the images directory, which
                        // ties a list entry to its downloaded file.
                        wallpaper.wallpaperPath = AppUtils.hash(wallpaper.url);
                        wallpapers.add(wallpaper);
                    }
                    notifyDataSetChanged();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
        
        public WallpaperSettings getWallpaper(int position) {
            // position must lie within the list; ArrayList.get throws otherwise.
            return wallpapers.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getWallpaper(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only new cells are created here, so every recycled convertView is a WallpaperCell
            // and the casts below hold.
            if(convertView == null) {
                convertView = new WallpaperCell(context);
            }
            WallpaperSettings wp = getWallpaper(position);
            ((WallpaperCell)convertView).setWallPaper(wp);
            // The flag is set both ways because a recycled cell may still show the flag from an
            // earlier entry.
            if(currentWallpaper.equals(wp)) {
                ((WallpaperCell)convertView).setFlagVisible(true);
            } else {
                ((WallpaperCell)convertView).setFlagVisible(false);
            }
            return convertView;
        }
    }
}
