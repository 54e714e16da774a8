/*
 * Dialog button listener that finishes the given GFMain activity when any button of the dialog is
 * clicked, whatever its which value.
 */
package app.served;

import android.content.DialogInterface;

import welneza.android.served.GFMain;

/**
 * Listener yang menutup activity
 */
public class FinishClickListener implements DialogInterface.OnClickListener {
	public final GFMain activity;
	
	public FinishClickListener(GFMain activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
