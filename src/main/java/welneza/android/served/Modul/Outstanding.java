/*
 * Shows a server's outstanding orders in two stages that swap places in one screen. The first
 * stage is a grid of groups: T_EceranList entries, or raw ids when that table is empty. The second
 * stage is a list of order rows for one group, with optional status updates posted back. onCreate
 * reads preferences, fixes noSaleMode and builds the column specs. onResume then calls loadData,
 * whose LoadGridTask posts to the host in DatabaseBackup.lastDir and installs a GridAdapter.
 * LoadDetailsTask fills the data adapters from a worker thread and attaches them in onPostExecute.
 * UpdateStatusTask posts status flags and recreates the activity on success.
 */
package welneza.android.served.Modul;

import app.served.AppHelper;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.served.ServedActivity;
import app.served.list.ConfirmItemDialog;
import app.served.list.ColumnInfo;
import app.served.list.ItemStatus;
import app.served.list.MultiChoiceCallback;
import app.served.list.OrderLine;
import app.served.list.OutstandingItemClickListener;
import app.served.list.PerKolomAdapter;
import app.served.list.RowClickListener;
import app.served.list.SingleKolomAdapter;
import app.storage.DatabaseBackup;

import welneza.android.served.R;

import java.io.IOException;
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

/**
 * Both stages live in the same layout and are toggled by visibility: gridView for the groups and
 * eceranItemLayout for the details. Refresh returns to the grid, and close recreates the whole
 * activity.
 */
@SuppressLint("NewApi")
public class Outstanding extends ServedActivity
{
	/**
	 * View references are found once in onCreate, after the outstanding layout has been added to
	 * the root frame.
	 */
	public Toolbar toolbar;
	public FrameLayout contentFrame;
	public ImageButton refreshButton;
	public TextView basisText;
	public GridView gridView;
	public LinearLayout eceranItemLayout;
	public TextView headerText;
	public ImageButton closeButton;
	public HorizontalScrollView multiColumnScroll;
	/**
	 * List 0 of each pair holds a one-row header adapter and list 1 holds the data rows.
	 */
	public ListView multiColumnList0, multiColumnList1;
	public LinearLayout singleColumnLayout;
	public ListView singleColumnList0, singleColumnList1;
	/**
	 * A new adapter is built by every grid load on the worker thread, and it is only attached to
	 * gridView in onPostExecute.
	 */
	public GridAdapter gridAdapter;
	
	/**
	 * A value of 1 selects the per-column adapters and the multiColumn views; any other value
	 * selects the single-column ones. It is read from LISTITEM_MODETAMPILAN with a default of 1.
	 */
	public int displayMode;
	/**
	 * Holds the most recent grid task so that onPause can cancel it; it is never reset to null
	 * after the task ends.
	 */
	public LoadGridTask loadGridTask;
	/**
	 * noSaleMode is true when T_EceranList has no rows, and it switches endpoints, JSON keys and
	 * labels. Multi-select on the detail list is only enabled if at least one of the three update
	 * flags is true.
	 */
	public boolean noSaleMode = false, hideCancelled, updatePreparing, updateReady, updateDelivery;
	/**
	 * An index from LISTVIEW_FONTSIZE that onCreate maps to a width factor for the columns.
	 */
	public int fontSize;
	
	/**
	 * The first adapters carry one blank OrderLine in mode 0; the second adapters carry the
	 * fetched rows in mode 1.
	 */
	public SingleKolomAdapter firstSingleAdapter = null;
	public SingleKolomAdapter secondSingleAdapter = null;
	public PerKolomAdapter firstColumnAdapter = null;
	public PerKolomAdapter secondColumnAdapter = null;
	/**
	 * Built once in onCreate and shared by both per-column adapters, so header and rows use the
	 * same widths.
	 */
	public ArrayList<ColumnInfo> columns = null;
	public ColumnInfo currentColumn;
	/**
	 * Scratch row reused while parsing on the worker thread; it is reset to null after each add.
	 */
	public OrderLine currentRecord = null;
	public ConfirmItemDialog confirmDialog = null;
	
