/*
 * Runs a polling cycle that pulls order rows from a server into the local T_TO table, waits a
 * configured number of seconds and pulls again. It also lets the user post preparation, ready and
 * delivery flags back for chosen records. ImportTask fetches and stores rows off the main thread,
 * and its onPostExecute restarts countdownRunnable on handler, which calls startImport when the
 * count reaches zero. onResume starts the first cycle, and onPause cancels the task and the
 * countdown. DatabaseBackup.kontrolActive marks an import in flight, and startImport does nothing
 * while it is true. The empty hooks, such as setImportState, onImportSuccess and onCountdownTick,
 * are where subclasses plug in their screen updates.
 */
package app.served.list;

import app.served.AppHelper;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.ActionMode;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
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

import app.served.ServedActivity;
import app.storage.DatabaseBackup;
import welneza.android.served.R;

@SuppressLint("NewApi")
public class ServedModeActivity extends ServedActivity {
	// intervals
	public int timeoutMillis = 60000;
	/**
	 * delayMillis is the wait between imports, taken from settings. countdownSeconds holds the
	 * remaining ticks and is reset from delayMillis after every import.
	 */
	public int delayMillis, countdownSeconds;
	
	// handlers
	public Handler handler, refreshHandler;
	public ProgressDialog progressDialog;
	
	// alarm settings
	public boolean notifOnItemChange, notifSoundByMedia;

	// counts
	public int firstTransactionId = 0, lastTransactionId = 0, maxCount = 0;
	public JSONObject responseJson = null;
	
