/*
 * Dialog button listener that stores the "Is Import" flag in cachePrefs. It then turns off
 * loginMode on the task's outer activity and recreates that activity.
 */
package app.served;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.storage.DatabaseBackup;

import welneza.android.served.GFMain;

/**
 * Listener yang mengatur bahwa aplikasi harus melakukan Import transaksi di halaman utama
 */
public class ImportConfirmListener implements DialogInterface.OnClickListener {
	public final GFMain.SyncTask task;
	
	public ImportConfirmListener(GFMain.SyncTask task) {
		this.task = task;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		SharedPreferences.Editor e = DatabaseBackup.cachePrefs.edit();
		e.putBoolean("Is Import", true);
		// commit writes synchronously, so the flag is already stored when the recreated activity
		// starts.
		e.commit();
		task.outer.loginMode = false;
		task.outer.recreate();
	}
}