	/**
	 * Scratch cell reused while parsing the grid reply on the worker thread.
	 */
	public ItemStatus currentItem = null;
	
	/**
	 * Fetches the group summary for the device's transaction date and turns it into grid cells.
	 */
	public class LoadGridTask extends AsyncTask
	{
		/**
		 * Gives code that receives this task a handle on the activity, such as the click listener
		 * installed in onPostExecute.
		 */
		public final Outstanding outstanding = Outstanding.this;
		/**
		 * Shown in onPreExecute and dismissed either in onPostExecute or in onPause when the task
		 * is cancelled.
		 */
		public ProgressDialog progressDialog;
		
		@Override
		public void onPreExecute()
		{
			super.onPreExecute();
			progressDialog = new ProgressDialog(Outstanding.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getResources().getString(R.string.t_loading));
			progressDialog.show();
			// The session has to be loaded on the UI thread before doInBackground runs, because
			// the request URL is built from lastDir.
			DatabaseBackup.loadSession(database);
			DatabaseBackup.lastDir = DatabaseBackup.location;
		}			
		
		@Override
		public Object doInBackground(Object[] params)
		{
			String result = "";
			HttpClient httpclient = new DefaultHttpClient();
			// The endpoint depends on noSaleMode, but both endpoints take the same single date
			// parameter.
			HttpPost httppost = new HttpPost("http://" + DatabaseBackup.lastDir + "/androidphp/" + (noSaleMode ? "outstandinggnopenjualan.php" : "outstandinggetecrlst.php"));
			try
			{
				List<NameValuePair> nameValuePairs = 
					new ArrayList<NameValuePair>(2);
				// The date comes from cachePrefs under "Tanggal Device" and is sent as an empty
				// string when that key is absent.
				nameValuePairs.add(new BasicNameValuePair("tgltransaksi", DatabaseBackup.cachePrefs.getString("Tanggal Device", "")));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				result = EntityUtils.toString(response.getEntity());
			}
			catch (ClientProtocolException e)
			{
				// Transport failures return an empty string, which onPostExecute reports with the
				// connection-failure toast.
				return result;	
			}
			catch (IOException e)
			{
				return result;	
			}
			
			// This check runs before gridAdapter is replaced, so on a failed reply the grid keeps
			// showing its previous adapter.
			if (result.contains("Object not found") || result.trim().equals(""))
				return result;
			
			gridAdapter = null;
			gridAdapter = new GridAdapter(Outstanding.this);
			gridAdapter.items = new ArrayList<>();
			gridAdapter.noSaleMode = noSaleMode;
			
			// A reply of "0" means no groups: the fresh empty adapter stays and onPostExecute
			// installs an empty grid without a toast.
			if (result.equals("0"))
				return result;
			
			try
			{
				// The three arrays are read in parallel by index. If deliveryArray or remainArray
				// is shorter than itemArray, getInt throws and the whole load fails.
				JSONArray itemArray, deliveryArray, remainArray;
				JSONObject jObject = new JSONObject(result);
				
				if (noSaleMode)
				{
					itemArray = jObject.getJSONArray("NoFakturID");
					deliveryArray = jObject.getJSONArray("NoFakturAntar");
					remainArray = jObject.getJSONArray("NoFakturSisaPesan");
				}
				else
				{	
					itemArray = jObject.getJSONArray("EcrLstID");
					deliveryArray = jObject.getJSONArray("EcrLstAntar");
					remainArray = jObject.getJSONArray("EcrLstSisaPesan");
				}
				
				for (int i = 0; i < itemArray.length(); i++)
				{
					currentItem = new ItemStatus();
					currentItem.id = itemArray.getInt(i);
					if (noSaleMode)
						currentItem.label = "" + itemArray.getInt(i);
					else
					{
						Cursor eceranListCursor = database.query("T_EceranList", new String[]{"_ID", "ECERANLIST"},
								    "_ID = " + currentItem.id,  null, null, null, null);
						// Ids that are missing from the local T_EceranList table are labelled
						// "###".
						currentItem.label = eceranListCursor.moveToFirst() ? eceranListCursor.getString(eceranListCursor.getColumnIndex("ECERANLIST")) : "###";
						eceranListCursor.close();
					}
					// Only a value of exactly 1 marks a cell as delivered; any other number counts
					// as not delivered.
					currentItem.delivered = (deliveryArray.getInt(i) == 1);
					currentItem.remaining = remainArray.getInt(i);
					gridAdapter.items.add(currentItem);
					currentItem = null;
				}
			}
			catch (JSONException e)
			{
				// A malformed reply returns an empty string, so the failure toast shows and the
				// half-filled adapter is never attached.
				return "";
			}
			
			return result;
		}

