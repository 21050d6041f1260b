/*
 * Base for list screens: it inflates the activity_select_db layout and gives subclasses the title
 * and list views. Its item-click handler is an empty hook for subclasses to override. ItemHolder
 * is a shared row holder with fields for a check mark, title and subtitle, count, type text, type
 * header and divider.
 */
package com.valbelix.beidanci;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valbelix.beidanci.view.TitleView;

public class ActivityListBase extends ActivityBase implements AdapterView.OnItemClickListener {
    protected TitleView titleView;
    protected ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_db);

        titleView = (TitleView) findViewById(R.id.title);
        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
    }

    public static class ItemHolder {
        public ImageView checkMark;
        public TextView titleText;
        public TextView subtitleText;
        public View typeHeader;
        public View divider;
        public TextView countText;
        public TextView typeText;
    }
}
