/*
 * Static helpers shared by the app's screens. They apply the stored language to application
 * resources, post form fields to the server's PHP scripts, read single columns of local SQLite
 * rows, format quantities and timestamps, and build standard dialogs, a spinner and one-shot
 * sounds. Every server call goes through post, which turns any exception into null. login then
 * maps that null to null and askServer maps it to an empty string, so each caller tests a single
 * sentinel. Timestamps are written and read with one pattern, so text from now() can be passed
 * straight to minutesBetween.
 */
package app.served;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import app.locale.LocaleContextWrapper;
import app.net.HttpRequester;
import welneza.android.served.R;

/**
 * Helper aplikasi: bahasa, akses server, pencarian SQLite, format dan dialog
 */
public class AppHelper {
	/**
	 * Shared by now and minutesBetween: changing it changes both the text now() returns and the
	 * text minutesBetween can parse.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	// Applies the stored language (GFKonfig BAHASA, as LocaleContextWrapper reads it) to the application's resources.
	public static void applyLanguage(Context context) {
		Context application = context.getApplicationContext();
		Resources resources = application.getResources();
		// Copies the configuration of a locale-wrapped context into the application's own
		// Resources. Strings looked up later through the application context then come out in that
		// language.
		resources.updateConfiguration(LocaleContextWrapper.wrap(application).getResources().getConfiguration(),
				resources.getDisplayMetrics());
	}

	// Posts the fields to http://location/androidphp/script; null when the server can't be reached.
	private static String post(String location, String script, List<NameValuePair> params) {
		try {
			return new HttpRequester().request("http://" + location + "/androidphp/" + script, 2, params);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// The kontro row for this user (DataID, IsUserValid), or null.
	public static JSONObject login(String location, String user, String password) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("login_user", user));
		params.add(new BasicNameValuePair("login_pass", password));
		// A missing reply and a body that is not a JSON object both end as null, so a caller
		// cannot tell a failed request from a bad reply.
		String reply = post(location, "getkontro.php", params);
		if (reply == null)
			return null;
		try {
			return new JSONObject(reply);
		} catch (JSONException e) {
			return null;
		}
	}

	// what: 1 web-akses version, 2 app version check, 3 access log, 4 admin PIN check. "" on failure.
	public static String askServer(String location, String value, int what) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String script;
		switch (what) {
			case 1: script = "getversion.php"; break;
			case 2:
				script = "cekversion.php";
				params.add(new BasicNameValuePair("app_version", value));
				break;
			case 3: script = "logakses.php"; break;
			case 4:
				script = "cekpinadmin.php";
				params.add(new BasicNameValuePair("pin_admin", value));
				break;
			// An unknown code returns "" without contacting the server, the same value a failed
			// request gives.
			default: return "";
		}
		String reply = post(location, script, params);
		// Trimmed so whitespace or a newline around the script's output doesn't spoil an exact
		// comparison of a version or PIN answer.
		return reply == null ? "" : reply.trim();
	}

	// The column of the row with that _ID, "" when none.
	public static String getColumn(SQLiteDatabase db, String table, int id, String column) {
		String value = "";
		// Only the id is a bound argument. The table and column are pasted into the SQL text, so
		// they have to be valid identifiers.
		Cursor cursor = db.rawQuery("SELECT " + column + " FROM " + table + " WHERE _ID = ?",
				new String[] { String.valueOf(id) });
		// A missing row and a NULL value both leave the default "". The cursor is closed either
		// way.
		if (cursor.moveToFirst() && !cursor.isNull(0))
			value = cursor.getString(0);
		cursor.close();
		return value;
	}

	// From T_Stock: 1 NAMA_ITEM, 2 the unit name at position unit (1-based), 3 GROUP1_ID.
	public static String getStockInfo(SQLiteDatabase db, int stockId, int what, int unit) {
		String column;
		switch (what) {
			case 1: column = "NAMA_ITEM"; break;
			case 2:
				// A unit outside 1..10 gives "" without a query. Otherwise unit 3 becomes
				// SATUAN_03 and unit 10 becomes SATUAN_10, matching the two-digit column names.
				if (unit < 1 || unit > 10)
					return "";
				column = unit < 10 ? "SATUAN_0" + unit : "SATUAN_10";
				break;
			case 3: column = "GROUP1_ID"; break;
			default: return "";
		}
		return getColumn(db, "T_Stock", stockId, column);
	}

	// A quantity for display: "2.0" -> "2", "1.5" stays.
	public static String formatQuantity(String number) {
		// Only a trailing ".0" is stripped, so "10.0" becomes "10", while "1.50" and "2.00" stay
		// as they are.
		if (number.endsWith(".0"))
			return number.substring(0, number.length() - 2);
		return number;
	}

	public static String now() {
		// A new formatter is made per call because SimpleDateFormat isn't thread-safe. Locale.US
		// keeps the digits ASCII whatever the device language is.
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
	}

	// Whole minutes from one "yyyy-MM-dd HH:mm:ss" time to another; 0 when either can't be read.
	public static int minutesBetween(String from, String to) {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		try {
			// Integer division truncates toward zero. For example, 10:00:00 to 11:05:59 is 3959
			// seconds, which gives 65 minutes. A from time later than to gives a negative count.
			return (int) ((format.parse(to).getTime() - format.parse(from).getTime()) / 60000L);
		} catch (ParseException e) {
			return 0;
		}
	}

	public static void showMessage(Context context, String message) {
		// With no listener, the OK button only closes the dialog.
		showMessage(context, message, null);
	}

	public static void showError(Context context, String message) {
		// Errors and warnings look the same as plain messages, because showWarning forwards to
		// showMessage.
		showWarning(context, message, null);
	}

	public static void showMessage(Context context, String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(context.getResources().getString(R.string.btn_ok), okListener)
				.show();
	}

	public static void showWarning(Context context, String message, DialogInterface.OnClickListener okListener) {
		showMessage(context, message, okListener);
	}

	public static void askYesNo(Context context, String message, DialogInterface.OnClickListener yesListener,
			DialogInterface.OnClickListener noListener) {
		// Each button closes the dialog after its listener runs. A null listener only closes it.
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(context.getResources().getString(R.string.btn_yes), yesListener)
				.setNegativeButton(context.getResources().getString(R.string.btn_no), noListener)
				.show();
	}

	public static void showAbout(Context context, int icon, String title, String message,
			DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(context)
				.setIcon(icon)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(context.getResources().getString(R.string.btn_ok), okListener)
				.show();
	}

	// A titled dialog holding the layout; the caller shows it.
	public static Dialog createDialog(Context context, String title, int layout, boolean cancelable) {
		// setContentView inflates the layout at once, so the caller can find and wire the views
		// before showing the dialog.
		Dialog dialog = new AppCompatDialog(context, R.style.AppTheme_TitledDialog);
		dialog.setTitle(title);
		dialog.setContentView(layout);
		dialog.setCancelable(cancelable);
		return dialog;
	}

	// A "please wait" spinner; the caller shows it.
	public static ProgressDialog createProgressDialog(Context context) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(context.getResources().getString(R.string.t_loading));
		// Not cancelable, so the back key won't close it: the caller has to dismiss it when the
		// work ends.
		progressDialog.setCancelable(false);
		return progressDialog;
	}

	// Plays the sound once and releases the player when it is done; nothing when it can't be opened.
	public static void playSound(Context context, Uri sound) {
		MediaPlayer player = MediaPlayer.create(context, sound);
		// MediaPlayer.create returns null when the sound can't be prepared, and that case stays
		// silent.
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// The completion callback is the only place that still holds the player, so
					// releasing it here is what frees it.
					mp.release();
				}
			});
			player.start();
		}
	}

	// True when the picture folder does not exist yet, so pictures must be imported.
	public static boolean mustImportPictures() {
		// Only the folder's existence is checked. An empty folder still makes this false.
		return !new File(Environment.getExternalStorageDirectory().toString(),
				"Android/data/welneza.android.served/gambar").exists();
	}
}
