/*
 * Shows a checkbox list of GroupItem entries and keeps each item's selected flag in step with its
 * checkbox. getView copies the flag into the checkbox, and a click writes the new state back into
 * the item. setAllChecked sets every flag and then calls notifyDataSetChanged so the list redraws
 * its rows. items must be assigned by the caller before use.
 */
package app.served;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import welneza.android.served.R;

import java.util.ArrayList;

public class GroupCheckAdapter extends BaseAdapter {
	public ArrayList<GroupItem> items;
	public Context context;
	public CheckBox checkBox;

	public GroupCheckAdapter(Context c) {
		context = c;
	}

	public void setAllChecked(boolean isChecked) {
		int cnt = getCount();
		for (int i = 0; i < cnt; i++) {
			items.get(i).selected = isChecked;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from each item's groupId rather than from the position.
		return items.get(position).groupId;
	}

	@Override
	public View getView(final int position, View view, ViewGroup v) {
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater
					.inflate(R.layout.konfigdlg_md2pilihgroup_listrow, v, false);
		}

		checkBox = (CheckBox) view.findViewById(R.id.kdmd2pg_group_cb);

		checkBox.setChecked(items.get(position).selected);
		checkBox.setText(items.get(position).groupName);
		// A new listener is set at each bind, so a recycled row updates the item at its current
		// position rather than the one it showed before.
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				items.get(position).selected = cb.isChecked();
			}
		});

		return view;
	}
}
