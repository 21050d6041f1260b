/*
 * Lets the user pick a word list (ciku) from those stored in the local database and offers
 * downloads for entries that are not yet usable. On open it also requests the remote list, which
 * is handled by SelectDbCallback. CikuAdapter reads every Ciku from BeidanciDatabase and draws the
 * entries grouped by typeId, with a header before each new group and a check mark on the entry
 * whose dbName equals selectedCiku. Tapping a checked entry returns it to the caller, and tapping
 * an unchecked one opens a confirm dialog. downloadCiku saves <dbName>.zip in the temp dir, and
 * UnzipTask expands that file into the database dir, deletes it, selects the new list and
 * refreshes the adapter. selectedCiku is shared by the click handlers, the adapter and UnzipTask,
 * and is handed back as the "ciku" result extra.
 */
package com.valbelix.beidanci;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbelix.beidanci.net.ConfirmCallback;
import com.valbelix.beidanci.entity.Ciku;
import com.valbelix.beidanci.database.BeidanciDatabase;
import com.valbelix.beidanci.util.AppStartup;
import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.BaseTask;
import com.valbelix.beidanci.util.FileUtil;
import com.valbelix.beidanci.util.Logger;
import com.valbelix.beidanci.util.PrefUtils;

import java.util.HashMap;
import java.util.List;

public class ActivitySelectDb extends ActivityListBase implements AdapterView.OnItemLongClickListener {
    /**
     * Created only on the very first visit, because the first_load_ciku preference is cleared as
     * soon as it is read; on later visits it stays null, which is why dismissLoading checks it.
     */
    ProgressDialog loadingDialog;
    CikuAdapter cikuAdapter;
    /**
     * dbName of the currently chosen word list. It starts from the launching intent's "ciku"
     * extra, may be null, and is returned to the caller on tap or back.
     */
    String selectedCiku;

