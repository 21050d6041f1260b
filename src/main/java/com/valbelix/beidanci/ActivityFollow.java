/*
 * Shows a list of accounts to follow and gives each row's button a FollowClickListener for that
 * user. The list comes from JSON cached in preferences under follow_html. onCreate shows the
 * cached list at once and requests a fresh copy when follow_refresh is true (its default) or the
 * cache is empty, with the reply handled by FollowResponseHandler. Following makes sure the user
 * is authorized on Sina and then fetches the platform info, and addFriend posts a
 * friendship-create request using the accessToken field. onActivityResult forwards authorization
 * results to the matching SSO handler.
 */
package com.valbelix.beidanci;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valbelix.beidanci.entity.TextEntry;
import com.valbelix.beidanci.net.ConfirmCallback;
import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.PrefUtils;
import com.valbelix.beidanci.view.CircleImageView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFollow extends ActivityBase {
    private ListView listView;

    private FollowAdapter adapter;

    private UMSocialService socialService;

    /**
     * Null at start; addFriend sends whatever value it holds as access_token.
     */
    String accessToken = null;

    /**
     * The one list shared with the adapter. refresh changes it in place, so the adapter sees the
     * changes without being handed a new list.
     */
    private List<TextEntry> followList = new ArrayList<TextEntry>();

    /**
     * Holds the most recently created dialog; downloadFollowList and startFollow each replace it.
     */
    ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        socialService = UMServiceFactory.getUMSocialService(
                getString(R.string.app_name), com.umeng.socialize.controller.RequestType.SOCIAL);
        SocializeConfig config = socialService.getConfig();
        // QZone is configured here along with Sina and Renren, and the Sina SSO handler registered
        // next is the one onActivityResult looks up.
        config.setPlatforms(SHARE_MEDIA.SINA, SHARE_MEDIA.RENREN, SHARE_MEDIA.QZONE);
        config.setSinaSsoHandler(new SinaSsoHandler());
        socialService.setGlobalConfig(config);

        // initViews reads the cache before the download starts, so cached entries are shown while
        // the request runs.
        setContentView(R.layout.activity_follow);
        initViews();
        downloadFollowList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.logInfo("======================onActivityResult=====================");
        UMSsoHandler ssoHandler = socialService.getConfig().getSsoHandler(
                requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listview);
        adapter = new FollowAdapter(this, followList);
        listView.setAdapter(adapter);

        refresh();
    }

    public void refresh() {
        String cacheStr = PrefUtils.getString(this,
                "follow_html", null);
        if (!TextUtils.isEmpty(cacheStr)) {
            try {
                JSONArray cacheJson = new JSONArray(cacheStr);
                int len = cacheJson.length();
                // The list is cleared only after the cached text parses as an array. A
                // JSONException on a later element keeps the entries read so far; for example, a
                // missing "desc" key on the third item leaves two entries.
                followList.clear();
                for (int i = 0; i < len; i++) {
                    TextEntry user = new TextEntry();
                    JSONObject jo = cacheJson.getJSONObject(i);
                    // JSON keys map to TextEntry fields as follows: uid to key, name to value,
                    // avatar to note and desc to label.
                    user.key = jo.getString("uid");
                    user.value = jo.getString("name");
                    user.note = jo.getString("avatar");
                    user.label = jo.getString("desc");
                    // extra is the uid with ".jpg" added, so uid 12345 gives "12345.jpg".
                    user.extra = user.key + ".jpg";

                    followList.add(user);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Notifies even when the cache is empty or unreadable, so the list shows whatever
        // followList currently holds.
        adapter.notifyDataSetChanged();
    }

    private void downloadFollowList() {
        String cacheStr = PrefUtils.getString(this,
                "follow_html", null);

        // With no stored flag, follow_refresh defaults to true and a download always happens. With
        // the flag false, it happens only when the cache is empty.
        if (PrefUtils.getBoolean(this, "follow_refresh", true) || TextUtils.isEmpty(cacheStr)) {
            // 显示等待对话框
            progressDialog = new ProgressDialog(this);
            // The dialog is cancelable, so the user can dismiss it while the request is still
            // running.
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.follow_download_progressing));
            progressDialog.show();

            ConfirmCallback request = new ConfirmCallback(this);
            String ua = AppUtils.getUserAgent(this);
            if (!TextUtils.isEmpty(ua)) {
                request.addHeader("user-agent", ua);
            }
            // No query parameters are sent, and a user-agent header is added only when a non-empty
            // agent is available.
            request.get("hhp://dcsp.vendor.example/api/data/weibo_list", null, new FollowResponseHandler(this));
        }
    }

    private void oauthSinaAccount(TextEntry user) {
        UMSocialService controller = UMServiceFactory.getUMSocialService(
                getString(R.string.app_name), com.umeng.socialize.controller.RequestType.SOCIAL);
        // The authorization outcome goes to FollowAuthListener together with the user to follow.
        controller.doOauthVerify(this, SHARE_MEDIA.SINA, new FollowAuthListener(this, user));
    }

    final void fetchSinaProfile(TextEntry user) {
        UMSocialService controller = UMServiceFactory.getUMSocialService(getString(R.string.app_name), com.umeng.socialize.controller.RequestType.SOCIAL);
        controller.getPlatformInfo(this, SHARE_MEDIA.SINA, new FollowDataListener(this, user));
    }

    final void addFriend(TextEntry user) {
        ConfirmCallback request = new ConfirmCallback(this);
        Bundle params = new Bundle();
        // The parameters are the source app key, the current accessToken, and the target uid taken
        // from the entry's key.
        params.putString("source", "YOUR_WEIBO_APP_KEY");
        params.putString("access_token", accessToken);
        params.putString("uid", user.key);
        request.post("hhp://api.weibo.com/2/friendships/create.json", params, new FollowWeiboHandler(this, user));
    }

    /**
     * 开始关注微博账号
     */
    final void startFollow(TextEntry user) {
        // 准备等待对话框
        progressDialog = new ProgressDialog(this);
        // The dialog is built and configured here but not shown by this method.
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.follow_add_progressing));

        // A user who is not yet authorized goes through OAuth first; an authorized user goes
        // straight to the platform-info fetch.
        if (!UMInfoAgent.isOauthed(this, SHARE_MEDIA.SINA)) {
            oauthSinaAccount(user);
        } else {
            fetchSinaProfile(user);
        }
    }

    class FollowAdapter extends BaseAdapter {
        final ActivityFollow activity = ActivityFollow.this;
        private List<TextEntry> users;

        private Context context;

        public FollowAdapter(Context ctx, List<TextEntry> users) {
            context = ctx;
            this.users = users;
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int pos) {
            return getUser(pos);
        }

        public TextEntry getUser(int pos) {
            return users.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        /**
         * Swaps in a different list reference, after which the adapter no longer reads the
         * activity's followList.
         */
        public void refresh(List<TextEntry> users) {
            this.users = users;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FollowViewHolder holder;
            if (convertView == null) {
                holder = new FollowViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_follow, null);
                holder.avatarView = (CircleImageView) convertView.findViewById(R.id.follow_avatar);
                holder.nameView = (TextView) convertView.findViewById(R.id.follow_name);
                holder.profileView = (TextView) convertView.findViewById(R.id.follow_profile);
                holder.followButton = (Button) convertView.findViewById(R.id.follow_btn);
                convertView.setTag(holder);
            } else {
                holder = (FollowViewHolder) convertView.getTag();
            }

            TextEntry user = getUser(position);
            // The avatar view is tagged with the circle background drawable ID before loadImage
            // receives that same view.
            holder.avatarView.setTag(Integer.valueOf(R.drawable.ic_circle_background));
            ApplicationBeidanci application = (ApplicationBeidanci) getApplication();
            application.dataManager.loadImage(user.note, holder.avatarView);
            holder.nameView.setText(user.value);
            holder.profileView.setText(user.label);
            // A new listener is attached on every bind, so a recycled row's button acts for the
            // user now shown in it.
            holder.followButton
                    .setOnClickListener(new FollowClickListener(this, user));
            return convertView;
        }

        class FollowViewHolder {
            CircleImageView avatarView;

            TextView nameView;

            TextView profileView;

            Button followButton;
        }
    }
}