		@Override
		public void onPostExecute(Object result)
		{
			// doInBackground always returns a String, so this cast holds on every path.
			String resultString = (String) result;
			super.onPostExecute(resultString);
			
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			
			// This repeats the worker's failure test, so an empty or "Object not found" reply only
			// produces the toast.
			if (resultString.contains("Object not found") || resultString.trim().equals(""))
				Toast.makeText(Outstanding.this, getResources().getString(R.string.m_gagalkoneksi), Toast.LENGTH_SHORT).show();
			else
			{
				gridView.setAdapter(gridAdapter);
				// The listener is given this task rather than the activity.
				gridView.setOnItemClickListener(new OutstandingItemClickListener(this));
			}
		}	
	}
	
	/**
	 * Renders each ItemStatus as a grid button. items must be assigned before the grid is
	 * attached, because getCount reads its size.
	 */
	public class GridAdapter extends BaseAdapter
	{
		public Context context;
		public ArrayList<ItemStatus> items;
		/**
		 * These fields are overwritten on every getView call, so they only ever refer to the cell
		 * bound last.
		 */
		public TextView nameView, sisaView;
		public boolean noSaleMode, deliveryFlag;
		
	    public GridAdapter(Context c)
	    {
	        context = c;
	    }

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Inflates only when there is no recycled view to reuse; recycled cells are fully
			// rebound below.
			if (null == convertView)
		    {
		        LayoutInflater inflater =
		        	(LayoutInflater) context.
		    		getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        convertView =
		        	  inflater.inflate(R.layout.outstand_ecerlist_gridbtn, parent, false);
		    }
			
			nameView  = convertView.findViewById(R.id.outs_eceran_tv);
			sisaView  = convertView.findViewById(R.id.outs_outstandingrecord_tv);
			
			nameView.setText(items.get(position).label);
			// The remaining count follows the t_sisa text, for example that text, a space and then
			// 3.
			sisaView.setText(context.getResources().getString(R.string.t_sisa) + " " + items.get(position).remaining);
			deliveryFlag = items.get(position).delivered;
			
			// Delivered cells turn green and hide the remaining count. INVISIBLE keeps the space,
			// so every cell keeps the same size.
			nameView.setTextColor(context.getResources().getColor(deliveryFlag ? R.color.green : R.color.b_text));
			sisaView.setTextColor(context.getResources().getColor(deliveryFlag ? R.color.green : R.color.tc_sisa));
			sisaView.setVisibility(deliveryFlag ? View.INVISIBLE : View.VISIBLE);
			
			return convertView;
		}
	    
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The language is applied before any layout is inflated or any string resource is read in
		// this method.
		AppHelper.applyLanguage(this);
		
		
		// The orientation is fixed from OUTSTANDING_LANDSCAPE, and defaults to portrait.
		setRequestedOrientation(DatabaseBackup.configPrefs.getBoolean("OUTSTANDING_LANDSCAPE", false) ?
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.root_activity);
		
