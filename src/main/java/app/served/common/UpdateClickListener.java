/*
 * Dialog handler that opens the store page for this app's own package name. It reaches the
 * activity through the outer field of the GFMain.SyncStarter it was given.
 */
package app.served.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import welneza.android.served.GFMain;

/**
 * Listener yang membuka halaman aplikasi di market untuk update
 */
public class UpdateClickListener implements DialogInterface.OnClickListener {
	public final GFMain.SyncStarter task;
	
	public UpdateClickListener(GFMain.SyncStarter task) {
		this.task = task;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		GFMain activity = task.outer;
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + activity.getPackageName())));
	}
}
