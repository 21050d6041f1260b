/*
 * Lists the words whose remember value matches the "type" argument, 1 or 2, with empty-list text
 * chosen to match. Each row loads its word from the repository when it is drawn. A long-press menu
 * with one item sets the word's remember value to 0, removes its id and refreshes the list. The
 * fragment and the adapter hold the same id list object, so a removal through wordIds is what the
 * adapter shows.
 */
package com.valbelix.beidanci;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valbelix.beidanci.entity.Word;
import com.valbelix.beidanci.util.AppStartup;
import com.valbelix.beidanci.util.WordRepository;

import java.util.List;

public class FragmentNoteList extends FragmentBase {
	ListView listView;
	WordListAdapter adapter;
	WordRepository dictionary;
	TextView emptyView;
	List<Integer> wordIds = null;
	private int listType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The type defaults to 1 when the argument is missing.
		listType = getArguments().getInt("type", 1);
		dictionary = new WordRepository(getActivity());
		View view = inflater.inflate(R.layout.fragment_list, null);
		listView = (ListView) view.findViewById(R.id.listview);
		emptyView = (TextView) view.findViewById(R.id.empty_view);
		listView.setEmptyView(emptyView);
		// loadWordIds also sets the empty-view text, so emptyView must be found before this call.
		wordIds = loadWordIds();
		adapter = new WordListAdapter(getActivity(), wordIds);
		listView.setAdapter(adapter);
		registerForContextMenu(listView);
		return view;
	}
	
	private List<Integer> loadWordIds() {
		List<Integer> wordIds = null;
		// Other types leave the list null and the empty text unchanged.
		switch (listType) {
		case 1:
			wordIds = new WordRepository(getActivity()).listIdsByRemember(1);
			emptyView.setText(getString(R.string.empty_word_note));
			break;
		case 2:
			wordIds = new WordRepository(getActivity()).listIdsByRemember(2);
			emptyView.setText(getString(R.string.empty_word_remember));
			break;
		}
		return wordIds;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item id 0 is the one onContextItemSelected acts on; only its title depends on the list
		// type.
		menu.add(Menu.NONE, 0, 0, listType == 1 ? 
				getString(R.string.menu_remove_from_note) : getString(R.string.menu_remove_from_remember));
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Integer id = adapter.getWordId(menuInfo.position);
		switch (item.getItemId()) {
		case 0:
			AppStartup.setRemember(getActivity(), id.intValue(), 0);
			// Because position is an int, List.remove(int) removes by index, not by value.
			// Position 2 drops the third entry whatever its id.
			wordIds.remove(menuInfo.position);
			adapter.notifyDataSetChanged();
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	static class ViewHolder {
		TextView word;
		TextView phonetic;
		TextView interpretation;
	}
	
	class WordListAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List<Integer> wordIds;
		Typeface typeface;

		public WordListAdapter(Context context, List<Integer> wordIds) {
			inflater = LayoutInflater.from(context);
			this.wordIds = wordIds;
			// The font is loaded once per adapter and applied to the phonetic text of each newly
			// inflated row.
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSans.ttf");
		}

		@Override
		public int getCount() {
			return wordIds.size();
		}

		@Override
		public Object getItem(int position) {
			return getWordId(position);
		}
		
		public Integer getWordId(int position) {
			// An empty list yields null; otherwise the id at that index is returned.
			return wordIds.size() == 0 ? null : wordIds.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// View-holder pattern: lookups run once per inflated row, and recycled rows read their
			// holder from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_review_word, null);
				ViewHolder holder = new ViewHolder();
				holder.word = (TextView) convertView.findViewById(R.id.word);
				holder.phonetic = (TextView) convertView.findViewById(R.id.word_ps);
				holder.phonetic.setTypeface(typeface);
				holder.interpretation = (TextView) convertView.findViewById(R.id.word_interpretation);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			Integer wordId = getWordId(position);
			// The word is loaded on every getView call, including for recycled rows.
			Word info = dictionary.loadWord(wordId);
			holder.word.setText(info.word);
			// Phonetics are wrapped in brackets, so "ab" shows as "[ab]".
			holder.phonetic.setText("[" + info.phonetic + "]");
			holder.interpretation.setText(info.interpretation);
			return convertView;
		}

	}

}
