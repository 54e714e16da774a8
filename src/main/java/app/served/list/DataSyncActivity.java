/*
 * Fetches order rows from a server by HTTP POST in a background AsyncTask, rebuilds the local T_TO
 * table from the JSON reply and stores the server's last-update value for the next request. The
 * static DatabaseBackup.kontrolActive flag is set while a sync runs and is tested by startSync, so
 * no sync starts while the flag is held here or elsewhere. After each finished sync, a one-second
 * Handler chain counts countdownSeconds down and calls startSync at zero, which repeats the cycle.
 * onResume starts syncing and onPause stops it; the empty hooks are for subclasses.
 */
package app.served.list;

import app.served.AppHelper;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import app.served.ServedActivity;
import app.storage.DatabaseBackup;
import welneza.android.served.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSyncActivity extends ServedActivity {

	public JSONObject responseJson = null;
	public SyncTask syncTask = new SyncTask();
	public ProgressDialog progressDialog;
	
	public Handler handler;
	/**
	 * This stays 0 when DELAY_IMPORT_MYSQL is absent, so the next sync then starts one second
	 * after the previous one finishes.
	 */
	public int countdownSeconds;
	/**
	 * This is kept so onPostExecute can restore countdownSeconds after the ticks have run it down;
	 * for example, a preference of 30 gives 30000, which is restored as 30.
	 */
	public int delayMillis;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (DatabaseBackup.configPrefs.getBoolean("SERVED_MODE_LANDSCAPE", false)) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The screen is kept on only when the key exists and is true; when the key is absent, the
        // true default is never used.
        if (DatabaseBackup.configPrefs.contains("SCREEN_ON"))
            if (DatabaseBackup.configPrefs.getBoolean("SCREEN_ON", true)) this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (DatabaseBackup.configPrefs.contains("DELAY_IMPORT_MYSQL")) {
            countdownSeconds = DatabaseBackup.configPrefs.getInt("DELAY_IMPORT_MYSQL", 30);
            delayMillis = countdownSeconds * 1000;
        }
        handler = new Handler();
	}

	@Override
	public void onPause() {
		syncTask.cancel(true);
		// a task cut short skips onPostExecute, which would clear the flag; onResume syncs again
		if (syncTask.getStatus() == AsyncTask.Status.RUNNING)
			DatabaseBackup.kontrolActive = false;
		super.onPause();
		// Dropping pending ticks stops the countdown from calling startSync while the activity is
		// paused.
		stopCountdown();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume syncs at once instead of waiting for the countdown, unless kontrolActive is
		// still set.
		startSync();
	}
	
	public void onCountdownTick() {}

	public void startSync() {
		// A fresh SyncTask is needed each time because an AsyncTask can be executed only once.
		if (!DatabaseBackup.kontrolActive) {
			syncTask = new SyncTask();
			syncTask.execute(new String[0]);
		}
	}
	
	/**
	 * Method ini di panggil ketika proses synchronize telah di kerjakan dan
	 * berhasil ataupun tidak berhasil.
	 */
	public void onSyncFinished() {
	}
	
	/**
	 * Method ini di panggil ketika proses synchronize telah di kerjakan dan
	 * berhasil
	 */
	public void onSyncSuccess() {
	
	}
	
	/**
	 * SyncTask passes (true, 1) when it starts, (false, 0) after success and (false, 3) after a
	 * failed or blank reply.
	 */
	public void showStatus(boolean loading, int i) {
	}
	
	public class SyncTask extends AsyncTask<String, Void, String> {
	
		public void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(DataSyncActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getResources().getString(R.string.t_impdata));
			// lastDir is copied from location after loadSession runs, and both request URLs in
			// doInBackground are built from lastDir.
			DatabaseBackup.loadSession(database);
			DatabaseBackup.lastDir = DatabaseBackup.location;
			// The flag is set on the UI thread before the background work begins, so any startSync
			// in the meantime is skipped.
			DatabaseBackup.kontrolActive = true;
			showStatus(true, 1);
		}
	
		public String doInBackground(String... aurl) {
			String result = "";
			HttpClient client = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(new StringBuilder("http://").append(DatabaseBackup.lastDir).append("/androidphp/servedget.php").toString());
			
			List<NameValuePair> post;
			try {
				post = new ArrayList<NameValuePair>(2);
				System.out.println("LastUpdate :"
								+ DatabaseBackup.cachePrefs.getString("Tanggal Last Update", "0000-00-00 00:00:00"));
				System.out.println("TglHP :" + DatabaseBackup.cachePrefs.getString("Tanggal Device", ""));
				// Each request carries the value stored after the last successful JSON sync; the
				// all-zero default is sent until one has happened.
				post.add(new BasicNameValuePair("tgllastupdate", DatabaseBackup.cachePrefs.getString("Tanggal Last Update", "0000-00-00 00:00:00")));
				post.add(new BasicNameValuePair("tgltransaksi", DatabaseBackup.cachePrefs.getString("Tanggal Device", "")));
				httppost.setEntity(new UrlEncodedFormEntity(post));
				HttpResponse response = client.execute(httppost);
				
				result = EntityUtils.toString(response.getEntity());
			} catch (IOException e) {
				// A network failure returns the empty string, which onPostExecute reports as
				// status 3.
				return result;
			}
			
			System.out.println("res :" + result);
			// Replies are handled as follows. A reply containing "Object not found", or a blank
			// reply, is returned unchanged and counts as a failure. "0" calls createTOTable and
			// succeeds. "1" changes nothing locally but still counts as success. Anything else is
			// parsed as JSON.
			if (!result.contains("Object not found")) {
				if (result.trim().equals("")) return result;

				if (result.equals("0")) {
					dbHelper.createTOTable(database);
					return result;
				}
				if (!result.equals("1")) {
					try {
						responseJson = new JSONObject(result);
						// The table is prepared before the loop, so if a field is missing partway
						// through, the rows already inserted stay in place while "" is returned as
						// a failure.
						dbHelper.createTOTable(database);
						JSONArray resultJSONArray = responseJson.getJSONArray("rows");
						for (int i = 0; i < resultJSONArray.length(); i++) {
							JSONObject resultJSONObject = resultJSONArray
									.getJSONObject(i);

							ContentValues cv = new ContentValues();
							cv.put("_ID", resultJSONObject.getInt("TakingOrderID"));
							cv.put("ID_ECRLIST", resultJSONObject
									.getInt("EcrLstID"));
							cv.put("ECRLIST", AppHelper.getColumn(database,
									"T_EceranList", resultJSONObject
											.getInt("EcrLstID"), "ECERANLIST"));
							cv.put("CATATAN", resultJSONObject
									.getString("Catatan"));
							cv.put("INPUTBY", resultJSONObject
									.getString("InputBy"));
							cv.put("INPUTBY_DATE", resultJSONObject
									.getString("InputDateTime"));
							cv.put("ID_TOD", resultJSONObject
									.getInt("D_TakingOrderExID"));
							cv.put("ID_ITEM", resultJSONObject
									.getInt("D_StockID"));
							cv.put("NAMA_ITEM", AppHelper.getStockInfo(database,
									resultJSONObject.getInt("D_StockID"), 1, 0));

							// A positive bonus quantity marks the row as a bonus and takes
							// quantity and unit from the D_Bon fields. For example, D_BonJumlah 2
							// with D_Jumlah 5 stores JUMLAH 2 and IS_BONUS true, while D_BonJumlah
							// 0 stores JUMLAH 5.
							if (resultJSONObject.getDouble("D_BonJumlah") > 0) {
								cv.put("IS_BONUS", true);
								cv.put("JUMLAH", resultJSONObject.getDouble("D_BonJumlah"));
								cv.put("SAT_POSISI", resultJSONObject.getInt("D_BonSatuan"));
								cv.put("SATUAN", AppHelper.getStockInfo(database, resultJSONObject.getInt("D_StockID"), 2, resultJSONObject.getInt("D_BonSatuan")));
							} else {
								cv.put("IS_BONUS", false);
								cv.put("JUMLAH", resultJSONObject.getDouble("D_Jumlah"));
								cv.put("SAT_POSISI", resultJSONObject.getInt("D_Satuan"));
								cv.put("SATUAN", AppHelper.getStockInfo(database, resultJSONObject.getInt("D_StockID"), 2, resultJSONObject.getInt("D_Satuan")));
							}

							cv.put("CATATAN_ITEM", resultJSONObject
									.getString("D_Catatan"));
							cv.put("SIAP", resultJSONObject.getInt("D_Siap"));
							cv.put("ANTAR", resultJSONObject.getInt("D_Antar"));

							database.insert("T_TO", "_ID", cv);
						}
						
						// ambil tanggal update terakhir dari server lalu simpan
						String res2 = null;
						try {
							// The same list is reused holding only getlastupdateto, so this second
							// request carries neither date.
							post.clear();
							post.add(new BasicNameValuePair("getlastupdateto", "1"));
							HttpClient httpclient2 = new DefaultHttpClient();
							HttpPost httppost2 = new HttpPost("http://"
									+ DatabaseBackup.lastDir
									+ "/androidphp/servedget.php");
							httppost2.setEntity(new UrlEncodedFormEntity(post));

							HttpResponse response2 = httpclient2
									.execute(httppost2);
							res2 = EntityUtils.toString(response2.getEntity());
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						} catch (ClientProtocolException e2) {
							e2.printStackTrace();
						} catch (IOException e3) {
							e3.printStackTrace();
						}

						SharedPreferences.Editor dataPrefsEditor = DatabaseBackup.cachePrefs.edit();
						// If the second request threw, res2 is still null, and null is the value
						// stored.
						dataPrefsEditor.putString("Tanggal Last Update", res2);
						dataPrefsEditor.commit();
						
					} catch (JSONException e) {
						return "";
					}
				}
			}
			return result;
		}
	
		public void onPostExecute(String s) {
			super.onPostExecute(s);
			if (progressDialog.isShowing()) progressDialog.dismiss();
			if ((s.contains("Object not found")) || (s.trim().equals(""))) showStatus(false, 3);
			else {
				showStatus(false, 0);
				onSyncSuccess();
			}
			// The flag is cleared before the countdown is armed, so the startSync at zero is not
			// blocked by this task's own flag.
			DatabaseBackup.kontrolActive = false;
			// This restores the full delay. With 30 seconds, the first tick fires one second later
			// and startSync runs about 31 seconds after this point.
			countdownSeconds = delayMillis / 1000;
            handler.postDelayed(countdownRunnable, 1000);
			onSyncFinished();
		}
	}

	public void startCountdown() {
        handler.removeCallbacks(countdownRunnable);
        // The first tick runs at once rather than after a second. Pending ticks are removed first
        // so that two chains never run together.
        countdownRunnable.run();
    }
	
	public void stopCountdown() {
        handler.removeCallbacks(countdownRunnable);
    }
	
	public Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // The hook runs before the decrement, so a subclass sees the value as it was before
            // this tick.
            DataSyncActivity.this.onCountdownTick();
            // Each tick lowers the count by one and reposts itself. At exactly 0 it syncs, and a
            // negative value ends the chain without a sync.
            int secondsLeft = countdownSeconds;
            if (secondsLeft > 0) {
                countdownSeconds = --secondsLeft;
                stopCountdown();
                handler.postDelayed(countdownRunnable, 1000);
            } else if (secondsLeft == 0) {
                stopCountdown();
                startSync();
            }
        }
    };
}
