/*
 * Dialog button listener that builds and executes a new SyncTask on the SyncStarter's outer
 * activity for each click.
 */
package app.served;

import android.content.DialogInterface;

import welneza.android.served.GFMain;

public class RetryClickListener implements DialogInterface.OnClickListener {
	public final GFMain.SyncStarter task;
	
	public RetryClickListener(GFMain.SyncStarter task) {
		this.task = task;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		task.outer.new SyncTask().execute();
	}
}
