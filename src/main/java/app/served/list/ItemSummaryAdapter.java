/*
 * Shows one row per OrderSummary entry in a list: the quantity with its unit, the item name and an
 * optional note. All three are drawn at one text size, picked once from the stored list font-size
 * setting. The caller must assign items before the list asks for rows, because getCount and
 * getView read it directly.
 */
package app.served.list;

import app.served.AppHelper;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.storage.DatabaseBackup;
import app.storage.ScreenMetrics;
import welneza.android.served.R;

import java.util.ArrayList;

public class ItemSummaryAdapter extends BaseAdapter {
	public Context context;
	public TextView quantityView, nameView, noteView;
	public int rowSpacing, textSize, fontSizeIndex;
	public ArrayList<OrderSummary> items;
	
	public ItemSummaryAdapter(Context context) {
		this.context = context;
		
		fontSizeIndex = DatabaseBackup.configPrefs.getInt("LISTVIEW_FONTSIZE", 0);
		rowSpacing = (int) (ScreenMetrics.density * 5.0);
		// The font-size index maps 0, 1, 2 and 3 to 14, 18, 22 and 26 dip, and any other value,
		// including a negative one, gives 30. The setting is read only here, so a change takes
		// effect only on a new adapter.
		textSize = fontSizeIndex == 0 ? 14 :
			(fontSizeIndex == 1 ? 18 :
				(fontSizeIndex == 2 ? 22 :
					(fontSizeIndex == 3 ? 26 : 30)));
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
		return items.get(position).itemId;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// Rows are recycled, so a reused view still holds the previous row's text and visibility,
		// and every field is set again below.
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.mode2_listrowitemsummary, parent, false);
        }
		quantityView = (TextView)convertView.findViewById(R.id.md2lris_jumlah_tv);
		nameView = (TextView)convertView.findViewById(R.id.md2lris_nama_tv);
		noteView = (TextView)convertView.findViewById(R.id.md2lris_catatan_tv);

		quantityView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		noteView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		
		//isi
		quantityView.setText(AppHelper.formatQuantity(String.valueOf(items.get(position).totalQuantity))+" "+items.get(position).unit);
		nameView.setText(items.get(position).itemName);
		// trim() needs a non-null note. A blank or whitespace-only note hides the line, and the
		// VISIBLE branch shows it again on a recycled row that had hidden it.
		if(items.get(position).itemNote.trim().equals("")){
			noteView.setVisibility(View.GONE);
		}else{
			noteView.setVisibility(View.VISIBLE);
			noteView.setText(items.get(position).itemNote);
		}
		
		return convertView;
	}
}
