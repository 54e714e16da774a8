/*
 * Dialog button listener that passes the owning activity and the text of the b_import string
 * resource to GFMain.handleMenuAction on any click.
 */
package app.served;

import android.content.DialogInterface;

import welneza.android.served.GFMain;
import welneza.android.served.R;

/**
 * Listener yang menjalankan perintah Import
 */
public class ImportClickListener implements DialogInterface.OnClickListener {
	public final GFMain activity;
	
	public ImportClickListener(GFMain activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		GFMain.handleMenuAction(activity, activity.getResources().getString(R.string.b_import));
	}
}
