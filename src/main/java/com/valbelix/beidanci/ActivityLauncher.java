/*
 * Chooses and launches the launcher that stands in for the home screen behind this app. onCreate
 * reads the saved package and the "from" extra (default 2): with a saved launcher, from 2 either
 * finishes when ActivityScreen is running or starts the saved launcher, and from 1 just finishes;
 * every other case shows the picker. The picker lists the other home apps, and its adapter saves
 * the first one when nothing is saved yet. Tapping a row writes its package and activity to the
 * same two prefs that launchSavedHome and ActivityHomeKey read, then finishes.
 */
package com.valbelix.beidanci;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valbelix.beidanci.util.PrefUtils;
import com.valbelix.beidanci.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class ActivityLauncher extends ActivityBase implements AdapterView.OnItemClickListener {
	
	ListView listView;
	LauncherAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String packageName = PrefUtils.getString(this, "launcher_default_package", null);
		int from = getIntent().getIntExtra("from", 2);
		logger.logDebug("from=" + from);
		
		// An empty or missing saved package skips these shortcuts and always shows the list,
		// whatever "from" holds.
		if(!TextUtils.isEmpty(packageName)) {
			if(from == 2) {
				if(ActivityScreen.isRunning) {
					finish();
					return;
				} else {
					launchSavedHome();
					return;
				}
			} else if(from == 1) {
				finish();
				return;
			}
		}
		
		setContentView(R.layout.activity_select_home);
		TitleView titleView = (TitleView) findViewById(R.id.title);
        // The title's back control is hidden and made inert; onKeyDown handles back by finishing.
        titleView.goBackLayout.setOnClickListener(null);
        titleView.goBackLayout.setClickable(false);
        titleView.getGoBack().setVisibility(View.GONE);
        
		listView = (ListView) findViewById(R.id.listview);
		adapter = new LauncherAdapter(this, queryLauncherList(), PrefUtils.getString(this, "launcher_default_package", null));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void launchSavedHome() {
		String selectedClass = null;
		String selectedPackage = PrefUtils.getString(this, "launcher_default_package", null);
		selectedClass = PrefUtils.getString(this, "launcher_default_activity", null);
		if(!TextUtils.isEmpty(selectedPackage)) {
			try {
				// Any failure to build or start the saved component clears both prefs and returns
				// before moveTaskToBack, so a broken choice is forgotten and the next from=2 start
				// shows the picker.
				ComponentName cn = new ComponentName(selectedPackage, selectedClass);
				logger.logDebug("package=" + selectedPackage + ",activity=" + selectedClass);
				Intent i = new Intent();
				i.setAction(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				i.setComponent(cn);
				startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
				PrefUtils.putString(this, "launcher_default_package", "");
				PrefUtils.putString(this, "launcher_default_activity", "");
				return ;
			}
		}
		
		// Reached after a successful start or when no package is saved; the task is sent behind so
		// this activity does not stay on screen.
		moveTaskToBack(true);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Saves the tapped row to prefs; the adapter's own defaultPackage field is not changed
		// here.
		LauncherItem launcherItem = (LauncherItem) adapter.getItem(position);
		PrefUtils.putString(this, "launcher_default_package", launcherItem.packageName);
		PrefUtils.putString(this, "launcher_default_activity", launcherItem.activityName);
		adapter.notifyDataSetChanged();
		finish();
	}
	
	/**
	 * Collects every HOME+DEFAULT activity except this app's own, in PackageManager's order; icon
	 * and label come from the owning application, not the activity.
	 */
	public List<LauncherItem> queryLauncherList() {
        final Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        
        final PackageManager packageManager = getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        String currentPackage = getPackageName();
        List<LauncherItem> items = new ArrayList<ActivityLauncher.LauncherItem>();
        for(ResolveInfo resolveInfo : list) {
        	if(currentPackage.equals(resolveInfo.activityInfo.packageName)) {
        		continue;
        	}
        	
        	LauncherItem item = new LauncherItem();
        	item.icon = resolveInfo.activityInfo.applicationInfo.loadIcon(packageManager);
        	item.packageName = resolveInfo.activityInfo.packageName;
        	item.activityName = resolveInfo.activityInfo.name;
        	item.label = resolveInfo.activityInfo.applicationInfo.loadLabel(packageManager).toString();
        	items.add(item);
        }
        
        return items;
	}
	
	/**
	 * Plain holder for one launcher entry; ActivityHomeKey fills only label and packageName.
	 */
	public static class LauncherItem {
		public Drawable icon;
		public String packageName;
		public String activityName;
		public String label;
	}
	
	class LauncherAdapter extends BaseAdapter {
		Context context;
		LayoutInflater inflater;
		List<LauncherItem> items;
		String defaultPackage;
		
		public LauncherAdapter(Context context, List<LauncherItem> items, String defaultPackage) {
			this.items = items;
			this.context = context;
			inflater = LayoutInflater.from(context);
			// With nothing saved, the first listed launcher is written as the saved default as
			// soon as the list is built. For example, three launchers and empty prefs store the
			// first one's package and activity, and its row shows checked.
			if(TextUtils.isEmpty(defaultPackage) && this.items.size() > 0) {
				this.defaultPackage = this.items.get(0).packageName;
				PrefUtils.putString(context, "launcher_default_package", this.defaultPackage);
				PrefUtils.putString(context, "launcher_default_activity", this.items.get(0).activityName);
			} else {
				this.defaultPackage = defaultPackage;
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and reused; the ViewHolder kept in the tag avoids repeated
			// findViewById calls.
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.item_launcher, null);
				
				ViewHolder holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon_launcher);
				holder.name = (TextView) convertView.findViewById(R.id.name_launcher);
				holder.radio = (RadioButton) convertView.findViewById(R.id.radio_btn);
				convertView.setTag(holder);
			}
			
			ViewHolder holder = (ViewHolder) convertView.getTag();
			LauncherItem launcherItem = (LauncherItem) getItem(position);
			holder.icon.setImageDrawable(launcherItem.icon);
			holder.name.setText(launcherItem.label);
			// Rows are matched by package only, so two home activities from one package would both
			// show checked.
			if(defaultPackage.equals(launcherItem.packageName)) {
				holder.radio.setChecked(true);
			} else {
				holder.radio.setChecked(false);
			}
			return convertView;
		}
		
	}
	
	class ViewHolder {
		ImageView icon;
		TextView name;
		RadioButton radio;
	}
}
