/*
 * Hosts one of two word fragments under a title bar, chosen from the launching intent's "type"
 * extra. loadType maps that extra to a title, optional menu buttons and a fragment kind.
 * showFragment then builds the fragment and passes it the original extra as an argument.
 */
package com.valbelix.beidanci;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.view.TitleView;

public class ActivityWords extends FragmentActivity {
	TitleView titleView;
	/**
	 * Fragment kind: 1 selects FragmentNoteList and any other value selects FragmentHorizon.
	 */
	int type;
	/**
	 * Raw intent extra, defaulting to 1, which is also forwarded to the fragment.
	 */
	int typeExtra;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_words);
		titleView = (TitleView) findViewById(R.id.title);
		
		loadType();
	}
	
	private void addWordButton() {
		TitleView.MenuItem wordItem = new TitleView.MenuItem(1);
		wordItem.text = getString(R.string.menu_word);
		wordItem.clickListener = new WordsTabTwoListener(this);
		titleView.addMenuItem(wordItem);
	}
	
	private void addListButton() {
		TitleView.MenuItem listItem = new TitleView.MenuItem(1);
		listItem.text = getString(R.string.menu_list);
		listItem.clickListener = new WordsTabOneListener(this);
		titleView.addMenuItem(listItem);
	}
	
	public void addFinishButton() {
		TitleView.MenuItem finishItem = new TitleView.MenuItem(2);
		finishItem.text = getString(R.string.title_finish_btn);
		finishItem.iconRes = R.drawable.menu_ok;
		finishItem.clickListener = new WordsRefreshListener(this);
		titleView.addMenuItem(finishItem);
	}

	final void openShare() {
		AppUtils.startActivity(this, new Intent(this, ActivityShare.class));
		finish();
	}

	public void loadType() {
		typeExtra = getIntent().getIntExtra("type", 1);
		// Extras 1 and 3 both show FragmentHorizon, but only extra 1 adds the word and list
		// buttons; extra 2 shows FragmentNoteList. Any other value leaves type at 0, which
		// showFragment also treats as FragmentHorizon.
		switch(typeExtra) {
		case 1:
			titleView.setTitle(R.string.title_word_note_new);
			addWordButton();
			addListButton();
			type = 2;
			break;
		case 2:
			type = 1;
			titleView.setTitle(R.string.title_word_note_remember);
			break;
		case 3:
			type = 2;
			titleView.setTitle(R.string.title_word_review);
			break;
		}
		showFragment(type);
	}
	
	final void showFragment(int type) {
		Fragment fragment;
		if (type == 1) {
			fragment = new FragmentNoteList();
		} else {
			fragment = new FragmentHorizon();
		}
		Bundle fragBundle = new Bundle();
		// Only extra 3 sets the "learning" flag for the fragment.
		if (typeExtra == 3) {
			fragBundle.putBoolean("learning", true);
		}
		fragBundle.putInt("type", typeExtra);
		fragment.setArguments(fragBundle);
		// replace swaps out whatever fragment is in the content container, so calling this again
		// does not stack fragments.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.content, fragment)
				.commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes through AppUtils and is still passed on to the base class.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			AppUtils.finishActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}

}
