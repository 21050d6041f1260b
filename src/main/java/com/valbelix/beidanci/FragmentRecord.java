package com.valbelix.beidanci;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valbelix.beidanci.database.BeidanciDatabase;
import com.valbelix.beidanci.entity.DailyRecord;

/**
 * Study record page: days kept up and today's unlock count, the latest daily records, and a button
 * that opens the share screen.
 */
public class FragmentRecord extends FragmentBase {
	private TextView summaryView;
	private ArrayAdapter<String> recordAdapter;
	private View rootView;
	/**
	 * Taken in onCreate and used for the database and the adapter, which both need the activity.
	 */
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Built once and reused, as in FragmentLearn.
		if (rootView == null) {
			// Inflated without a parent because the same view is handed to whichever container
			// asks next.
			rootView = inflater.inflate(R.layout.fragment_record, null);
			summaryView = (TextView) rootView.findViewById(R.id.record_summary);
			ListView recordList = (ListView) rootView.findViewById(R.id.record_list);
			// Built without an initial array, so clear and add work; an adapter over a fixed array
			// would throw on them.
			recordAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
			recordList.setAdapter(recordAdapter);
			rootView.findViewById(R.id.record_share).setOnClickListener(new RecordShareClickListener(this));
		}
		// A reused rootView must leave its old parent before it is returned again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * Re-read on every resume, so unlocks and reviews made elsewhere show up.
	 */
	@Override
	public void onResume() {
		super.onResume();
		BeidanciDatabase database = BeidanciDatabase.getInstance(context);
		// record_summary takes the day count first, then today's unlock count.
		summaryView.setText(getString(R.string.record_summary, database.getRecordDays(),
				database.getTodayRecordCount()));
		recordAdapter.clear();
		for (DailyRecord record : database.getRecentRecords()) {
			String review = getString(record.review ? R.string.record_reviewed : R.string.record_not_reviewed);
			// record_item takes the date, count, words and review label, in that order.
			recordAdapter.add(getString(R.string.record_item, record.recordDate, record.recordCount,
					record.recordWords, review));
		}
	}
}
