/*
 * Single-choice list adapter: each row shows an item's name and a radio button checked when that
 * item's value equals the selected value given to the constructor. Rows are recycled through a
 * view holder kept in the row's tag, and the nested listener interface lets callers react to a
 * chosen item.
 */
package com.valbelix.beidanci;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

public class SelectAdapter extends BaseAdapter {
    private List<SelectItem> items;
    /**
     * Compared with equals against each row's value, so it must be non-null; only the constructor
     * sets it.
     */
    private Object selected;
    private LayoutInflater inflater;

    /**
     * Kept as the row's tag so a recycled row skips repeated findViewById lookups.
     */
    class ViewHolder {
        public TextView nameView;
        public RadioButton radioButton;
    }

    /**
     * value is matched for the check mark and read by listeners, which cast it to the type they
     * expect, such as Integer.
     */
    public static class SelectItem {
        public String name;
        public Object value;
    }

    public interface OnSelectListener {
        public void onItemSelected(SelectItem entry, int position);
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    public SelectAdapter(Context context, List<SelectItem> list, Object selected) {
        this.items = list;
        this.selected = selected;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * A position outside the list throws IndexOutOfBoundsException.
     */
    public SelectItem getEntry(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent, so the row is not attached here and the list view adds it.
            convertView = inflater.inflate(R.layout.item_select_txt, null);
            ViewHolder holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.select_name);
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.select_radio_btn);
            convertView.setTag(holder);
        }

        final ViewHolder holder = (ViewHolder) convertView.getTag();

        SelectItem entry = getEntry(position);
        holder.nameView.setText(entry.name);
        // Both branches set the state because a recycled row may still carry the previous row's
        // check.
        if (selected.equals(entry.value)) {
            holder.radioButton.setChecked(true);
        } else {
            holder.radioButton.setChecked(false);
        }
        return convertView;
    }
}