		toolbar = (Toolbar) findViewById(R.id.toolbar_act);
		toolbar.setLogo(R.mipmap.ic_launcher);
		toolbar.setTitle(getResources().getString(R.string.act_outstanding));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		
		contentFrame = findViewById(R.id.rootact_content);
		// The outstanding layout must be added here before the findViewById calls below, since
		// they look up views inside it.
		contentFrame.addView(getLayoutInflater().inflate(R.layout.outstanding, null));
		
		refreshButton = (ImageButton) findViewById(R.id.outs_refresh_ib);
		basisText = (TextView) findViewById(R.id.outs_berdasarkan_tv);
		gridView = (GridView) findViewById(R.id.outs_eceranlist_gv);
		eceranItemLayout = (LinearLayout) findViewById(R.id.outs_eceranlistitem_ll);
		headerText = (TextView) findViewById(R.id.outsecritem_header);
		closeButton = (ImageButton) findViewById(R.id.outsecritem_tutup_ib);
		multiColumnScroll = findViewById(R.id.outsecritem_listviewperkolom);
		multiColumnList0 = findViewById(R.id.outsecritem_listviewperkolom_0);
		multiColumnList1 = findViewById(R.id.outsecritem_listviewperkolom_1);
		singleColumnLayout = findViewById(R.id.outsecritem_listviewsatukolom);
		singleColumnList0 = findViewById(R.id.outsecritem_listviewsatukolom_0);
		singleColumnList1 = findViewById(R.id.outsecritem_listviewsatukolom_1);
		
