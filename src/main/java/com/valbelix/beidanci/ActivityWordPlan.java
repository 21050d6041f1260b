/*
 * Lets the user edit the study plan: the word list (ciku), the word order and the daily new-word
 * count. Edits are held in fields until they are saved to preferences. initViews loads the stored
 * values. The order and count dialogs and the list-picker activity change only the fields.
 * saveSettings compares the fields with preferences and, if any differ, writes them and resets the
 * daily progress keys. The back key goes through confirmExit, which finishes at once when nothing
 * changed and otherwise asks first. The defaults "ciku_03", 1 and 30 are repeated in several
 * methods and must stay identical.
 */
package com.valbelix.beidanci;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.valbelix.beidanci.database.BeidanciDatabase;
import com.valbelix.beidanci.database.CikuDbManager;
import com.valbelix.beidanci.entity.Ciku;
import com.valbelix.beidanci.util.ActivityTransition;
import com.valbelix.beidanci.util.AppStartup;
import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.Constants;
import com.valbelix.beidanci.util.DialogUtils;
import com.valbelix.beidanci.util.PrefUtils;
import com.valbelix.beidanci.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class ActivityWordPlan extends ActivityBase implements View.OnClickListener{
	private String ciku;
	/**
	 * Index into orders, also stored under the "order" preference.
	 */
	int order;
	/**
	 * Daily new-word count, where -1 means no limit and is shown with the infinite label.
	 */
	int everyday;
	
	private TextView dbText;
	TextView orderText;
	TextView countText;
	
	String[] orders;
	private String[] counts;
	/**
	 * Set from the "first" extra; when true, saveSettings skips the change toast.
	 */
	boolean first;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		first = intent.getBooleanExtra("first", false);
		logger.logInfo(first);
		orders = getResources().getStringArray(R.array.order);
		counts = getResources().getStringArray(R.array.count);
		
		initViews();
	}
	
	private void initViews() {
		setContentView(R.layout.activity_word_plan);
		
		initTitle();
		
		dbText = (TextView) findViewById(R.id.ac_setting_select_db_txt);
		orderText = (TextView) findViewById(R.id.ac_setting_select_order_txt);
		countText = (TextView) findViewById(R.id.ac_setting_select_count_txt);

		ciku = PrefUtils.getString(this, "ciku", "ciku_03");
		refreshCikuName();
		order = PrefUtils.getInt(this, "order", 1);
		// A stored order of 3 or more is reset to 1 and written back, which keeps the index within
		// the first three entries of orders.
		if (order >= 3) {
			order = 1;
			PrefUtils.putInt(this, "order", order);
		}
		orderText.setText(orders[order]);
		everyday = PrefUtils.getInt(this, "word_everyday", 30);
		countText.setText(everyday == -1 ? getString(R.string.setting_day_mode_infinite) : String.valueOf(everyday));
	}
	
	private void initTitle() {
		TitleView titlebar = (TitleView) findViewById(R.id.title);
		titlebar.goBackLayout.setOnClickListener(new PlanStartListener(this));
		TitleView.MenuItem btnItem = new TitleView.MenuItem(2);
		btnItem.text = getString(R.string.btn_save);
		btnItem.clickListener = new PlanToggleListener(this);
		titlebar.addMenuItem(btnItem);
	}
	
	public void saveSettings() {
		// These defaults must match the ones in initViews, or an untouched plan would compare as
		// changed.
		String oldCiku = PrefUtils.getString(this, "ciku", "ciku_03");
		int oldOrder = PrefUtils.getInt(this, "order", 1);
		int oldEveryday = PrefUtils.getInt(this, "word_everyday", 30);

		// Any change to the list, order or count also resets the offset and the daily progress
		// keys, so the new plan starts fresh. When nothing differs, stored progress is left alone.
		if (oldOrder != order || oldEveryday != everyday || !oldCiku.equals(ciku)) {
			PrefUtils.putString(this, "ciku", ciku);
			PrefUtils.putInt(this, "order", order);
			PrefUtils.putInt(this, "word_everyday", everyday);
			PrefUtils.putInt(this, "offset_everyday", 0);
			PrefUtils.putLong(this, "last_change_time_new", 0L);
			PrefUtils.putInt(this, "day_first", -1);
			PrefUtils.putInt(this, "day_last", -1);
			PrefUtils.putInt(this, "learning_today_index", 0);
			PrefUtils.putInt(this, "today_id", 0);
			PrefUtils.putInt(this, "last_day_id", 0);
			
			// The shared CikuDbManager instance is closed only when the plan changed.
			CikuDbManager dbManager = CikuDbManager.getInstance(this);
			dbManager.close();
		}
		
		if (!first) {
			AppUtils.showToast(this, R.string.word_plan_change);
		}
		
		// Runs whether or not anything changed, then closes this screen.
		AppStartup.refreshDaily(this);
		AppUtils.finishActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ac_setting_select_db:
			Intent intent = new Intent(this, ActivitySelectDb.class);
			// startSubActivity adds the current list id as an extra, and the picked id comes back
			// in onActivityResult.
			startSubActivity(intent, REQUEST_SELECT_DB);
			AppUtils.logEvent(this, "setting_ciku");
			break;
		case R.id.ac_setting_select_order:
			showOrderDialog();
			AppUtils.logEvent(this, "setting_order");
			break;
		case R.id.ac_setting_select_count:
			showCountDialog();
			break;
		default:
			break;
		}
	}
	
	private void showOrderDialog() {
		List<SelectAdapter.SelectItem> items = new ArrayList<SelectAdapter.SelectItem>(orders.length);
		for (int i = 0; i < orders.length; i++) {
			SelectAdapter.SelectItem item = new SelectAdapter.SelectItem();
			item.name = orders[i];
			// The list position serves as the value, so the chosen item maps straight back to an
			// index into orders.
			item.value = i;
			items.add(item);
		}
		SelectAdapter adapter = new SelectAdapter(this, items, order);
		DialogUtils.showSelectDialog(this, getString(R.string.setting_order), adapter, new PlanOrderSelectListener(this,adapter));
	}
	
	private void showCountDialog() {
		List<SelectAdapter.SelectItem> items = new ArrayList<SelectAdapter.SelectItem>(Constants.DAILY_WORD_COUNTS.length);
		for (int i = 0; i < Constants.DAILY_WORD_COUNTS.length; i++) {
			SelectAdapter.SelectItem item = new SelectAdapter.SelectItem();
			item.value = Constants.DAILY_WORD_COUNTS[i];
			// counts must have at least as many entries as Constants.DAILY_WORD_COUNTS, since both are
			// read at the same index.
			item.name = counts[i];
			items.add(item);
		}
		// everyday is passed as the current value, so it is matched against DAILY_WORD_COUNTS values rather
		// than list positions.
		SelectAdapter adapter = new SelectAdapter(this, items, everyday);
		DialogUtils.showSelectDialog(this, getString(R.string.setting_day_new), adapter, new PlanCountSelectListener(this,adapter));
	}
	
	/**
	 * Request code that both startSubActivity and onActivityResult switch on.
	 */
	private static final int REQUEST_SELECT_DB = 1;
	
	private void startSubActivity(Intent intent, int requestCode) {
		switch(requestCode) {
		case REQUEST_SELECT_DB:
			intent.putExtra("ciku", ciku);
			break;
		}
		startActivityForResult(intent, requestCode);
		// The transition helper is applied only on SDK levels above DONUT.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
			new ActivityTransition(this, R.anim.in_from_right, R.anim.out_to_left);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick leaves ciku unchanged. A RESULT_OK result must carry a "ciku" extra,
		// since it replaces the field directly.
		if(resultCode == Activity.RESULT_OK) {
			switch(requestCode) {
			case REQUEST_SELECT_DB:
				ciku = data.getStringExtra("ciku");
				refreshCikuName();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void refreshCikuName() {
		BeidanciDatabase db = BeidanciDatabase.getInstance(this);
		Ciku entry = db.getCiku(this, ciku);
		// If the list id is unknown, the label keeps its previous text.
		if(entry != null) {
			dbText.setText(entry.name);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back is consumed: confirmExit decides whether to finish, and false is returned without
		// passing the key to the base class.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			confirmExit();
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}


	/**
	 * Uses the same comparison as saveSettings. It finishes at once when the fields match
	 * preferences; otherwise a dialog offers save or discard through the listener classes.
	 */
	final void confirmExit() {
		String oldCiku = PrefUtils.getString(this, "ciku", "ciku_03");
		int oldOrder = PrefUtils.getInt(this, "order", 1);
		int oldEveryday = PrefUtils.getInt(this, "word_everyday", 30);

		if (oldOrder == order && oldEveryday == everyday && oldCiku.equals(ciku)) {
			AppUtils.finishActivity(this);
		} else {
			new AlertDialog.Builder(this)
				.setTitle(R.string.word_plan_hint)
				.setMessage(R.string.word_plan_save_hint_1)
				.setPositiveButton(R.string.btn_save, new PlanToggleDialogListener(this))
				.setNegativeButton(R.string.btn_save_no, new PlanDialogClickListener(this))
				.create()
				.show();
		}
	}
	
	/**
	 * Like confirmExit but with a different message and OK/cancel buttons; cancel only dismisses
	 * the dialog and leaves the screen open.
	 */
	final void confirmLeave() {
		String oldCiku = PrefUtils.getString(this, "ciku", "ciku_03");
		int oldOrder = PrefUtils.getInt(this, "order", 1);
		int oldEveryday = PrefUtils.getInt(this, "word_everyday", 30);

		if (oldOrder == order && oldEveryday == everyday && oldCiku.equals(ciku)) {
			AppUtils.finishActivity(this);
		} else {
			new AlertDialog.Builder(this)
				.setTitle(R.string.word_plan_hint)
				.setMessage(R.string.word_plan_save_hint_2)
				.setPositiveButton(R.string.btn_ok, new PlanConfirmListener(this))
				.setNegativeButton(R.string.btn_cancel, null)
				.create()
				.show();
		}
	}
}
