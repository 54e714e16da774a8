/*
 * Feeds a grid of icon-and-title buttons. Each position shows imageIds.get(position) as the image
 * and titles.get(position) as the text in a gfmain_gridbtn view. The caller must fill both public
 * lists before the adapter is used, since neither is created here.
 */
package app.served;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import welneza.android.served.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class GridButtonAdapter extends BaseAdapter {
	public ArrayList<String> titles;
	public ArrayList<Integer> imageIds;
	public Context context;
	/**
	 * These fields are overwritten on every getView call, so they hold only the views of the row
	 * bound last.
	 */
	public ImageView imageView;
	public TextView titleView;

	public GridButtonAdapter(Context c) {
		context = c;
	}

	@Override
	public int getCount() {
		return titles.size();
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
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.gfmain_gridbtn, v, false);
		}

		imageView = (ImageView) view.findViewById(R.id.gfmgb_imageView);
		titleView = (TextView) view.findViewById(R.id.gfmgb_title);
		// getCount uses titles alone, so imageIds needs at least as many entries, or this throws
		// IndexOutOfBoundsException.
		imageView.setImageResource(imageIds.get(position));
		titleView.setText(titles.get(position));
		return view;
	}
}