		// Refresh switches back to the grid stage and starts a new grid load.
		refreshButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				gridView.setVisibility(View.VISIBLE);
				eceranItemLayout.setVisibility(View.GONE);
				loadData();
			}
		});
		
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Recreating resets all fields and views; the new instance reloads the grid in
				// onResume.
				recreate();
			}
		});
		
		gridView.setVisibility(View.VISIBLE);
		eceranItemLayout.setVisibility(View.GONE);
		gridView.setNumColumns(3);
		// Every behaviour switch is read once per activity instance, so a changed setting takes
		// effect after recreate.
		hideCancelled = DatabaseBackup.configPrefs.getBoolean("MD2_ITEMHIDE_BATAL", false);
		displayMode = DatabaseBackup.configPrefs.getInt("LISTITEM_MODETAMPILAN", 1);
		fontSize = DatabaseBackup.configPrefs.getInt("LISTVIEW_FONTSIZE", 0);
		updatePreparing = DatabaseBackup.configPrefs.getBoolean("MD2_ITEMUPDATE_PERSIAPAN", false);
		updateReady = DatabaseBackup.configPrefs.getBoolean("MD2_ITEMUPDATE_SIAP", false);
		updateDelivery = DatabaseBackup.configPrefs.getBoolean("MD2_ITEMUPDATE_ANTAR", false);
		
		// without any retail list the outstanding items are grouped by sale number
		Cursor eceranListCursor = database.query("T_EceranList", null, null, null, null, null, null);
		noSaleMode = (eceranListCursor.getCount() == 0);
		eceranListCursor.close();
		
		// columns is always null on a new instance, so the specs are built on every create.
		if (null == columns)
		{
			columns = new ArrayList<>();
			double fontFactor;
			
			// Index 0 to 3 maps to 1.0, 1.2, 1.4 and 1.6, and every other value maps to 1.8. For
			// example, fontSize 2 gives a factor of 1.4 and a 180 base width of 252.
			if (fontSize == 0)
				fontFactor = 1.0;
			else if (fontSize == 1)
				fontFactor = 1.2;
			else if (fontSize == 2)
				fontFactor = 1.4;
			else if (fontSize == 3)
				fontFactor = 1.6;
			else
				fontFactor = 1.8;
				
			// Nine columns are built in a fixed order with base widths 30, 40, 180, 20, 20, 20,
			// 60, 40 and 60, which total 470. At factor 1.8 that total is 846.
			currentColumn = new ColumnInfo();
			currentColumn.title = getResources().getString(R.string.lcol_no);
			currentColumn.width = 30 * fontFactor;
			currentColumn.gravity = Gravity.TOP | Gravity.RIGHT;
			columns.add(currentColumn);
			currentColumn = null;
			currentColumn = new ColumnInfo();
			currentColumn.title = getResources().getString(R.string.lcol_jml);
			currentColumn.width = 40 * fontFactor;
			currentColumn.gravity = Gravity.TOP | Gravity.RIGHT;
			columns.add(currentColumn);
			currentColumn = null;
			currentColumn = new ColumnInfo();
			currentColumn.title = getResources().getString(R.string.lcol_nm);
			currentColumn.width = 180 * fontFactor;
			currentColumn.gravity = Gravity.TOP | Gravity.LEFT;
			columns.add(currentColumn);
			currentColumn = null;
			currentColumn = new ColumnInfo();
			currentColumn.title = getResources().getString(R.string.lcol_psiap);
			currentColumn.width = 20 * fontFactor;
			currentColumn.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			columns.add(currentColumn);
			currentColumn = null;
			currentColumn = new ColumnInfo();
			currentColumn.title = getResources().getString(R.string.lcol_siap);
			currentColumn.width = 20 * fontFactor;
			currentColumn.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			columns.add(currentColumn);
			currentColumn = null;
			currentColumn = new ColumnInfo();
			currentColumn.title = getResources().getString(R.string.lcol_antar);
			currentColumn.width = 20 * fontFactor;
			currentColumn.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			columns.add(currentColumn);
			currentColumn = null;
			currentColumn = new ColumnInfo();
			currentColumn.title = getResources().getString(R.string.lcol_pesan);
			currentColumn.width = 60 * fontFactor;
			currentColumn.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			columns.add(currentColumn);
			currentColumn = null;
			currentColumn = new ColumnInfo();
			currentColumn.title = getResources().getString(R.string.lcol_wt);
			currentColumn.width = 40 * fontFactor;
			currentColumn.gravity = Gravity.TOP | Gravity.RIGHT;
			columns.add(currentColumn);
			currentColumn = null;
			currentColumn = new ColumnInfo();
			currentColumn.title = getResources().getString(R.string.lcol_input);
			currentColumn.width = 60 * fontFactor;
			currentColumn.gravity = Gravity.TOP | Gravity.LEFT;
			columns.add(currentColumn);
			currentColumn = null;
		}
		
		// The caption above the grid tells which grouping is in use.
		basisText.setText(getResources().getString(noSaleMode ? R.string.t_petiknotrans : R.string.t_petikecrlst));
		
		if (null == confirmDialog)
			confirmDialog = new ConfirmItemDialog(this);
	}
	
	@Override
	public void onPause()
	{
		if (null != loadGridTask)
		{
			// Passing true asks for the running request to be interrupted; cancelling a task that
			// has already finished changes nothing.
			loadGridTask.cancel(true);
			// onPostExecute does not run for a cancelled task; onResume loads the grid again
			loadGridTask.progressDialog.dismiss();
		}
		super.onPause();
	}	
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The grid is reloaded every time the activity returns to the foreground, including after
		// recreate.
		loadData();
	}
	
	public void loadData()
	{
		// A new task is needed for each load because an AsyncTask instance can only be executed
		// once. The empty array argument is ignored by doInBackground.
		loadGridTask = null;
		loadGridTask = new LoadGridTask();
		loadGridTask.execute(new String[0]);
	}
	
	/**
	 * Fetches the order rows of one group, identified by recordId, and shows them under
	 * headerText.
	 */
	public class LoadDetailsTask extends AsyncTask
	{
		public ProgressDialog progressDialog;
    	public int recordId = 0;
    	public String headerText = "";
    	
    	public LoadDetailsTask(int id, String head)
    	{
    		recordId = id;
    		headerText = head;
    	}
		
		@Override
		public void onPreExecute()
		{
			super.onPreExecute();
			progressDialog = new ProgressDialog(Outstanding.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getResources().getString(R.string.t_loading));
			progressDialog.show();
			DatabaseBackup.loadSession(database);
			DatabaseBackup.lastDir = DatabaseBackup.location;
			
			// The data adapter is created on the UI thread here, before doInBackground adds rows
			// to it. Only the adapter matching displayMode is built.
			if (displayMode == 1)
			{	
				secondColumnAdapter = null;
				secondColumnAdapter = new PerKolomAdapter(Outstanding.this);
				secondColumnAdapter.mode = 1;
				secondColumnAdapter.rows = new ArrayList<>();
				secondColumnAdapter.columns = columns;
				secondColumnAdapter.transactionMode = noSaleMode;
			}
			else
			{
				secondSingleAdapter = null;
				secondSingleAdapter = new SingleKolomAdapter(Outstanding.this);
				secondSingleAdapter.mode = 1;
				secondSingleAdapter.rows = new ArrayList<>();
				secondSingleAdapter.showTransactionNumber = noSaleMode;
			}
		}			
		
		@Override
		public Object doInBackground(Object[] params)
		{
			String result = "";
			HttpClient httpclient = new DefaultHttpClient();
			// The group id is sent under NoPenjualan or EcrLstID, matching the endpoint chosen by
			// noSaleMode.
			HttpPost httppost = new HttpPost("http://" + DatabaseBackup.lastDir + "/androidphp/" + (noSaleMode ? "outstandinggnopenjualanitem.php" : "outstandinggetecrlstitem.php"));
			try
			{
				List<NameValuePair> nameValuePairs = 
					new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("tgltransaksi", DatabaseBackup.cachePrefs.getString("Tanggal Device", "")));
				nameValuePairs.add(new BasicNameValuePair(noSaleMode ? "NoPenjualan" : "EcrLstID", "" + recordId));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				result = EntityUtils.toString(response.getEntity());
			}
			catch (ClientProtocolException e)
			{
				return result;	
			}
			catch (IOException e)
			{
				return result;	
			}
			
			// A "0" reply leaves the data adapter empty, and onPostExecute still opens the details
			// stage with no rows.
			if (result.contains("Object not found") || result.trim().equals("") || result.equals("0"))
				return result;
			
			try
			{
				JSONArray jArray;
				JSONObject jObject = new JSONObject(result);
				jArray = jObject.getJSONArray("rows");
				
				for (int i = 0; i < jArray.length(); i++)
				{
					JSONObject record = jArray.getJSONObject(i);
					int stockId = record.getInt("D_StockID");
					// With hideCancelled set, rows whose D_AlasanBatal is not blank are dropped
					// before any OrderLine is built.
					if (hideCancelled)
					{
						if (!record.getString("D_AlasanBatal").trim().equals(""))
							continue;				
					}
					
					currentRecord = new OrderLine();
					currentRecord.id = record.getInt("TakingOrderID");
					currentRecord.invoiceNumber = record.getInt("NoFaktur");
					currentRecord.tableId = record.getInt("EcrLstID");
					// The table label comes from the local T_EceranList table for the row's
					// EcrLstID.
					currentRecord.table = AppHelper.getColumn(database,
						"T_EceranList", record.getInt("EcrLstID"), "ECERANLIST");
					currentRecord.orderNote = record.getString("Catatan");
					currentRecord.kind = record.getInt("WelneZaID");
					currentRecord.orderCancelReason = record.getString("AlasanBatal");
					currentRecord.billing = record.getInt("IsBilling");
					currentRecord.inputLabel = record.getString("InputBy");
					currentRecord.timestamp = record.getString("InputDateTime");
					currentRecord.rowId = record.getInt("D_TakingOrderExID");
					currentRecord.itemId = stockId;
					// A positive stock id takes the name from local stock data; zero or a negative
					// id uses the free text in D_StockNon.
					currentRecord.itemName = stockId > 0 ?
						AppHelper.getStockInfo(database, stockId, 1, 0) :
							record.getString("D_StockNon");
					
					// A positive bonus quantity wins over the normal quantity. For example,
					// D_BonJumlah 2 and D_Jumlah 5 give amount 2 with bonus true and the
					// D_BonSatuan unit.
					if (record.getDouble("D_BonJumlah") > 0)
					{
						currentRecord.bonus = true;
						currentRecord.amount = record.getDouble("D_BonJumlah");
						currentRecord.unitPosition = record.getInt("D_BonSatuan");
						// Rows without a stock id take their unit text from D_SatuanC instead of
						// the local stock data.
						currentRecord.unit = stockId <=0 ? record.getString("D_SatuanC") : AppHelper.getStockInfo(database, stockId, 2, record.getInt("D_BonSatuan"));
					}
					else
					{
						currentRecord.bonus = false;
						currentRecord.amount = record.getDouble("D_Jumlah");
						currentRecord.unitPosition = record.getInt("D_Satuan");
						currentRecord.unit = stockId <=0 ? record.getString("D_SatuanC") : AppHelper.getStockInfo(database, stockId, 2, record.getInt("D_Satuan"));
					}
					
					currentRecord.remark = record.getString("D_Catatan");
					currentRecord.cancelReason = record.getString("D_AlasanBatal");
					currentRecord.preparing = (record.getInt("D_Persiapan") == 1);
					currentRecord.ready = (record.getInt("D_Siap") == 1);
					currentRecord.delivered = (record.getInt("D_Antar") == 1);
					// Every fetched row gets the same deadline value of 99999 and urgent set to
					// false.
					currentRecord.deadline = 99999;
					currentRecord.urgent = false;
					// The target adapter matches the one created in onPreExecute for the same
					// displayMode.
					if (displayMode == 1)
						secondColumnAdapter.rows.add(currentRecord);
					else
						secondSingleAdapter.rows.add(currentRecord);
					currentRecord = null;
				}
				
			}
			catch (JSONException e)
			{
				// A malformed reply returns an empty string, so the toast shows and the screen
				// stays on the grid.
				return "";
			}
			
			return result;
		}

		@Override
		public void onPostExecute(Object result)
		{
			String resultString = (String) result;
			PerKolomAdapter adapterHandle1 = null;
			SingleKolomAdapter adapterHandle2 = null;
			ListView displayView;
			ListView gestureView;
			
			super.onPostExecute(resultString);
			
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			
			if (resultString.contains("Object not found") || resultString.trim().equals(""))
				Toast.makeText(Outstanding.this, getResources().getString(R.string.m_gagalkoneksi), Toast.LENGTH_SHORT).show();
			else
			{
				// The grid is hidden and the details layout is shown only when the reply was
				// usable.
				gridView.setVisibility(View.GONE);
				eceranItemLayout.setVisibility(View.VISIBLE);
				Outstanding.this.headerText.setText(this.headerText);

				if (displayMode == 1)
				{
					multiColumnScroll.setVisibility(View.VISIBLE);
					singleColumnLayout.setVisibility(View.GONE);
					
					// The header adapter holds a single blank OrderLine in mode 0 and sits in list
					// 0, above the data list.
					firstColumnAdapter = null;
					firstColumnAdapter = new PerKolomAdapter(Outstanding.this);
					firstColumnAdapter.mode = 0;
					firstColumnAdapter.rows = new ArrayList<>();
					firstColumnAdapter.rows.add(new OrderLine());
					firstColumnAdapter.columns = columns;
					firstColumnAdapter.transactionMode = noSaleMode;
					adapterHandle1 = firstColumnAdapter;
					displayView = multiColumnList0;
				}
				else
				{
					multiColumnScroll.setVisibility(View.GONE);
					singleColumnLayout.setVisibility(View.VISIBLE);

					firstSingleAdapter = null;
					firstSingleAdapter = new SingleKolomAdapter(Outstanding.this);
					firstSingleAdapter.mode = 0;
					firstSingleAdapter.rows = new ArrayList<>();
					firstSingleAdapter.rows.add(new OrderLine());
					firstSingleAdapter.showTransactionNumber = noSaleMode;
					adapterHandle2 = firstSingleAdapter;
					displayView = singleColumnList0;
				}	
				
				displayView.setAdapter(displayMode == 1 ? adapterHandle1 : adapterHandle2);
				
				if (displayMode == 1)
					gestureView = multiColumnList1;
				else
					gestureView = singleColumnList1;
				
				gestureView.setAdapter(displayMode == 1 ? secondColumnAdapter : secondSingleAdapter);
				// The non-short-circuit | gives the same result as ||, so one true flag is enough
				// to enable multi-select.
				if (updatePreparing | updateReady | updateDelivery)
				{
					gestureView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
					gestureView.setOnItemClickListener(new RowClickListener(Outstanding.this, gestureView));
					// Both data adapters are passed, and the one not built for this displayMode
					// stays null.
					gestureView.setMultiChoiceModeListener(new MultiChoiceCallback(Outstanding.this, gestureView, secondColumnAdapter, secondSingleAdapter));
				}
			}
		}	
	}
	
	/**
	 * Posts the three status flags for a set of row ids, then refreshes the screen on success.
	 */
	public class UpdateStatusTask extends AsyncTask
	{
		public ProgressDialog progressDialog;
		public String persiapanValue, siapValue, antarValue;
		public String toexId;
		public Context context;
		public ActionMode actionMode;
		
		/**
		 * Each boolean becomes "1" or "0", and ids is sent unchanged under jsonarray_TOEX_ID.
		 */
		public UpdateStatusTask(Context ctx, ActionMode mode, boolean persiapan, boolean siap, boolean antar, String ids)
		{
			context = ctx;
			actionMode = mode;
			persiapanValue = persiapan ? "1" : "0";
			siapValue = siap ? "1" : "0";
			antarValue = antar ? "1" : "0";
			toexId = ids;
		}
		
		@Override
		public void onPreExecute()
		{
			super.onPreExecute();
			// The dialog is attached to the given context rather than directly to the activity.
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getResources().getString(R.string.t_upddata));
			progressDialog.show();
			DatabaseBackup.loadSession(database);
			DatabaseBackup.lastDir = DatabaseBackup.location;
		}			
		
		@Override
		public Object doInBackground(Object[] params)
		{
			String result = "";
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://" + DatabaseBackup.lastDir + "/androidphp/servedmode2updatestatus.php");
			try
			{
				List<NameValuePair> nameValuePairs = 
					new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("persiapan", persiapanValue));
				nameValuePairs.add(new BasicNameValuePair("siap", siapValue));
				nameValuePairs.add(new BasicNameValuePair("antar", antarValue));
				nameValuePairs.add(new BasicNameValuePair("jsonarray_TOEX_ID", toexId));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				result = EntityUtils.toString(response.getEntity());
			}
			catch (ClientProtocolException e)
			{
				// A transport failure returns the connection-failure text, so onPostExecute shows
				// it in the warning after "NB : ".
				return getResources().getString(R.string.m_gagalkoneksi);
			}
			catch (IOException e)
			{
				return getResources().getString(R.string.m_gagalkoneksi);
			}
			
			return result;
		}

		@Override
		public void onPostExecute(Object result)
		{
			String resultString = (String) result;
			super.onPostExecute(resultString);
			
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			
			// an empty reply means the update succeeded; a failed request returns the connection error
			if (resultString.equals(""))
			{
				// The action mode is closed first; recreate then rebuilds the activity, and
				// onResume reloads the grid.
				actionMode.finish();
				recreate();
			}
			else
				AppHelper.showWarning(context, context.getResources().getString(R.string.m_updatestatusgagal)
					+ "\nNB : " + resultString, null);
		}	
	}
}
