/*
 * Dialog handler that logs the user out. It blanks the stored user name and password, both in the
 * shared preferences and in DatabaseBackup's static fields, and then recreates the GFMain
 * activity.
 */
package app.served.common;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.storage.DatabaseBackup;

import welneza.android.served.GFMain;

/**
 * Listener yang menghapus user dan password lalu meminta login lagi
 */
public class LogoutClickListener implements DialogInterface.OnClickListener {
	public final GFMain activity;
	
	public LogoutClickListener(GFMain activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		SharedPreferences.Editor e = DatabaseBackup.locationPrefs.edit();
		e.putString("username", "");
		e.putString("password", "");
		// commit writes synchronously, so the recreated activity already reads the blank values.
		e.commit();
		DatabaseBackup.username = "";
		DatabaseBackup.password = "";
		// The recreated activity finds the location set but no login, and shows the login dialog.
		activity.recreate();
	}
}
