/*
 * Lists recommended apps and either opens or installs the one the user taps. The adapter fills
 * itself from a cached JSON array under cache_app_recommend_new and leaves out apps that are
 * already installed, while onCreate also sends a GET request whose reply goes to
 * AppsRecommendCallback. A tap launches an installed app, stops with a toast when offline,
 * downloads at once on Wi-Fi, and on any other network first asks through a dialog whose OK button
 * is handled by AppsChoiceListener.
 */
package com.valbelix.beidanci;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valbelix.beidanci.entity.AppInfo;
import com.valbelix.beidanci.net.ConfirmCallback;
import com.valbelix.beidanci.net.NetworkUtils;
import com.valbelix.beidanci.util.AppDownloader;
import com.valbelix.beidanci.util.AppInstallUtils;
import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.CacheHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityApps extends ActivityBase implements
        AdapterView.OnItemClickListener {
    private ListView listView;

    /**
     * Created in onCreate before the request is sent; its constructor already shows whatever list
     * is cached.
     */
    AppAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        listView = (ListView) findViewById(R.id.listview);
        adapter = new AppAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        loadRecommendedApps();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The position indexes the adapter's filtered list, not the raw cached JSON, because
        // installed apps were dropped from it.
        onAppClicked(adapter.getApp(position));
    }

    private void loadRecommendedApps() {
        // 请求推荐应用数据
        ConfirmCallback request = new ConfirmCallback(this);
        Bundle params = new Bundle();
        // The request names the app with this fixed package name, and a user-agent header is added
        // only when a non-empty agent is available.
        params.putString("app", "com.valbelix.beidanci2");
        String ua = AppUtils.getUserAgent(this);
        if (!TextUtils.isEmpty(ua)) {
            request.addHeader("user-agent", ua);
        }
        request.get("hhp://api.vendor.example/app/rec_apps", params, new AppsRecommendCallback(
                this));
    }

    public void onAppClicked(AppInfo app) {
        // Checked again at tap time because the app may have been installed after the list was
        // built.
        if (AppInstallUtils.isInstalled(this, app.identifier)) {
            // 已经安装，直接启动应用
            AppInstallUtils.launch(this, app.identifier);
        } else {
            // Offline taps stop here, before any download or dialog.
            if (!NetworkUtils.isConnected(this)) {
                AppUtils.showToast(this, "没有网络连接");
                return;
            }

            // Only Wi-Fi downloads without asking; mobile and every other network type go through
            // the confirm dialog.
            if (NetworkUtils.getNetworkType(this) == ConnectivityManager.TYPE_WIFI) {
                logger.logInfo("wifi");
                AppDownloader.startDownload(this, app);
            } else {
                logger.logInfo("dialog");
                showDownloadHint(app);
            }
        }
    }

    /**
     * 下载提示
     */
    public void showDownloadHint(AppInfo app) {
        // Cancel has no listener and only dismisses the dialog; OK hands the chosen app to
        // AppsChoiceListener.
        new AlertDialog.Builder(this).setTitle("提醒").setMessage(R.string.app_download_hint)
                .setPositiveButton(getString(R.string.btn_ok), new AppsChoiceListener(this, app))
                .setNegativeButton(getString(R.string.btn_cancel), null).create()
                .show();
    }

    /**
     * Adapter over the recommended apps that are not yet installed, read from the cache rather
     * than from the network.
     */
    class AppAdapter extends BaseAdapter {
        Context context;

        public LayoutInflater inflater;

        List<AppInfo> apps;

        public AppAdapter(Context ctx) {
            this.context = ctx;
            inflater = LayoutInflater.from(ctx);
            apps = new ArrayList<AppInfo>();

            refresh();
        }

        /**
         * 刷新数据显示
         */
        public void refresh() {
            // A missing or empty cache entry returns early, which keeps the current list and skips
            // notifyDataSetChanged.
            String json = CacheHelper.getInstance(
                    ActivityApps.this).getString("cache_app_recommend_new",
                    null);
            if (TextUtils.isEmpty(json)) {
                return;
            }
            try {
                JSONArray data = new JSONArray(json);
                // The list is cleared only after the text parses as an array. If reading a later
                // element throws JSONException, the apps added before it stay in the list and the
                // rest are dropped.
                apps.clear();
                int size = data.length();
                for (int i = 0; i < size; i++) {
                    AppInfo app = new AppInfo(data.getJSONObject(i));
                    if (!AppInstallUtils.isInstalled(context, app.identifier)) {
                        apps.add(app);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even after a parse error, so the view shows whatever part of the list was
            // built.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int pos) {
            return getApp(pos);
        }

        public AppInfo getApp(int pos) {
            return apps.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // The row position doubles as the ID, so an ID can point to a different app after a
            // refresh.
            return pos;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppViewHolder holder;
            // Rows are recycled: a row is inflated and its child views are cached in a holder tag
            // only when there is no view to reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_app_rec, null);
                holder = new AppViewHolder();
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.app_name);
                holder.introView = (TextView) convertView
                        .findViewById(R.id.app_intro);
                holder.iconView = (ImageView) convertView
                        .findViewById(R.id.app_icon);
                holder.downloadView = (ImageView) convertView
                        .findViewById(R.id.app_download);
                convertView.setTag(holder);
            } else {
                holder = (AppViewHolder) convertView.getTag();
            }

            AppInfo app = getApp(position);
            holder.titleView.setText(app.name);
            holder.introView.setText(app.intro);
            ApplicationBeidanci application = (ApplicationBeidanci) getApplication();
            // The icon is loaded into this row's image view through the application's shared data
            // manager.
            application.dataManager.loadImage(app.icon, holder.iconView);

            return convertView;
        }
    }

    class AppViewHolder {
        TextView titleView;
        TextView introView;
        ImageView iconView;
        ImageView downloadView;
    }
}
