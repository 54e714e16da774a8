/*
 * Shows a list of strings, one per konfigdlg_notifcustom_listrow row. items starts empty, so the
 * list has no rows until the caller adds strings. After items changes, the list redraws only when
 * notifyDataSetChanged is called.
 */
package app.served;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import welneza.android.served.R;

import java.util.ArrayList;

public class TextListAdapter extends BaseAdapter {
	public ArrayList<String> items;
	public Context context;
	public TextView textView;

	public TextListAdapter(Context c) {
		context = c;
		items = new ArrayList<String>();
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
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup v) {
		// A row is inflated only when no recycled view is passed in. attachToRoot false leaves
		// adding the row to the list itself.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.konfigdlg_notifcustom_listrow,
					v, false);
		}

		textView = (TextView) view.findViewById(R.id.dlkfnr_text);

		textView.setText(items.get(position).toString());

		return view;
	}
}
