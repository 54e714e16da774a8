/*
 * Dialog button listener that calls onLoginSuccess on the Reloader's outer activity when any
 * button is clicked.
 */
package app.served;

import android.content.DialogInterface;

import welneza.android.served.GFMain;

public class ReloadClickListener implements DialogInterface.OnClickListener {
	public final GFMain.Reloader reloader;
	
	public ReloadClickListener(GFMain.Reloader reloader) {
		this.reloader = reloader;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		reloader.outer.onLoginSuccess();
	}
}
