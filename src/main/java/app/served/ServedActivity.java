/*
 * Activity that holds a SQLite connection and shares process-wide settings. onCreate and onResume
 * open the database before initSettings, which needs it to load the session, and both reapply the
 * language; onDestroy closes it. initSettings fills the five SharedPreferences and the
 * ScreenMetrics values in DatabaseBackup only while one of those preferences is still null, so
 * later activities reuse them. onPause asks for the PIN when another package is on top, back is
 * gated by a preference, and validateLogin queries up to two servers through AppHelper.
 */
package app.served;

import androidx.appcompat.app.AppCompatActivity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;

import app.locale.LocaleContextWrapper;
import app.net.PinDialog;
import app.storage.DatabaseBackup;
import app.storage.ScreenMetrics;

import welneza.android.served.R;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServedActivity extends AppCompatActivity {
    /**
     * Set by validateLogin; true only when the server answers exactly "1" to a mode-4 query
     * carrying adminPin.
     */
    public boolean adminPinValid = false;
    public String webAksesVersion = "";
    public String appVersionCurrent = "";	
	public String adminPin = "";
	public String mode1GroupJson = "";
	public DatabaseHelper dbHelper;
	public SQLiteDatabase database;
	
	/**
	 * Filled by validateLogin; dataIdDatabase comes from session preferences, the others from the
	 * two server replies.
	 */
	public String dataIdDatabase, errorFromFirst, dataIdFirst, errorFromSecond, dataIdSecond;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initSettings, which hands the open database to
		// DatabaseBackup.loadSession.
		openDatabase();

		try {
			// Forces ViewConfiguration's sHasPermanentMenuKey to false by reflection; any
			// exception is only printed and the activity continues.
			ViewConfiguration config = ViewConfiguration.get(this);
			Field overFlow = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (overFlow != null) {
				overFlow.setAccessible(true);
				overFlow.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		initSettings();


		// Applied after initSettings, which loads the preferences.
		AppHelper.applyLanguage(getApplicationContext());
	}
	
	@Override
	public void onPause() {
		hideKeyboard();
		
		//----------------- Check pin muncul di luar app served ----------------
		boolean lockOut = false;
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Only the top task is asked for; if its top activity belongs to another package, lockOut
		// becomes true.
		List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
		if (!taskInfo.isEmpty()) {
			ComponentName componentInfo = taskInfo.get(0).topActivity;
			lockOut = !componentInfo.getPackageName().equals(getPackageName());
		}
		
		// The PIN dialog is shown only when DatabaseBackup.pinActive is false.
		if(lockOut && !DatabaseBackup.pinActive) {
			PinDialog.showPinDialog(this);
		}
		//----------------------------------------------------------------------
		super.onPause();
	}
	
	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// Back only closes the activity when the BACK_PRESS preference is true; otherwise the
		// press is ignored. This needs configPrefs loaded by initSettings.
		boolean lockOut = DatabaseBackup.configPrefs.getBoolean("BACK_PRESS", false);
		if(lockOut) finish();
	}
	
	/**
	 * Menutup Database yang telah terkoneksi dengan activity. Tetap harus di panggil sebelum ondestroy
	 */
	public void closeDatabase() {
		// onResume calls openDatabase again, which reuses this helper, so a closed database can be
		// reopened.
		dbHelper.close();
	}
	
	public void initSettings() {
		// The non-short-circuit | still tests all five. If any is null, all five are reloaded
		// together with the session and screen metrics; once all are set, later calls do nothing.
		if(DatabaseBackup.locationPrefs == null | DatabaseBackup.configPrefs == null | DatabaseBackup.sessionPrefs == null | DatabaseBackup.cachePrefs == null | DatabaseBackup.syncPrefs == null) {
			DatabaseBackup.locationPrefs = getSharedPreferences("GFPref_Lokasi", Context.MODE_PRIVATE);
			DatabaseBackup.configPrefs = getSharedPreferences("GFKonfig", Context.MODE_PRIVATE);
			DatabaseBackup.sessionPrefs = getSharedPreferences("GFKontroCurrent", Context.MODE_PRIVATE);
			DatabaseBackup.cachePrefs = getSharedPreferences("GFCekTransaksiData", Context.MODE_PRIVATE);
			DatabaseBackup.syncPrefs = getSharedPreferences("GFKonfigMode", Context.MODE_PRIVATE);

			DatabaseBackup.loadSession(database);
			// ScreenMetrics.density holds the density scale. Unlisted densities use dpi/160, so 400
			// dpi gives 2.5.
			int densityDpi = getResources().getDisplayMetrics().densityDpi;
			// Listed buckets map directly: 160 dpi gives 1, 240 gives 1.5, 320 gives 2, 480 gives
			// 3 and 640 gives 4.
			switch (densityDpi) {
				case DisplayMetrics.DENSITY_MEDIUM:
					ScreenMetrics.density = 1; //mdpi
					break;
				case DisplayMetrics.DENSITY_HIGH:
					ScreenMetrics.density = 1.5; //hdpi
					break;
				case DisplayMetrics.DENSITY_XHIGH:
					ScreenMetrics.density = 2; //xhdpi
					break;
				case DisplayMetrics.DENSITY_XXHIGH:
					ScreenMetrics.density = 3; //xxhdpi
					break;
				case DisplayMetrics.DENSITY_XXXHIGH:
					ScreenMetrics.density = 4; //xxxhdpi
					break;
				default:
					ScreenMetrics.density = densityDpi / (double) DisplayMetrics.DENSITY_DEFAULT;
					break;
			}
			Display defaultDisplay = getWindowManager().getDefaultDisplay();
			// ScreenMetrics.width and height hold the display width and height in pixels.
			// GroupPickerDialog sizes itself from them.
			ScreenMetrics.width = defaultDisplay.getWidth();
			ScreenMetrics.height = defaultDisplay.getHeight();
		}
	}
	
	/**
	 * Membuka Database yang telah terkoneksi dengan activity.
	 */
	public void openDatabase() {
		// The helper is created once per activity instance; each call asks it again for a writable
		// database and refreshes the database field.
		if(dbHelper == null) dbHelper = new DatabaseHelper(this);
		database = dbHelper.getWritableDatabase();
	}
	
	/**
	 * Hide softkeyboard.
	 */
	public void hideKeyboard() {
		if(getCurrentFocus() != null)
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}
	
	@Override
	public void onDestroy() {
		// The database is closed before the framework tears the activity down.
		closeDatabase();
		super.onDestroy();
	}

	/**
	 * Checks the login against each non-blank address. serverAddress fills dataIdFirst and
	 * errorFromFirst; serverIpAddress fills dataIdSecond and errorFromSecond. When both are given,
	 * the second overwrites webAksesVersion, appVersionCurrent and adminPinValid. It always returns null, so
	 * callers read the fields.
	 */
	public String validateLogin(String serverAddress, String serverIpAddress, String user, String kode) {
		// All result fields are reset first, so values from an earlier call never remain when a
		// server is skipped or fails.
		dataIdDatabase = "";
		errorFromFirst = "";
		dataIdFirst = "";
		errorFromSecond = "";
		dataIdSecond = "";

		if(DatabaseBackup.sessionPrefs.contains("Data ID Database")) dataIdDatabase = DatabaseBackup.sessionPrefs.getString("Data ID Database", "");
		if(DatabaseBackup.sessionPrefs.contains("DataID Local")) DatabaseBackup.sessionPrefs.getString("DataID Local", "");
		if(DatabaseBackup.sessionPrefs.contains("DataID Web")) DatabaseBackup.sessionPrefs.getString("DataID Web", "");

		// Runs only when serverAddress has non-blank text; serverAddress must not be null, since
		// trim is called on it.
		if(!serverAddress.trim().isEmpty() || !serverAddress.trim().equals("")) {
			JSONObject result = AppHelper.login(serverAddress, user, kode);

			webAksesVersion = AppHelper.askServer(serverAddress, "", 1);
			// Mode 2 sends the app's version code, which getAppInfo(1) returns as text.
			appVersionCurrent = AppHelper.askServer(serverAddress, getAppInfo(1), 2);
			AppHelper.askServer(serverAddress, "", 3);
			adminPinValid = AppHelper.askServer(serverAddress, adminPin, 4).equals("1");
			if(result != null) {
				// validated starts at -1. If the reply lacks DataID or IsUserValid, the
				// JSONException leaves it there and the user is reported as invalid; a reply with
				// IsUserValid 0 does the same.
				int validated = -1;
				try {
					dataIdFirst = result.getString("DataID");
					validated = result.getInt("IsUserValid");
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
				if(validated <= 0) errorFromFirst = getResources().getString(R.string.m_userpasssalah);

			} else errorFromFirst = getResources().getString(R.string.m_konekservergagal) + "\n" + serverAddress;
		}

		// Same steps as the first server, writing only dataIdSecond and errorFromSecond of the
		// per-server fields.
		if(!serverIpAddress.trim().isEmpty() || !serverIpAddress.trim().equals("")) {
			JSONObject result = AppHelper.login(serverIpAddress, user, kode);

			webAksesVersion = AppHelper.askServer(serverIpAddress, "", 1);
			appVersionCurrent = AppHelper.askServer(serverIpAddress, getAppInfo(1), 2);
			AppHelper.askServer(serverIpAddress, "", 3);
			adminPinValid = AppHelper.askServer(serverIpAddress, adminPin, 4).equals("1");

			if(result != null) {
				int validated = -1;
				try {
					dataIdSecond = result.getString("DataID");
					validated = result.getInt("IsUserValid");
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
				if(validated <= 0) errorFromSecond = getResources().getString(R.string.m_userpasssalah);

			} else errorFromSecond = getResources().getString(R.string.m_konekservergagal) + "\n" + serverIpAddress;
		}
		return null;
	}
	
	@Override
	public void attachBaseContext(Context base) {
		// The wrapped base context is the one the activity resolves its resources through.
		super.attachBaseContext(LocaleContextWrapper.wrap(base));
	}
	
	/**
	 * Mode 1 returns the version code, 2 the version name and 3 the package name, all as text; any
	 * other mode returns "". If the package lookup fails, mode 1 gives "0".
	 */
	public String getAppInfo(int mode) {
		int verCode = 0;
		String verName = "";
		String packageName = "";
		String result = "";

		try { PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			verCode = pInfo.versionCode;
			verName = pInfo.versionName;
			packageName = pInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(this.getClass().getSimpleName(), "Name not found", e);
		}

		if(mode == 1) result = "" + verCode;
		else if(mode == 2) result = "" + verName;
		else if(mode == 3) result = "" + packageName;
		return result;
	}
	
	@Override
	public void finish() {
		// Every finish path, including the home button and onSupportNavigateUp(), hides the soft keyboard first.
		hideKeyboard();
		super.finish();
	}

	@Override
	public void onResume() {
		// Refreshes the database before initSettings, which needs it when it has to reload
		// preferences.
		openDatabase();
		initSettings();

		AppHelper.applyLanguage(getApplicationContext());
		super.onResume();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The action-bar home button closes the activity through finish, which hides the
			// keyboard first.
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}


	
}
