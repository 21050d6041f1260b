/*
 * Shows one row per account platform (Sina, Renren, QZone) with a switch reflecting whether the
 * social SDK holds an authorization for it. Tapping a row binds or unbinds that account based on
 * its current state, then rebinds the list so every switch is read again from
 * UMInfoAgent.isOauthed. SSO logins return through onActivityResult, which routes them to the
 * handler registered for the request code.
 */
package com.valbelix.beidanci;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valbelix.beidanci.view.SwitchButton;
import com.valbelix.beidanci.view.TitleView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityShareAccount extends ActivityListBase {
	/**
	 * Static display names keyed by SHARE_MEDIA.name(); filled in onCreate before the adapter is
	 * set, because getView looks up each row's label here.
	 */
	public final static Map<String, String> platformNames = new HashMap<String, String>();
    //友盟分享
	private UMSocialService socialService;
	/**
	 * Row order of the list; the same list object is handed back to the adapter on each refresh.
	 */
	public List<SHARE_MEDIA> platforms  = Arrays.asList(SHARE_MEDIA.SINA, SHARE_MEDIA.RENREN, SHARE_MEDIA.QZONE);
	ProgressDialog progressDialog;
	private AccountAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		platformNames.put(SHARE_MEDIA.SINA.name(), getString(R.string.sina_weibo));
		platformNames.put(SHARE_MEDIA.RENREN.name(), getString(R.string.renren));
		platformNames.put(SHARE_MEDIA.QZONE.name(), getString(R.string.qzone));
		
		setContentView(R.layout.activity_select_db);
		titleView = (TitleView) findViewById(R.id.title);
		listView = (ListView) findViewById(R.id.listview);
		titleView.setTitle(R.string.title_share_setting);
		
		// The adapter attaches only after platformNames is filled, so the first getView finds a
		// label for each platform.
		adapter = new AccountAdapter(this, platforms);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		//友盟分享
		socialService = UMServiceFactory.getUMSocialService(getString(R.string.app_name), RequestType.SOCIAL);
        SocializeConfig config = socialService.getConfig();
        //添加分享平台
        config.setPlatforms(SHARE_MEDIA.SINA, SHARE_MEDIA.RENREN, SHARE_MEDIA.QZONE);
        config.setSsoHandler(new SinaSsoHandler());
        config.setSsoHandler(new QZoneSsoHandler(this));
        socialService.setGlobalConfig(config);
        socialService.setGlobalConfig(config);
		
		progressDialog = new ProgressDialog(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code picks the SSO handler registered above; results with no matching
		// handler are ignored.
		UMSsoHandler ssoHandler = socialService.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
		   ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SHARE_MEDIA platform = adapter.getPlatform(position);
		// The row's switch is taken from the tapped view and passed along to the bind or unbind
		// listener.
		LinearLayout itemView = (LinearLayout) view;
		SwitchButton switchView = (SwitchButton) itemView.findViewById(R.id.item_share_account_switch); 
		toggleOauth(switchView, platform);
		
		// Rebinding reruns getView, which resets each switch from the stored authorization state.
		adapter.refresh(platforms);
	}

	/**
	 * Authorized platforms are unbound with deleteOauth and the rest start OAuth verification; in
	 * both cases the listener receives the activity and the row's switch.
	 */
	final void toggleOauth(final SwitchButton switchView, final SHARE_MEDIA platform) {
		if (!UMInfoAgent.isOauthed(this, platform)) {
			socialService.doOauthVerify(ActivityShareAccount.this, platform, new BindAccountAuthListener(ActivityShareAccount.this, switchView));
		} else {
			socialService.deleteOauth(ActivityShareAccount.this, platform, new UnbindAccountListener(ActivityShareAccount.this, switchView));
		}
	}

	class AccountAdapter extends BaseAdapter {
		final ActivityShareAccount activity = ActivityShareAccount.this;
		Context context;
		List<SHARE_MEDIA> platforms;
		LayoutInflater inflater;
		
		public AccountAdapter(Context context, List<SHARE_MEDIA> platforms) {
			this.context = context;
			this.platforms = platforms;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return platforms.size();
		}

		@Override
		public Object getItem(int position) {
			return getPlatform(position);
		}
		
		public SHARE_MEDIA getPlatform(int position) {
			return platforms.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A holder is created only for a newly inflated row; new and recycled rows alike read
			// it back from the tag below.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_share_account, null);
				AccountItemHolder holder = new AccountItemHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.item_share_account_text);
				holder.switchView = (SwitchButton) convertView.findViewById(R.id.item_share_account_switch);
				convertView.setTag(holder);
			}
			
			SHARE_MEDIA platform = getPlatform(position);
			AccountItemHolder holder = (AccountItemHolder) convertView.getTag();
			holder.nameView.setText(platformNames.get(platform.name()).toString());
			holder.switchView.setChecked(UMInfoAgent.isOauthed(context, platform));
			// A fresh listener is attached on each bind, so a recycled switch always carries the
			// platform of its current row.
			holder.switchView.setOnClickListener(new AccountToggleClickListener(this, platform));
			
			return convertView;
		}
		
		public void refresh(List<SHARE_MEDIA> platforms) {
			this.platforms = platforms;
			notifyDataSetChanged();
		}
	}
	
	class AccountItemHolder {
		TextView nameView;
		SwitchButton switchView;
	}
	
}