    public static final String[] COLUMNS = new String[]{"_id", "name", "ciku_name", "word_count", "url", "audio_url",
            "audio_size", "ciku_size", "type", "type_id", "sequence"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    private void initView() {
        setTitle(R.string.title_select_db);
        titleView.goBackLayout.setOnClickListener(new SelectDbConfirmListener(this));
        selectedCiku = getIntent().getStringExtra("ciku");

        // The adapter loads the local list synchronously in its constructor, so stored entries are
        // in the list before the network request in loadCikuList is made.
        cikuAdapter = new CikuAdapter(this);
        listView.setAdapter(cikuAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        loadCikuList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        Ciku ciku = cikuAdapter.getCiku(position);
        // An unchecked entry gets the word-list download prompt instead of being selected.
        if (!ciku.checked) {
            showDownloadCikuDialog(ciku);
        } else {
            // Update the selection before finishing so the check mark moves and the result extra
            // carries the new dbName.
            selectedCiku = ciku.dbName;
            cikuAdapter.notifyDataSetChanged();

            // 统计
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("name", ciku.name);
            AppUtils.logEvent(this, "ciku_select", map);

            // 返回
            Intent data = new Intent();
            data.putExtra("ciku", selectedCiku);
            setResult(RESULT_OK, data);
            AppUtils.finishActivity(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back also reports RESULT_OK with the current selection, so the caller receives
        // selectedCiku even when nothing was tapped; the key is still passed to super for normal
        // back handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Intent data = new Intent();
            data.putExtra("ciku", selectedCiku);
            setResult(RESULT_OK, data);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long press decides by files on disk rather than by the checked and enabled flags. With
        // no word-list file it prompts that download; with the file present but audio not
        // downloaded and an audio URL known, it prompts the audio download.
        Ciku ciku = cikuAdapter.getCiku(position);
        if (!AppStartup.hasCikuFile(ciku.dbName)) {
            showDownloadCikuDialog(ciku);
        } else if (!AppStartup.hasDownloadedCiku(ciku.dbName) && !TextUtils.isEmpty(ciku.audioUrl)) {
            showDownloadAudioDialog(ciku);
        } else {
            // Returning false leaves the long press unconsumed, so other long-press handling such
            // as a context menu can still run.
            return false;
        }
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Context menu positions count header views, so subtract them to index the adapter; with
        // one header, row position 3 maps to list item 2.
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position - listView.getHeaderViewsCount();
        Ciku ciku = cikuAdapter.getCiku(position);
        // An entry that is both checked and enabled has nothing to download, so no menu items are
        // added.
        if (ciku == null || (ciku.checked && ciku.enabled)) {
            return;
        }

        if (!ciku.checked) {
            // Item id 1 means download the word list and id 2 means download the audio;
            // onContextItemSelected switches on these same ids.
            menu.add(Menu.NONE, 1, Menu.NONE, String.format(getString(R.string.download_db_ciku_menu), ciku.name));
        }
        if (ciku.checked && !ciku.enabled) {
            menu.add(Menu.NONE, 2, Menu.NONE, String.format(getString(R.string.download_db_audio_menu), ciku.name));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Same header offset as in onCreateContextMenu, so the selected item maps back to the
        // entry the menu was built for.
        int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position - listView.getHeaderViewsCount();
        Ciku ciku = cikuAdapter.getCiku(position);
        if (ciku != null) {
            switch (item.getItemId()) {
                case 1:
                    downloadCiku(ciku);
                    break;
                case 2:
                    downloadAudio(ciku);
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    private void showDownloadCikuDialog(final Ciku ciku) {
        logger.logDebug(ciku.url);
        new AlertDialog.Builder(this)
                .setTitle(R.string.download_db_ciku_title)
                .setMessage(String.format(getString(R.string.download_db_ciku_hint), ciku.name, AppUtils.formatSize(ciku.cikuSize)))
                .setNegativeButton(R.string.btn_cancel, null)
                .setPositiveButton(R.string.btn_ok, new SelectCikuListener(this, ciku)).create().show();
    }

    private void showDownloadAudioDialog(final Ciku ciku) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.download_db_audio_title)
                .setMessage(
                        String.format(getString(R.string.download_db_audio_hint), ciku.name,
                                AppUtils.formatSize(ciku.audioSize)))
                .setNegativeButton(R.string.btn_cancel, null)
                .setPositiveButton(R.string.btn_ok, new CikuClickListener(this, ciku)).create().show();
    }

    /**
     * Returns silently when storage cannot be initialised; otherwise it logs the event and passes
     * the whole Ciku to ServiceDownload as the "ciku" extra.
     */
    final void downloadAudio(Ciku ciku) {
        if (!FileUtil.initStorage(this)) {
            return;
        }
        logger.logDebug("click download!");
        if (ciku != null) {
            // 统计
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("name", ciku.name);
            AppUtils.logEvent(this, "download_audio", map);

            Intent intent = new Intent(this, ServiceDownload.class);
            intent.putExtra("ciku", ciku);
            startService(intent);
        }
    }

    /**
     * Shows entries in the order the database returns them; the group headers and dividers assume
     * that entries with the same typeId sit next to each other.
     */
    class CikuAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        List<Ciku> cikuList;

        public CikuAdapter(Context context) {
            super();
            this.context = context;
            this.inflater = LayoutInflater.from(context);

            refresh();
        }

        @Override
        public int getCount() {
            return cikuList.size();
        }

        /**
         * Reloads from the database on the calling thread and redraws, so an entry that was just
         * unzipped is picked up.
         */
        public void refresh() {
            cikuList = BeidanciDatabase.getInstance(context).getAllCiku(context);
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return getCiku(position);
        }

        public Ciku getCiku(int position) {
            return cikuList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions; there are no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only new rows are inflated and given an ItemHolder tag; recycled rows reuse the
            // cached child views.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_select_db, null);
                ItemHolder holder = new ItemHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.unlock_mode_string);
                holder.subtitleText = (TextView) convertView.findViewById(R.id.setting_txt_right);
                holder.checkMark = (ImageView) convertView.findViewById(R.id.flag);
                holder.divider = convertView.findViewById(R.id.divide_down);
                holder.typeText = (TextView) convertView.findViewById(R.id.item_ciku_title);
                holder.typeHeader = convertView.findViewById(R.id.item_ciku_title_linear);
                holder.countText = (TextView) convertView.findViewById(R.id.item_ciku_count);
                convertView.setTag(holder);
            }

            Ciku ciku = getCiku(position);
            ItemHolder holder = (ItemHolder) convertView.getTag();
            holder.titleText.setText(ciku.name);
            holder.countText.setText(ciku.wordCount + "词");
            // The status text is always set and only its visibility changes; INVISIBLE keeps its
            // space in the row for checked entries.
            holder.subtitleText.setText(R.string.download_db_ciku_no);
            if (ciku.checked) {
                holder.subtitleText.setVisibility(View.INVISIBLE);
            } else {
                holder.subtitleText.setVisibility(View.VISIBLE);
            }

            // Calling equals on dbName lets a null selectedCiku simply mark no row.
            if (ciku.dbName.equals(selectedCiku)) {
                holder.checkMark.setVisibility(View.VISIBLE);
            } else {
                holder.checkMark.setVisibility(View.GONE);
            }

            // A divider shows only between two entries of the same typeId and is hidden after the
            // last row and at a group boundary; typeIds 1,1,2 give a divider under row 0 only.
            if (position >= cikuList.size() - 1) {
                // 最后一项
                holder.divider.setVisibility(View.INVISIBLE);
            } else {
                // 非最后一项
                if (getCiku(position + 1).typeId == ciku.typeId) {
                    holder.divider.setVisibility(View.VISIBLE);
                } else {
                    holder.divider.setVisibility(View.INVISIBLE);
                }
            }

            holder.typeText.setText(ciku.type);
            // A group header shows on the first row and wherever typeId differs from the row
            // above; typeIds 1,1,2 put headers on rows 0 and 2.
            if (position == 0) {
                holder.typeHeader.setVisibility(View.VISIBLE);
            } else if (getCiku(position - 1).typeId == ciku.typeId) {
                holder.typeHeader.setVisibility(View.GONE);
            } else {
                holder.typeHeader.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * 加载词库列表
     */
    private void loadCikuList() {
        boolean firstLoad = PrefUtils.getBoolean(this, "first_load_ciku", true);
        if (firstLoad) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.loading_ciku));
            PrefUtils.putBoolean(this, "first_load_ciku", false);
        }

        // The request sends the app's user agent only when one is available.
        final ConfirmCallback callback = new ConfirmCallback(this);
        String userAgent = AppUtils.getUserAgent(this);
        if (!TextUtils.isEmpty(userAgent)) {
            callback.addHeader("user-agent", userAgent);
        }
        callback.get("hhp://api.example/api/lexicon/list", null, new SelectDbCallback(this));
    }

    final void dismissLoading() {
        try {
            // Checks for a null or hidden dialog and swallows any exception thrown while
            // dismissing.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            // ingore
        }
    }

    /**
     * 下载词库
     *
     * @param ciku 词库信息
     */
    final void downloadCiku(Ciku ciku) {
        if (!FileUtil.initStorage(this)) {
            // 没有可用的存储空间
            return;
        }

        // A missing Ciku or an empty url shows an error toast and starts nothing.
        if (ciku == null || TextUtils.isEmpty(ciku.url)) {
            AppUtils.showToast(this, R.string.download_db_url_error);
            return;
        }

        // 统计
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("name", ciku.name);
        AppUtils.logEvent(this, "download_ciku", map);

        // The callback is created before the dialog so the dialog's cancel button can be given it
        // through ConfirmClickListener.
        final ConfirmCallback callback = new ConfirmCallback(this);
        final ProgressDialog dialog = new ProgressDialog(this);
        // Back cannot close this dialog; only its cancel button or code that holds the dialog can.
        dialog.setCancelable(false);
        dialog.setButton(getString(R.string.download_db_ciku_cancel), new ConfirmClickListener(this, callback));
        dialog.setTitle(R.string.app_name);
        dialog.setIcon(R.drawable.ic_launcher);
        dialog.setMessage(getString(R.string.download_db_ciku_processing));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.show();

        // Saves the archive as <dbName>.zip in the temp dir, the same path that UnzipTask reads.
        callback.download(ciku.url, null, new CikuDownloadCallback(this, dialog, ciku),
                FileUtil.getTempDir(), ciku.dbName + ".zip");
    }

    /**
     * Expands the downloaded <dbName>.zip into the database dir in doInBackground while showing a
     * horizontal progress dialog with a maximum of 100.
     */
    class UnzipTask extends BaseTask {
        Ciku ciku;
        String zipPath;
        String unzipDir;
        ProgressDialog dialog;

        public UnzipTask(Ciku ciku) {
            this.ciku = ciku;
            dialog = new ProgressDialog(ActivitySelectDb.this);
            dialog.setTitle(R.string.app_name);
            dialog.setIcon(R.drawable.ic_launcher);
            dialog.setCancelable(false);
            dialog.setMax(100);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The path is built by plain concatenation, so it must match the directory and file
            // name used in downloadCiku.
            zipPath = FileUtil.getTempDir() + ciku.dbName + ".zip";
            unzipDir = FileUtil.getDatabaseDir();
            dialog.setMessage(ActivitySelectDb.this.getString(R.string.download_db_ciku_unziping));
        }

        @Override
        protected Object doInBackground() {
            return unzip();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            // Progress arrives as an Integer in the first slot, fed by the ProgressListenerAdapter
            // given to FileUtil.unzip.
            setProgressValue((Integer) values[0]);
        }

        protected void setProgressValue(Integer progress) {
            Logger.logDebug("UnZipTask", progress);
            dialog.setProgress(progress);
        }

        protected Boolean unzip() {
            return FileUtil.unzip(zipPath, unzipDir, new ProgressListenerAdapter(this));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        protected void updateProgressValues(Integer... values) {
            setProgressValue(values[0]);
        }

        @Override
        protected void onPostExecute(Object result) {
            onUnzipFinished((Boolean) result);
        }

        /**
         * The zip is deleted and the list reloaded whether or not extraction succeeded; only on
         * success does the new word list become the selection.
         */
        protected void onUnzipFinished(Boolean result) {
            super.onPostExecute(result);
            dialog.dismiss();
            FileUtil.deleteFile(zipPath);
            if (result) {
                AppUtils.showToast(ActivitySelectDb.this, R.string.download_db_ciku_unzip_success);
                selectedCiku = ciku.dbName;
            } else {
                AppUtils.showToast(ActivitySelectDb.this, R.string.download_db_ciku_unzip_failed);
            }
            cikuAdapter.refresh();
        }
    }
}
