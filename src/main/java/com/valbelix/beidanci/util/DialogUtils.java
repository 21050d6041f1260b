package com.valbelix.beidanci.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valbelix.beidanci.SelectAdapter;

public class DialogUtils {

	/**
	 * A titled list dialog; a click hands the row's entry and position to the listener and closes
	 * the dialog.
	 */
	public static void showSelectDialog(Context context, String title, final SelectAdapter adapter,
			final SelectAdapter.OnSelectListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The listener runs before dismiss; which is the clicked row's position in the
				// adapter.
				listener.onItemSelected(adapter.getEntry(which), which);
				dialog.dismiss();
			}
		}).create().show();
	}
}