	// import task
	public ImportTask importTask = new ImportTask();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (DatabaseBackup.configPrefs.getBoolean("SERVED_MODE_LANDSCAPE", false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// Keep-screen-on applies only when the key was stored and is true, so a missing key means
		// off despite the true default.
		if (DatabaseBackup.configPrefs.contains("SCREEN_ON")
				&& DatabaseBackup.configPrefs.getBoolean("SCREEN_ON", true)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		// The setting is stored in seconds, for example 30 gives delayMillis 30000. When the key
		// is missing both stay 0, so the countdown starts at zero and the next import begins after
		// one tick.
		if(DatabaseBackup.configPrefs.contains("DELAY_IMPORT_MYSQL")){
			countdownSeconds = DatabaseBackup.configPrefs.getInt("DELAY_IMPORT_MYSQL", 30);
			delayMillis = countdownSeconds * 1000;
		}
		handler = new Handler();
		notifOnItemChange = DatabaseBackup.configPrefs.getBoolean("NOTIFSUARA_JIKAADAPERUBAHANITEM", false);
		notifSoundByMedia =  DatabaseBackup.configPrefs.getBoolean("NOTIFSUARA_BYMEDIASOUND", false);
	}

	/**
	 * Does one import pass. An instance can execute only once, so startImport builds a new one
	 * each time.
	 */
	public class ImportTask extends AsyncTask<String, String, String>{
		public String getScriptPath = "/androidphp/servedmode2get.php",
				updateDateScriptPath = "/androidphp/servedgetupdatetodatetime.php";
		public ContentValues rowValues;

		@Override
		public String doInBackground(String... params) {
			String hasil = "";
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost("http://"+DatabaseBackup.lastDir+getScriptPath);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			try{
				// The server receives the last stored update time and the device date, both read
				// from cache prefs.
				nameValuePairs.add(new BasicNameValuePair("tgllastupdate", DatabaseBackup.cachePrefs.getString("Tanggal Last Update", "0000-00-00 00:00:00")));
				nameValuePairs.add(new BasicNameValuePair("tgltransaksi", DatabaseBackup.cachePrefs.getString("Tanggal Device", "")));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpClient.execute(httpPost);
				hasil = EntityUtils.toString(response.getEntity());
			}catch(ClientProtocolException e){
				return hasil;
			}catch(IOException e){
				return hasil;
			}
			try {
				// Replies are read as follows: blank or containing "Object not found" is an error;
				// "0" runs only createTOTable and leads to the no-records toast; "1" leaves the
				// table untouched; anything else is parsed as JSON holding a rows array.
				if(hasil.contains("Object not found")){
					return hasil;
				}else if(hasil.trim().equals("")){
					return hasil;
				}else if(hasil.equals("0")){
					dbHelper.createTOTable(database);
				}else if(hasil.equals("1")){
					// nothing to import
				}else{
					responseJson = new JSONObject(hasil);
					dbHelper.createTOTable(database);
					JSONArray rowsArray = responseJson.getJSONArray("rows");
					for(int i=0; i<rowsArray.length(); i++){
						JSONObject row = rowsArray.getJSONObject(i);
						int stockID = row.getInt("D_StockID");
						rowValues = new ContentValues();
						rowValues.put("_ID", row.getInt("TakingOrderID"));
						rowValues.put("NO_FAKTUR", row.getInt("NoFaktur"));
						rowValues.put("ID_ECRLIST", row.getInt("EcrLstID"));
						rowValues.put("ECRLIST", AppHelper.getColumn(database, "T_EceranList", row.getInt("EcrLstID"), "ECERANLIST"));
						rowValues.put("CATATAN", row.getString("Catatan"));
						rowValues.put("ID_TOGFAKUN", row.getInt("WelneZaID"));
						rowValues.put("ALASAN_BATAL", row.getString("AlasanBatal").trim());
						rowValues.put("IS_BILLING", row.getInt("IsBilling"));
						rowValues.put("INPUTBY", row.getString("InputBy"));
						rowValues.put("INPUTBY_DATE", row.getString("InputDateTime"));
						
						rowValues.put("ID_TOD", row.getInt("D_TakingOrderExID"));
						rowValues.put("ID_ITEM", stockID);
						// A positive stock id takes the name, and below the unit, from local stock
						// info. A zero or negative id uses the server's free-text D_StockNon and
						// D_SatuanC.
						rowValues.put("NAMA_ITEM", stockID > 0 ? AppHelper.getStockInfo(database, stockID, 1, 0) : row.getString("D_StockNon"));
						// A positive D_BonJumlah wins and is stored with IS_BONUS 1, its bonus
						// quantity and its unit position; otherwise D_Jumlah and D_Satuan are used
						// with IS_BONUS 0. For example, D_BonJumlah 2 with D_Jumlah 5 gives JUMLAH
						// 2 and IS_BONUS 1.
						if(row.getDouble("D_BonJumlah") > 0){
							rowValues.put("IS_BONUS", 1);
							rowValues.put("JUMLAH", row.getDouble("D_BonJumlah"));
							rowValues.put("SAT_POSISI", row.getInt("D_BonSatuan"));
							rowValues.put("SATUAN", stockID <= 0 ? row.getString("D_SatuanC") : AppHelper.getStockInfo(database, stockID, 2, row.getInt("D_BonSatuan")));
						}else{
							rowValues.put("IS_BONUS", 0);
							rowValues.put("JUMLAH", row.getDouble("D_Jumlah"));
							rowValues.put("SAT_POSISI", row.getInt("D_Satuan"));
							rowValues.put("SATUAN", stockID <= 0 ? row.getString("D_SatuanC") : AppHelper.getStockInfo(database, stockID, 2, row.getInt("D_Satuan")));
						}
						rowValues.put("CATATAN_ITEM", row.getString("D_Catatan"));
						rowValues.put("ALASAN_BATAL_ITEM", row.getString("D_AlasanBatal"));
						rowValues.put("PERSIAPAN", row.getInt("D_Persiapan"));
						rowValues.put("SIAP", row.getInt("D_Siap"));
						rowValues.put("ANTAR", row.getInt("D_Antar"));
						//insert
						database.insert("T_TO", "_ID", rowValues);
						rowValues = null;
					}

					//updatedatetime lastupdate
					String newDate = null;
					// Once all rows are stored, a second request with the same parameters returns
					// the timestamp saved as "Tanggal Last Update", which is sent as tgllastupdate
					// on the next pass.
					HttpClient httpClient2 = new DefaultHttpClient();
					HttpPost httpPost2 = new HttpPost("http://"+DatabaseBackup.lastDir+updateDateScriptPath);
					try{
						httpPost2.setEntity(new UrlEncodedFormEntity(nameValuePairs));
						HttpResponse response = httpClient2.execute(httpPost2);
						newDate = EntityUtils.toString(response.getEntity());
					}catch(UnsupportedEncodingException e){
						e.printStackTrace();
					}catch(ClientProtocolException e){
						e.printStackTrace();
					}catch(IOException e){
						e.printStackTrace();
					}
					SharedPreferences.Editor editor = DatabaseBackup.cachePrefs.edit();
					editor.putString("Tanggal Last Update", newDate);
					editor.commit();
				}
			} catch (JSONException e) {
				// Malformed JSON or a missing field ends the pass with "", which takes the error
				// path. Rows inserted before the failure stay in the table.
				return "";
			}
			
			return hasil;
		}
		
		@Override
		public void onPreExecute(){
			super.onPreExecute();
			progressDialog = new ProgressDialog(ServedModeActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getResources().getString(R.string.t_impdata));
			// Reloading the session refreshes DatabaseBackup.location, which is copied into
			// lastDir for the URLs built in doInBackground. Setting kontrolActive here, on the
			// main thread before the background work begins, stops startImport from launching a
			// second task.
			DatabaseBackup.loadSession(database);
			DatabaseBackup.lastDir = DatabaseBackup.location;
			DatabaseBackup.kontrolActive = true;
			setImportState(1);
		}

		@Override
		public void onPostExecute(String result){
			super.onPostExecute(result);
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			// An error sets state 5. Otherwise state 0 is set, onImportSuccess runs, and a "0"
			// reply also shows the no-records toast.
			if(result.contains("Object not found") || result.trim().equals("")){
				//ada error
				setImportState(5);
			}else{
				setImportState(0);
				onImportSuccess();
				if(result.equals("0")){
					Toast.makeText(ServedModeActivity.this, getResources().getString(R.string.m_tdkadarecTO), Toast.LENGTH_SHORT).show();
				}else if(result.equals("1")){
				}
			}
			// This runs on both paths, so polling continues after errors: the flag is cleared, the
			// countdown is reset from delayMillis, and the first tick follows one second later.
			DatabaseBackup.kontrolActive = false;
			countdownSeconds = delayMillis/1000;
			handler.postDelayed(countdownRunnable, 1000);
			onImportFinished();
		}
	}

	/**
	 * Sends the three flags as "1" or "0", together with a JSON list of record ids, to the status
	 * script. An empty reply body means success.
	 */
	public class UpdateStatusTask extends AsyncTask<String, String, String>{
		public String prepValue, readyValue, deliverValue, recordsJson;
		public Context context;
		public ActionMode actionMode;
		
		public UpdateStatusTask(Context context, ActionMode actionMode, boolean prep,
				boolean ready, boolean deliver, String recordsJson){
			this.context = context;
			this.actionMode = actionMode;
			prepValue = prep ? "1" : "0";
			readyValue = ready ? "1" : "0";
			deliverValue = deliver ? "1" : "0";
			this.recordsJson = recordsJson;
		}

		@Override
		public String doInBackground(String... args) {
			String hasil = "";
			HttpClient hc = new DefaultHttpClient();
			HttpPost hp = new HttpPost("http://" + DatabaseBackup.lastDir + "/androidphp/servedmode2updatestatus.php");
			try{
				List<NameValuePair> nvps = new ArrayList<NameValuePair>(2);
				nvps.add(new BasicNameValuePair("persiapan", prepValue));
				nvps.add(new BasicNameValuePair("siap", readyValue));
				nvps.add(new BasicNameValuePair("antar", deliverValue));
				nvps.add(new BasicNameValuePair("jsonarray_TOEX_ID", recordsJson));
				hp.setEntity(new UrlEncodedFormEntity(nvps));
				HttpResponse response = hc.execute(hp);
				hasil = EntityUtils.toString(response.getEntity());
			}catch(ClientProtocolException e){
				// A connection failure becomes a non-empty message, so onPostExecute reports it as
				// a failure.
				hasil = getResources().getString(R.string.m_gagalkoneksi);
			}catch(IOException e){
				hasil = getResources().getString(R.string.m_gagalkoneksi);
			}
			return hasil;
		}

		@Override
		public void onPreExecute(){
			super.onPreExecute();
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getResources().getString(R.string.t_upddata));
			progressDialog.show();
			DatabaseBackup.loadSession(database);
			DatabaseBackup.lastDir = DatabaseBackup.location;
		}

		@Override
		public void onPostExecute(String result){
			super.onPostExecute(result);
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			// On success the caller's action mode ends and then onStatusUpdated runs. Any other
			// reply text is appended to the warning.
			if(result.equals("")){
				actionMode.finish();
				onStatusUpdated();
			}else{
				AppHelper.showWarning(context, context.getResources().getString(R.string.m_updatestatusgagal)+"\nNB : "+result, null);
			}
		}
	}
	
	/**
	 * This and the other empty methods below do nothing here, and subclasses override them to
	 * update their screen.
	 */
	public void onStatusUpdated(){
		
	}
	
	public void onRefresh(){
	}
	
	public void onImportSuccess(){
		
	}
	
	/**
	 * Receives 1 when an import starts, 0 after a successful one and 5 after an error.
	 */
	public void setImportState(int state){
		
	}
	
	public Runnable refreshRunnable = new Runnable(){
		public void run(){
			onRefresh();
		}
	};
	
	// ticks once a second and starts a new import when the countdown reaches zero
	public Runnable countdownRunnable = new Runnable(){
		public void run(){
			onCountdownTick();
			// With countdownSeconds at 3, the runs see 3, 2, 1 and 0, so the import starts about
			// four seconds after the first post, and a negative value stops the loop without
			// importing. Calling cancelCountdown before reposting keeps at most one tick pending.
			if(countdownSeconds > 0){
				countdownSeconds--;
				cancelCountdown();
				handler.postDelayed(countdownRunnable, 1000);
			}else if(countdownSeconds == 0){
				cancelCountdown();
				startImport();
			}
		}
	};
	
	public void onCountdownTick(){
		
	}
	
	public void onImportFinished(){
		
	}
	
	public void cancelCountdown() {
		handler.removeCallbacks(countdownRunnable);
	}
	
	/**
	 * Drops the pending tick and runs one at once, so the countdown moves a second early, or the
	 * import starts right away if the count is already zero.
	 */
	public void runCountdownNow(){
		handler.removeCallbacks(countdownRunnable);
		countdownRunnable.run();
	}
	
	public void startImport(){
		// Skips while an import is in flight. A fresh task is needed because an AsyncTask instance
		// can execute only once.
		if(!DatabaseBackup.kontrolActive){
			importTask = null;
			importTask = new ImportTask();
			importTask.execute();
		}
	}

	public void playNotificationSound(){
		String customPath = DatabaseBackup.configPrefs.getString(
				"NOTIFSUARA_CUSTOMPATHSOUND", "");
		Uri defaultSound = Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.notif1);
		Uri customSound = null;
		Uri uri = defaultSound;
		// A custom sound is a file name under the Notifications folder of external storage, and a
		// blank setting falls back to the bundled notif1.
		if (!customPath.trim().equals("")) {
			customSound = Uri.fromFile(new File(Environment
					.getExternalStorageDirectory().toString()
					+ "/Notifications/"
					+ customPath));
			uri = customSound;
		}
		AppHelper.playSound(getApplicationContext(), uri);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Every resume starts an import, whose completion restarts the countdown loop.
		startImport();
	}
	
	@Override
	public void onPause(){
		importTask.cancel(true);
		// a task cut short skips onPostExecute, which would clear the flag; onResume imports again
		if (importTask.getStatus() == AsyncTask.Status.RUNNING)
			DatabaseBackup.kontrolActive = false;
		super.onPause();
		// Removing the pending tick stops polling while the screen is paused.
		cancelCountdown();
	}
}
