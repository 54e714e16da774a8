/*
 * Shows order lines from T_TO joined to T_Stock, filtered by saved preferences, in one of two list
 * layouts, with an optional per-product subtotal list beside them. onCreate reads the settings,
 * counts T_EceranList to pick the fourth header column, builds the scaled column headers and calls
 * rebuildListViews to attach empty adapters. Each onImportSuccess builds one WHERE clause and
 * reads the rows into a fresh data adapter. It also stores the row count and the first and last
 * ID_TOD in cachePrefs, and plays a sound when they change. The pause toggle starts or cancels the
 * countdown, and the process button starts a new import.
 */
package welneza.android.served.Modul;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;

import app.served.list.CheckOnItemClickListener;
import app.served.list.ColumnInfo;
import app.served.list.ConfirmItemDialog;
import app.served.list.ItemSummaryAdapter;
import app.served.list.MultiSelectCallback;
import app.served.list.OrderLine;
import app.served.list.OrderSummary;
import app.served.list.PerKolomAdapter;
import app.served.list.ServedModeActivity;
import app.served.list.SingleKolomAdapter;
import app.storage.DatabaseBackup;
import welneza.android.served.R;

import java.util.ArrayList;

/**
 * Turns off lint's NewApi check for the whole class.
 */
@SuppressLint("NewApi")
public class Mode2 extends ServedModeActivity implements View.OnClickListener {
	
	public Toolbar toolbar;
	public FrameLayout contentFrame;
	public LinearLayout buttonLayout, singleColumnLayout, subtotalLayout;
	public ProgressBar progressBar;
	public TextView infoText;
	public ToggleButton pauseToggle;
	public Button processButton;
	public HorizontalScrollView scrollColumns;
	/**
	 * displayMode 1 uses the columnList pair, shown through scrollColumns; any other value uses
	 * the singleList pair, shown through singleColumnLayout. In each pair A is the header list and
	 * B the data list.
	 */
	public ListView columnListA, columnListB, singleListA, singleListB, subtotalList;
	
	/**
	 * Each of these cursors is opened and closed within a single onImportSuccess run and is not
	 * kept open between imports.
	 */
	public Cursor itemCursor, groupCursor, summaryCursor;
	
	/**
	 * All of these except noTransactions and reloadPending are read from configPrefs in onCreate.
	 * noTransactions is true when T_EceranList is empty, and the process button clears
	 * reloadPending.
	 */
	public boolean
			hidePreparing, hideReady, hideDelivery, hideConditionOr, hideCancelled,
			showOnlyPreparing, showOnlyReady,
			updateOnPreparing, updateOnReady, updateOnDelivery,
			groupConditionOr, subtotalEnabled, selectAllEnabled,
			noTransactions, hideNonStock, reloadPending = false;
	
	/**
	 * A non-blank value is pasted as-is after IN in the SQL, so it must already be a bracketed
	 * list such as (3,7). A blank value adds no group condition.
	 */
	public String group1Filter, group2Filter, group3Filter;
	
	/**
	 * fontSize 0 to 3 sets a width factor of 1.0 to 1.6, and any other value gives 1.8. groupMode
	 * 1 or 2 picks group1 or group2 for each row's deadline, and any other value picks group3.
	 * displayMode 1 selects the per-column layout.
	 */
	public int fontSize, groupMode, displayMode;
	
	public SingleKolomAdapter singleAdapterA = null, singleAdapterB = null;
	public PerKolomAdapter columnAdapterA = null, columnAdapterB = null;
	public ArrayList<ColumnInfo> columnHeaders = null;
	/**
	 * Scratch reference for the row being mapped. It is set to null after each row is added.
	 */
	public OrderLine currentItem = null;
	/**
	 * Scratch reference used while building headers. It is set to null after each add, so every
	 * header is a separate object.
	 */
	public ColumnInfo pendingColumn;
	
	public ItemSummaryAdapter subtotalAdapter = null;
	/**
	 * Scratch reference for the subtotal row being mapped. It is cleared the same way as
	 * currentItem.
	 */
	public OrderSummary currentSubtotalItem = null;
	
	// ALIAS KOLOM T_Stock DALAM QUERY
	public String stockIdAlias = "xStockID";
	/**
	 * Every WHERE fragment and every getColumnIndex lookup goes through these fields, so an alias
	 * can be renamed here without touching the queries.
	 */
	public String group1Alias = "xStockGR1ID";
	public String group2Alias = "xStockGR2ID";
	public String group3Alias = "xStockGR3ID";
	public String extraInfo1Alias = "xStockEXINFO1";
	public String extraInfo2Alias = "xStockEXINFO2";
	public String extraInfo3Alias = "xStockEXINFO3";
	
	/**
	 * Created once per instance in onCreate. onRefresh hides its dialog before the activity is
	 * recreated.
	 */
	public ConfirmItemDialog confirmDialog = null;
	
	
	/**
	 * Builds the screen in a fixed order. Views must be found before the toggle listener runs, and
	 * columnHeaders and the settings must exist before rebuildListViews creates adapters from
	 * them.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_activity);
		this.toolbar = (Toolbar) this.findViewById(R.id.toolbar_act);
		this.toolbar.setLogo(R.mipmap.ic_launcher);
		this.toolbar.setTitle(getResources().getString(R.string.act_smd2));
		this.setSupportActionBar(toolbar);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setDisplayShowHomeEnabled(true);
		this.getSupportActionBar().setDisplayUseLogoEnabled(true);
		this.contentFrame = (FrameLayout) this.findViewById(R.id.rootact_content);
		// The mode2 layout is added inside contentFrame, so every md2_* lookup below depends on
		// this inflate having run first.
		this.contentFrame.addView(this.getLayoutInflater().inflate(R.layout.mode2, null));
		
		this.buttonLayout = (LinearLayout) this.findViewById(R.id.md2_button_ll);
		this.progressBar = (ProgressBar) this.findViewById(R.id.md2_info_pb);
		this.infoText = (TextView) this.findViewById(R.id.md2_info_tv);
		this.pauseToggle = (ToggleButton) this.findViewById(R.id.md2_pauseresume);
		this.processButton = (Button) this.findViewById(R.id.md2_proses);
		this.processButton.setOnClickListener(this);
		
		LinearLayout mainListLayout = (LinearLayout) this.findViewById(R.id.md2_listgroupmode2_ll);
		this.scrollColumns = (HorizontalScrollView) this.findViewById(R.id.md2_listviewperkolom);
		this.columnListA = (ListView) this.findViewById(R.id.md2_listviewperkolom_0);
		this.columnListB = (ListView) this.findViewById(R.id.md2_listviewperkolom_1);
		this.singleColumnLayout = (LinearLayout) this.findViewById(R.id.md2_listviewsatukolom);
		this.singleListA = (ListView) this.findViewById(R.id.md2_listviewsatukolom_0);
		this.singleListB = (ListView) this.findViewById(R.id.md2_listviewsatukolom_1);
		this.subtotalLayout = (LinearLayout) this.findViewById(R.id.md2_listgroupsubtotalitem_ll);
		this.subtotalList = (ListView) this.findViewById(R.id.md2_listgroupsubtotalitem_1);
		
		this.pauseToggle.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {}});
		
		// Checking the toggle starts the countdown immediately, and unchecking it cancels the
		// countdown.
		this.pauseToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) Mode2.this.runCountdownNow();
				else Mode2.this.cancelCountdown();}});
		// setChecked fires the listener only when the state actually changes, so this starts the
		// countdown only when the toggle begins unchecked.
		if (!this.pauseToggle.isChecked()) this.pauseToggle.setChecked(true);
		
		// MUAT PENGATURAN
		this.fontSize = DatabaseBackup.configPrefs.getInt("LISTVIEW_FONTSIZE", 0);
		// Defaults apply when a key is absent: per-column display, group1 grouping, and every flag
		// false.
		this.displayMode = DatabaseBackup.configPrefs.getInt("LISTITEM_MODETAMPILAN", 1);
		this.groupMode = DatabaseBackup.configPrefs.getInt("WAITINGTIME_FIELD", 1);
		this.hideNonStock = DatabaseBackup.configPrefs.getBoolean("MD_ITEMHIDE_NONSTOCK", false);
		this.groupConditionOr = DatabaseBackup.configPrefs.getBoolean("MD2_PILIH_GRPKONDISI_OR", false);
		this.group1Filter = DatabaseBackup.configPrefs.getString("MD2_PILIH_GRP1_ID_KURUNG", "");
		this.group2Filter = DatabaseBackup.configPrefs.getString("MD2_PILIH_GRP2_ID_KURUNG", "");
		this.group3Filter = DatabaseBackup.configPrefs.getString("MD2_PILIH_GRP3_ID_KURUNG", "");
		this.updateOnPreparing = DatabaseBackup.configPrefs.getBoolean("MD2_ITEMUPDATE_PERSIAPAN", false);
		this.updateOnReady = DatabaseBackup.configPrefs.getBoolean("MD2_ITEMUPDATE_SIAP", false);
		this.updateOnDelivery = DatabaseBackup.configPrefs.getBoolean("MD2_ITEMUPDATE_ANTAR", false);
		this.hideCancelled = DatabaseBackup.configPrefs.getBoolean("MD2_ITEMHIDE_BATAL", false);
		this.hidePreparing = DatabaseBackup.configPrefs.getBoolean("MD2_ITEMHIDE_PERSIAPAN", false);
		this.hideReady = DatabaseBackup.configPrefs.getBoolean("MD2_ITEMHIDE_SIAP", false);
		this.hideDelivery = DatabaseBackup.configPrefs.getBoolean("MD2_ITEMHIDE_ANTAR", false);
		this.hideConditionOr = DatabaseBackup.configPrefs.getBoolean("MD2_ITEMHIDEKONDISI_OR", false);
		this.showOnlyPreparing = DatabaseBackup.configPrefs.getBoolean("MD2_ITEMSHOWONLY_PERSIAPAN", false);
		this.showOnlyReady = DatabaseBackup.configPrefs.getBoolean("MD2_ITEMSHOWONLY_SIAP", false);
		this.subtotalEnabled = DatabaseBackup.configPrefs.getBoolean("MD2_LISTSUBTOTAL_ITEM", false);
		this.selectAllEnabled = DatabaseBackup.configPrefs.getBoolean("MD2_AKTIFKANPILIHSEMUA_MULTICHOICELIST", false);
		
		// CEK TRANSAKSI
		Cursor ecerCursor = this.database.query("T_EceranList", null, null, null, null, null, null);
		// A query with no selection counts every row. noTransactions then chooses the fourth
		// header and the adapters' transaction flags.
		this.noTransactions = (ecerCursor.getCount() == 0);
		ecerCursor.close();
		
		// ATUR KEBUTUHAN LAYAR
		if (this.columnHeaders == null) {
			
			this.columnHeaders = new ArrayList<ColumnInfo>();
			double fontSizeFactor;
			
			// Example: fontSize 2 gives 1.4, so the name column is 180 × 1.4 = 252 wide and each
			// flag column is 20 × 1.4 = 28.
			if (this.fontSize == 0) fontSizeFactor = 1.0;
			else if (this.fontSize == 1) fontSizeFactor = 1.2;
			else if (this.fontSize == 2) fontSizeFactor = 1.4;
			else if (this.fontSize == 3) fontSizeFactor = 1.6;
			else fontSizeFactor = 1.8;
			
			// KOLOM NOMOR
			this.pendingColumn = new ColumnInfo();
			this.pendingColumn.title = getResources().getString(R.string.lcol_no);
			this.pendingColumn.width = 30 * fontSizeFactor;
			this.pendingColumn.gravity = Gravity.TOP | Gravity.RIGHT;
			this.columnHeaders.add(this.pendingColumn);
			this.pendingColumn = null;
			
			// KOLOM "JUMLAH"
			this.pendingColumn = new ColumnInfo();
			this.pendingColumn.title = getResources().getString(R.string.lcol_jml);
			this.pendingColumn.width = 40 * fontSizeFactor;
			this.pendingColumn.gravity = Gravity.TOP | Gravity.RIGHT;
			this.columnHeaders.add(this.pendingColumn);
			this.pendingColumn = null;
			
			// KOLOM NAMA BARANG
			this.pendingColumn = new ColumnInfo();
			this.pendingColumn.title = getResources().getString(R.string.lcol_nm);
			this.pendingColumn.width = 180 * fontSizeFactor;
			this.pendingColumn.gravity = Gravity.TOP | Gravity.LEFT;
			this.columnHeaders.add(this.pendingColumn);
			this.pendingColumn = null;
			
			// KOLOM NO TRANSAKSI / "ECERAN"
			if (this.noTransactions) {
				this.pendingColumn = new ColumnInfo();
				this.pendingColumn.title = getResources().getString(R.string.lcol_notransaksi);
				this.pendingColumn.width = 60 * fontSizeFactor;
				this.pendingColumn.gravity = Gravity.TOP | Gravity.RIGHT;
				this.columnHeaders.add(this.pendingColumn);
				this.pendingColumn = null;
			}
			else {
				this.pendingColumn = new ColumnInfo();
				this.pendingColumn.title = getResources().getString(R.string.lcol_ecerl);
				this.pendingColumn.width = 60 * fontSizeFactor;
				this.pendingColumn.gravity = Gravity.TOP | Gravity.LEFT;
				this.columnHeaders.add(this.pendingColumn);
				this.pendingColumn = null;
			}
			
			// KOLOM "PERSIAPAN"
			this.pendingColumn = new ColumnInfo();
			this.pendingColumn.title = getResources().getString(R.string.lcol_psiap);
			this.pendingColumn.width = 20 * fontSizeFactor;
			this.pendingColumn.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			this.columnHeaders.add(this.pendingColumn);
			this.pendingColumn = null;
			
			// KOLOM "SIAP"
			this.pendingColumn = new ColumnInfo();
			this.pendingColumn.title = getResources().getString(R.string.lcol_siap);
			this.pendingColumn.width = 20 * fontSizeFactor;
			this.pendingColumn.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			this.columnHeaders.add(this.pendingColumn);
			this.pendingColumn = null;
			
			// KOLOM "ANTAR"
			this.pendingColumn = new ColumnInfo();
			this.pendingColumn.title = getResources().getString(R.string.lcol_antar);
			this.pendingColumn.width = 20 * fontSizeFactor;
			this.pendingColumn.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			this.columnHeaders.add(this.pendingColumn);
			this.pendingColumn = null;
			
			// KOLOM WAITING TIME
			this.pendingColumn = new ColumnInfo();
			this.pendingColumn.title = getResources().getString(R.string.lcol_wt);
			this.pendingColumn.width = 40 * fontSizeFactor;
			this.pendingColumn.gravity = Gravity.TOP | Gravity.RIGHT;
			this.columnHeaders.add(this.pendingColumn);
			this.pendingColumn = null;
			
			// KOLOM "ADMIN INPUT"
			this.pendingColumn = new ColumnInfo();
			this.pendingColumn.title = getResources().getString(R.string.lcol_input);
			this.pendingColumn.width = 60 * fontSizeFactor;
			this.pendingColumn.gravity = Gravity.TOP | Gravity.LEFT;
			this.columnHeaders.add(this.pendingColumn);
			this.pendingColumn = null;
		}
		
		// Must come after the headers are built, because the per-column adapters take
		// columnHeaders.
		this.rebuildListViews();
		
		if (this.confirmDialog == null) this.confirmDialog = new ConfirmItemDialog(this);
		
		// The subtotal panel appears only when MD2_LISTSUBTOTAL_ITEM is on. Otherwise it is GONE.
		this.subtotalLayout.setVisibility(this.subtotalEnabled ? View.VISIBLE : View.GONE);
		
		this.refreshHandler = new Handler();
		
	}
	
	
	//		==============================
	//		LISTENER HASIL PROSES SERVED
	//		==============================
	
	@Override public void onRefresh() {
		// Makes sure the countdown toggle is on and hides the dialog. recreate() then destroys
		// this instance, and onCreate runs again on a new one, re-reading every setting.
		if(!this.pauseToggle.isChecked()) this.pauseToggle.setChecked(true);
		this.confirmDialog.dialog.hide();
		this.recreate();
	}
	
	
	/**
	 * Routes a status update through the process button, so it takes the same path as a manual tap
	 * in onClick.
	 */
	@Override public void onStatusUpdated() { this.processButton.callOnClick(); }
	
	
	/**
	 * Runs one import pass. It builds whereAll from the settings and snapshots the count and
	 * first/last ID_TOD for the change sound. It then maps each matching row into the data
	 * adapter, queries subtotals once per distinct ID_ITEM, and attaches the adapters and
	 * listeners.
	 */
	@Override public void onImportSuccess() {
		
		int i;
		String
				groupId, whereShowOnly, whereHide, whereGroup, whereNonItem, whereAll;
		ArrayList<Integer> uniqueTransactions;
		SharedPreferences.Editor transactionEditor;
		// The shared column list: every T_TO column plus the T_Stock columns under their aliases.
		// Both the summary query and the detail query use it.
		String[] existingColumns = {
				"T_TO.*",
				"T_Stock._ID as " + this.stockIdAlias,
				"T_Stock.GROUP1_ID as " + this.group1Alias,
				"T_Stock.GROUP2_ID as " + this.group2Alias,
				"T_Stock.GROUP3_ID as " + this.group3Alias,
				"T_Stock.EXTRAINFO1 as " + this.extraInfo1Alias,
				"T_Stock.EXTRAINFO2 as " + this.extraInfo2Alias,
				"T_Stock.EXTRAINFO3 as " + this.extraInfo3Alias
		};
		
		// Clears both lists first. State 4 then shows the list-building message, and state 0 at
		// the end clears it.
		this.rebuildListViews();
		this.setImportState(4);
		
		// Replaces the data adapter that rebuildListViews just attached. The new one is attached
		// only near the end, so rows added below are not shown until then.
		if (this.displayMode == 1) {
			this.columnAdapterB = null;
			this.columnAdapterB = new PerKolomAdapter(this);
			this.columnAdapterB.mode = 1;
			this.columnAdapterB.rows = new ArrayList<OrderLine>();
			this.columnAdapterB.columns = this.columnHeaders;
			this.columnAdapterB.transactionMode = this.noTransactions;
		}
		else {
			this.singleAdapterB = null;
			this.singleAdapterB = new SingleKolomAdapter(this);
			this.singleAdapterB.mode = 1;
			this.singleAdapterB.rows = new ArrayList<OrderLine>();
			this.singleAdapterB.showTransactionNumber = this.noTransactions;
		}
		
		if (this.subtotalEnabled) {
			this.subtotalAdapter = null;
			this.subtotalAdapter = new ItemSummaryAdapter(this);
			this.subtotalAdapter.items = new ArrayList<OrderSummary>();
		}
		
		// Each fragment starts as the empty literal. The == "" tests below are true only while a
		// fragment still holds that literal, which decides whether a joining AND or OR is added.
		whereShowOnly = "";
		whereHide = "";
		whereGroup = "";
		whereNonItem = "";
		whereAll = "";
		
		// LIKE '' with no wildcard matches only an empty ALASAN_BATAL_ITEM, so rows with any
		// cancel reason are dropped.
		if (this.hideCancelled) whereAll = "(" + "ALASAN_BATAL_ITEM" + " LIKE ''" + ") ";
		
		// "SIAP" MENGGANTIKAN "PERSIAPAN" BILA KEDUANYA AKTIF
		if (this.showOnlyPreparing) whereShowOnly = "(" + "PERSIAPAN" + " = 1" + ") ";
		
		if (this.showOnlyReady) whereShowOnly = "(" + "SIAP" + " = 1" + ") ";
		
		// Example: hideCancelled and showOnlyReady give "(ALASAN_BATAL_ITEM LIKE '')  AND ((SIAP =
		// 1) ) ".
		if (!whereShowOnly.trim().equals(""))
			whereAll = whereAll + (whereAll == "" ? "" : " AND ")
					+ "(" + whereShowOnly + ") ";
		
		// OR mode hides a row that has any of the chosen flags. AND mode hides a row only when it
		// has all of them. Example: with hidePreparing and hideReady, a row with PERSIAPAN 1 and
		// SIAP 0 is hidden in OR mode and shown in AND mode.
		if (this.hideConditionOr) {
			if (this.hidePreparing) whereHide = "(" + "PERSIAPAN" + " = 1" + ") ";
			if (this.hideReady) whereHide = whereHide + (whereHide == "" ? "" : " OR ")
					+ "(" + "SIAP" + " = 1" + ") ";
			if (this.hideDelivery) whereHide = whereHide + (whereHide == "" ? "" : " OR ")
					+ "(" + "ANTAR" + " = 1" + ") ";
			if (!whereHide.trim().equals(""))
				whereAll = whereAll + (whereAll == "" ? "" : " AND ")
						+ "NOT" + "(" + whereHide + ")" + " ";
		}
		else {
			if (this.hidePreparing) whereHide = "(" + "PERSIAPAN" + " = 1" + ") ";
			if (this.hideReady) whereHide = whereHide + (whereHide == "" ? "" : " AND ")
					+ "(" + "SIAP" + " = 1" + ") ";
			if (this.hideDelivery) whereHide = whereHide + (whereHide == "" ? "" : " AND ")
					+ "(" + "ANTAR" + " = 1" + ") ";
			if (!whereHide.trim().equals(""))
				whereAll = whereAll + (whereAll == "" ? "" : " AND ")
						+ "NOT" + "(" + whereHide + ")" + " ";
		}
		
		// Each non-blank group filter becomes an IN test on its alias. The tests are joined by OR
		// when groupConditionOr is set and by AND otherwise.
		if (this.groupConditionOr) {
			if (!this.group1Filter.trim().equals("")) whereGroup =
					"(" + this.group1Alias + " IN " + this.group1Filter + ") " + whereGroup;
			if (!this.group2Filter.trim().equals("")) whereGroup = whereGroup +
					(whereGroup == "" ? "" : " OR ") + "(" + this.group2Alias + " IN " +
							this.group2Filter + ") ";
			if (!this.group3Filter.trim().equals("")) whereGroup = whereGroup +
					(whereGroup == "" ? "" : " OR ") + "(" + this.group3Alias + " IN " +
							this.group3Filter + ") ";
		}
		else {
			if (!this.group1Filter.trim().equals("")) whereGroup =
					"(" + this.group1Alias + " IN " + this.group1Filter + ") " + whereGroup;
			if (!this.group2Filter.trim().equals("")) whereGroup = whereGroup +
					(whereGroup == "" ? "" : " AND ") + "(" + this.group2Alias + " IN " +
							this.group2Filter + ") ";
			if (!this.group3Filter.trim().equals("")) whereGroup = whereGroup +
					(whereGroup == "" ? "" : " AND ") + "(" + this.group3Alias + " IN " +
							this.group3Filter + ") ";
		}
		
		// With hideNonStock, rows must have ID_ITEM > 0 and also pass the group test. Without it,
		// rows with ID_ITEM = -1 pass through OR even when they fail the group filter.
		if (this.hideNonStock) whereNonItem = "(ID_ITEM > 0" + ") ";
		else whereNonItem = "(ID_ITEM = -1" + ") ";
		
		// Example: AND mode, group1Filter "(1,2)", hideNonStock false gives "( (ID_ITEM = -1)  OR
		// (xStockGR1ID IN (1,2))  ) ". With no group filter and no hideNonStock, nothing is added
		// here.
		if (!whereGroup.trim().equals(""))
			whereAll = whereAll + (whereAll == "" ? "" : " AND ")
					+ "( " + whereNonItem + (this.hideNonStock ? " AND " : " OR ") + whereGroup + " ) ";
		else if (this.hideNonStock)
			whereAll = whereAll + (whereAll == "" ? "" : " AND ") + "( " + whereNonItem + " ) ";
		
		
		// MENCARI TRANSAKSI PERTAMA, TERAKHIR, DAN TOTAL TRANSAKSI
		this.summaryCursor = this.database.query("T_TO LEFT JOIN T_Stock ON T_TO.ID_ITEM = T_Stock._ID",
				existingColumns, whereAll, null, null, null, null);
		
		// SIMPAN DATA
		this.maxCount = this.summaryCursor.getCount();
		
		// An empty result records 0 for both IDs, so an empty list after a non-empty one still
		// counts as a change.
		if (this.maxCount == 0) {
			this.firstTransactionId = 0;
			this.lastTransactionId = 0;
		}
		else {
			if (this.summaryCursor.moveToFirst())
				this.firstTransactionId = this.summaryCursor.getInt(this.summaryCursor.getColumnIndex("ID_TOD"));
			if (this.summaryCursor.moveToLast())
				this.lastTransactionId = this.summaryCursor.getInt(this.summaryCursor.getColumnIndex("ID_TOD"));
		}
		this.summaryCursor.close();
		
		// The snapshot is compared against the values stored by the previous import. The sound
		// plays when any one of the three differs, for example when the count goes from 5 to 6
		// while both IDs stay the same.
		if (this.notifOnItemChange && ((DatabaseBackup.cachePrefs.getInt("JsonTOEX ID Pertama", 0) != this.firstTransactionId) |
				(DatabaseBackup.cachePrefs.getInt("JsonTOEX ID Terakhir", 0) != this.lastTransactionId) |
				(DatabaseBackup.cachePrefs.getInt("JsonTOEX Total Record", 0) != this.maxCount))) {
			
			this.playNotificationSound();
		}
		
		// The new snapshot is saved whether or not the sound played. commit writes synchronously,
		// so the next import compares against these values.
		transactionEditor = DatabaseBackup.cachePrefs.edit();
		transactionEditor.putInt("JsonTOEX ID Pertama", this.firstTransactionId);
		transactionEditor.putInt("JsonTOEX ID Terakhir", this.lastTransactionId);
		transactionEditor.putInt("JsonTOEX Total Record", this.maxCount);
		transactionEditor.commit();
		
		
		// MENCARI DETAIL TRANSAKSI
		this.itemCursor = this.database.query("T_TO LEFT JOIN T_Stock ON T_TO.ID_ITEM = T_Stock._ID",
				existingColumns, whereAll, null, null, null, "T_TO.ID_TOD");
		
		if (this.itemCursor.getCount() > 0 && this.itemCursor.moveToFirst()) {
			
			// Holds the ID_ITEM values already summarised, so each product's subtotal query runs
			// only once per import.
			uniqueTransactions = new ArrayList<Integer>();
			
			do {
				groupId = "";
				
				// A NULL group column yields a Java null, and concatenation turns it into the text
				// "null". That text is caught below.
				if (this.groupMode == 1) groupId = groupId + this.itemCursor
						.getString(this.itemCursor.getColumnIndex(this.group1Alias));
				else if (this.groupMode == 2) groupId = groupId + this.itemCursor
						.getString(this.itemCursor.getColumnIndex(this.group2Alias));
				else groupId = groupId + this.itemCursor
						.getString(this.itemCursor.getColumnIndex(this.group3Alias));
				
				// A blank or NULL group becomes 99999. Any other value must be numeric, because
				// parseInt below throws NumberFormatException otherwise.
				if (groupId.trim().equals("") | groupId.trim().equals("null"))
					groupId = "99999";
				
				// PETAKAN ITEM
				this.currentItem = new OrderLine();
				this.currentItem.invoiceNumber = this.itemCursor.getInt(this.itemCursor.getColumnIndex(
						"NO_FAKTUR"));
				this.currentItem.tableId = this.itemCursor.getInt(this.itemCursor.getColumnIndex(
						"ID_ECRLIST"));
				this.currentItem.table = this.itemCursor.getString(this.itemCursor.getColumnIndex(
						"ECRLIST"));
				this.currentItem.orderNote = this.itemCursor.getString(this.itemCursor.getColumnIndex(
						"CATATAN"));
				this.currentItem.kind = this.itemCursor.getInt(this.itemCursor.getColumnIndex(
						"ID_TOGFAKUN"));
				this.currentItem.orderCancelReason = this.itemCursor.getString(this.itemCursor.getColumnIndex(
						"ALASAN_BATAL"));
				this.currentItem.billing = this.itemCursor.getInt(this.itemCursor.getColumnIndex(
						"IS_BILLING"));
				this.currentItem.inputLabel = this.itemCursor.getString(this.itemCursor.getColumnIndex(
						"INPUTBY"));
				this.currentItem.timestamp = this.itemCursor.getString(this.itemCursor.getColumnIndex(
						"INPUTBY_DATE"));
				this.currentItem.rowId = this.itemCursor.getInt(this.itemCursor.getColumnIndex(
						"ID_TOD"));
				this.currentItem.itemId = this.itemCursor.getInt(this.itemCursor.getColumnIndex(
						"ID_ITEM"));
				this.currentItem.itemName = this.itemCursor.getString(this.itemCursor.getColumnIndex(
						"NAMA_ITEM"));
				this.currentItem.amount = this.itemCursor.getDouble(this.itemCursor.getColumnIndex(
						"JUMLAH"));
				this.currentItem.unitPosition = this.itemCursor.getInt(this.itemCursor.getColumnIndex(
						"SAT_POSISI"));
				this.currentItem.unit = this.itemCursor.getString(this.itemCursor.getColumnIndex(
						"SATUAN"));
				this.currentItem.remark = this.itemCursor.getString(this.itemCursor.getColumnIndex(
						"CATATAN_ITEM"));
				this.currentItem.cancelReason = this.itemCursor.getString(this.itemCursor.getColumnIndex(
						"ALASAN_BATAL_ITEM"));
				this.currentItem.preparing = (this.itemCursor.getInt(this.itemCursor.getColumnIndex(
						"PERSIAPAN")) == 1);
				this.currentItem.ready = (this.itemCursor.getInt(this.itemCursor.getColumnIndex(
						"SIAP")) == 1);
				this.currentItem.delivered = (this.itemCursor.getInt(this.itemCursor.getColumnIndex(
						"ANTAR")) == 1);
				// deadline holds the selected group id as a number, and urgent is always false
				// here.
				this.currentItem.deadline = Integer.parseInt(groupId);
				this.currentItem.urgent = false;
				this.currentItem.bonus = (this.itemCursor.getInt(this.itemCursor.getColumnIndex(
						"IS_BONUS")) == 1);
				
				// TAMPILKAN ITEM
				if (this.displayMode == 1) this.columnAdapterB.rows.add(this.currentItem);
				else this.singleAdapterB.rows.add(this.currentItem);
				this.currentItem = null;
				
				// DAFTARKAN PRODUK
				if (this.subtotalEnabled) {
					i = this.itemCursor.getInt(this.itemCursor.getColumnIndex("ID_ITEM"));
					if (!uniqueTransactions.contains(i)) {
						
						uniqueTransactions.add(i);
						
						// Groups the product's rows by name, SAT_POSISI, SATUAN and CATATAN_ITEM
						// and sums JUMLAH into xSUMJumlah. Cancelled rows are always excluded,
						// whatever hideCancelled says, and groups are ordered by their lowest
						// ID_TOD. Example: two uncancelled rows with quantities 2 and 3 and the
						// same note give one subtotal row with total 5.
						this.groupCursor = this.database.query(
								"T_TO LEFT JOIN T_Stock ON T_TO.ID_ITEM = T_Stock._ID",
								new String[]{
										"T_TO.*",
										"SUM(T_TO.JUMLAH) as xSUMJumlah",
										"MIN(T_TO.ID_TOD) as xTODID",
										"T_Stock._ID as " + this.stockIdAlias,
										"T_Stock.GROUP1_ID as " + this.group1Alias,
										"T_Stock.GROUP2_ID as " + this.group2Alias,
										"T_Stock.GROUP3_ID as " + this.group3Alias,
										"T_Stock.EXTRAINFO1 as " + this.extraInfo1Alias,
										"T_Stock.EXTRAINFO2 as " + this.extraInfo2Alias,
										"T_Stock.EXTRAINFO3 as " + this.extraInfo3Alias},
								"T_TO.ID_ITEM = " + i + " AND (" +
										"ALASAN_BATAL_ITEM" + " LIKE ''" + ") " +
										(whereAll == "" ? "" : " AND " + whereAll),
								null,
								"T_TO.NAMA_ITEM, T_TO.SAT_POSISI, T_TO.SATUAN, T_TO.CATATAN_ITEM",
								null,
								"xTODID ASC");
						
						if (this.groupCursor.getCount() > 0 && this.groupCursor.moveToFirst()) {
							do {
								this.currentSubtotalItem = new OrderSummary();
								// quantity is the JUMLAH of one row in the group, while
								// totalQuantity is the group's sum.
								this.currentSubtotalItem.orderId = this.groupCursor.getInt(
										this.groupCursor.getColumnIndex("_ID"));
								this.currentSubtotalItem.orderDetailId = this.groupCursor.getInt(
										this.groupCursor.getColumnIndex("ID_TOD"));
								this.currentSubtotalItem.itemId = this.groupCursor.getInt(
										this.groupCursor.getColumnIndex("ID_ITEM"));
								this.currentSubtotalItem.itemName = this.groupCursor.getString(
										this.groupCursor.getColumnIndex("NAMA_ITEM"));
								this.currentSubtotalItem.quantity = this.groupCursor.getDouble(
										this.groupCursor.getColumnIndex("JUMLAH"));
								this.currentSubtotalItem.unitPosition = this.groupCursor.getInt(
										this.groupCursor.getColumnIndex("SAT_POSISI"));
								this.currentSubtotalItem.unit = this.groupCursor.getString(
										this.groupCursor.getColumnIndex("SATUAN"));
								this.currentSubtotalItem.itemNote = this.groupCursor.getString(
										this.groupCursor.getColumnIndex("CATATAN_ITEM"));
								this.currentSubtotalItem.totalQuantity = this.groupCursor.getDouble(
										this.groupCursor.getColumnIndex("xSUMJumlah"));
								// Subtotal rows start unchecked, matching the freshly built main
								// list.
								this.currentSubtotalItem.checked = false;
								this.subtotalAdapter.items.add(this.currentSubtotalItem);
								this.currentSubtotalItem = null;
							}
							while (this.groupCursor.moveToNext());
						}
						this.groupCursor.close();
					}
				}
			}
			while (this.itemCursor.moveToNext());
		}
		this.itemCursor.close();
		
		
		// TAMPILKAN INFORMASI TRANSAKSI
		PerKolomAdapter perKolomAdapter = this.columnAdapterB;
		SingleKolomAdapter singleKolomAdapter = this.singleAdapterB;
		ListView targetList = (this.displayMode == 1 ?
				this.columnListB : this.singleListB);
		
		targetList.setAdapter(this.displayMode == 1 ?
				perKolomAdapter : singleKolomAdapter);
		
		// Multi-select on the data list is enabled only when at least one of the three update
		// settings is on. Otherwise the rows cannot be checked.
		if (this.updateOnPreparing | this.updateOnReady | this.updateOnDelivery) {
			
			targetList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
			targetList.setOnItemClickListener(new CheckOnItemClickListener(
					this, targetList));
			targetList.setMultiChoiceModeListener(new MultiSelectCallback(
					this, targetList, perKolomAdapter, singleKolomAdapter));
		}
		
		if (this.subtotalEnabled) {
			this.subtotalList.setAdapter(this.subtotalAdapter);
			// Plain multiple choice. Each row keeps its own checked flag, and the tap handler
			// flips it.
			this.subtotalList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			this.subtotalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override public void onItemClick(AdapterView<?> adapterView, View view, int
						indexTapped, long id) {
					// A tap flips the subtotal row's flag, then brings the matching main-list rows
					// to the same checked state. itemId, unitPosition and itemNote carry the ID_ITEM,
					// SAT_POSISI and CATATAN_ITEM that setItemsChecked matches on.
					Mode2.this.subtotalAdapter.items.get(indexTapped).checked =
							!Mode2.this.subtotalAdapter.items.get(indexTapped).checked;
					Mode2.this.subtotalAdapter.notifyDataSetChanged();
					Mode2.this.setItemsChecked(
							Mode2.this.subtotalAdapter.items.get(indexTapped).itemId,
							Mode2.this.subtotalAdapter.items.get(indexTapped).unitPosition,
							Mode2.this.subtotalAdapter.items.get(indexTapped).itemNote,
							Mode2.this.subtotalAdapter.items.get(indexTapped).checked,
							(Mode2.this.displayMode == 1 ? Mode2.this.columnListB
									: Mode2.this.singleListB),
							Mode2.this.columnAdapterB, Mode2.this.singleAdapterB);
				}
			});
		}
	
		// Clears the message and hides the progress bar once the lists are attached.
		this.setImportState(0);
		
	}
	
	
	/**
	 * Maps states 1 to 5 to a message and colour, and state 0 clears the text. Any other value
	 * returns early without touching the progress bar. The bar is hidden for 0 and 5 and shown for
	 * 1 to 4.
	 */
	@Override public void setImportState(int state) {
		if (state == 0) this.infoText.setText("");
		else if (state == 1) {
			this.infoText.setText(getResources().getString(R.string.m_md2impserve));
			this.infoText.setTextColor(getResources().getColor(R.color.green));
		}
		else if (state == 2) {
			this.infoText.setText(getResources().getString(R.string.m_md2tggrespon));
			this.infoText.setTextColor(getResources().getColor(R.color.green));
			
		}
		else if (state == 3) {
			this.infoText.setText(getResources().getString(R.string.m_md2simpandb));
			this.infoText.setTextColor(getResources().getColor(R.color.red));
		}
		else if (state == 4) {
			this.infoText.setText(getResources().getString(R.string.m_md2showlist));
			this.infoText.setTextColor(getResources().getColor(R.color.red));
		}
		else if (state == 5) {
			this.infoText.setText(getResources().getString(R.string.m_gagalkoneksi));
			this.infoText.setTextColor(getResources().getColor(R.color.red));
		}
		else return;
		this.progressBar.setVisibility(state == 0 || state == 5 ? View.GONE : View.VISIBLE);
	}
	
	
	@Override public void onCountdownTick() {
		// Shows the remaining seconds on the process button itself, for example " [7] ".
		this.processButton.setText(" [" + this.countdownSeconds + "] ");
	}
	
	
	//		=====================
	//		METODE X ACTIVITY LAIN
	//		=====================
	
	@Override public void onClick(View v) {
		// Turns the countdown toggle on if needed and clears reloadPending before starting the
		// import.
		if (v.getId() == R.id.md2_proses) {
			if(!this.pauseToggle.isChecked()) this.pauseToggle.setChecked(true);
			this.reloadPending = false;
			this.startImport();
		}
	}
	
	
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mode2_menu, menu);
		return true;
	}
	
	
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.gfsmd2menu_Outstanding:
				startActivity(new Intent(Mode2.this, Outstanding.class));
				return true;
			case R.id.gfsmd2menu_hidelayoubutton:
				// isShown is false while the view or any ancestor is hidden, so this toggles the
				// button bar between GONE and VISIBLE.
				this.buttonLayout.setVisibility(this.buttonLayout.isShown() ? View.GONE : View.VISIBLE);
				return true;
			case R.id.gfsmd2menu_hidelistviewheader:
				// Both header lists are flipped. The one in the hidden layout has a GONE
				// container, so isShown is false for it and it is set VISIBLE each time, with no
				// visible effect while that container stays GONE.
				this.columnListA.setVisibility(this.columnListA.isShown() ? View.GONE : View.VISIBLE);
				this.singleListA.setVisibility(this.singleListA.isShown() ? View.GONE : View.VISIBLE);
				return true;
			default: return super.onOptionsItemSelected(item);
		}
	}
	
	
	//		=======================
	//		TAMBAHAN HELPER INTERNAL
	//		=======================
	
	public void rebuildListViews() {
		
		DatabaseBackup.kontrolActive = false;
		
		// Each layout gets two lists. The A list (mode 0) holds one empty OrderLine row that
		// serves as the header. The B list (mode 1) holds the data and starts empty.
		if (this.displayMode == 1) {
			this.scrollColumns.setVisibility(View.VISIBLE);
			this.singleColumnLayout.setVisibility(View.GONE);
			
			this.columnAdapterB = null;
			this.columnAdapterB = new PerKolomAdapter(this);
			this.columnAdapterB.mode = 1;
			this.columnAdapterB.rows = new ArrayList<OrderLine>();
			this.columnAdapterB.columns = this.columnHeaders;
			this.columnAdapterB.transactionMode = this.noTransactions;
			// The data adapter starts empty. onImportSuccess later swaps in a new filled adapter.
			this.columnListB.setAdapter(this.columnAdapterB);
			
			this.columnAdapterA = null;
			this.columnAdapterA = new PerKolomAdapter(this);
			this.columnAdapterA.mode = 0;
			this.columnAdapterA.rows = new ArrayList<OrderLine>();
			// The single empty OrderLine is the header row the existing comment describes.
			this.columnAdapterA.rows.add(new OrderLine());
			this.columnAdapterA.columns = this.columnHeaders;
			this.columnAdapterA.transactionMode = this.noTransactions;
			this.columnListA.setAdapter(this.columnAdapterA);
		}
		else {
			this.scrollColumns.setVisibility(View.GONE);
			this.singleColumnLayout.setVisibility(View.VISIBLE);
			
			this.singleAdapterB = null;
			this.singleAdapterB = new SingleKolomAdapter(this);
			this.singleAdapterB.mode = 1;
			this.singleAdapterB.rows = new ArrayList<OrderLine>();
			this.singleAdapterB.showTransactionNumber = this.noTransactions;
			this.singleListB.setAdapter(this.singleAdapterB);
			
			this.singleAdapterA = null;
			this.singleAdapterA = new SingleKolomAdapter(this);
			this.singleAdapterA.mode = 0;
			this.singleAdapterA.rows = new ArrayList<OrderLine>();
			this.singleAdapterA.rows.add(new OrderLine());
			this.singleAdapterA.showTransactionNumber = this.noTransactions;
			this.singleListA.setAdapter(this.singleAdapterA);
		}
		
		// Gives the subtotal list an empty adapter only when subtotals are enabled. Otherwise any
		// previous adapter stays as it is.
		if (this.subtotalEnabled) {
			this.subtotalAdapter = null;
			this.subtotalAdapter = new ItemSummaryAdapter(this);
			this.subtotalAdapter.items = new ArrayList<OrderSummary>();
			this.subtotalList.setAdapter(this.subtotalAdapter);
		}
		
	}
	
	
	/**
	 * Sets every main-list row matching this product (itemId), unit position (unitPosition) and item
	 * note (remark, compared trimmed), with an empty cancel reason, to the given checked state.
	 */
	public final void setItemsChecked(int PLU, int SPosisi, String itemNote,
			boolean state, ListView sourceList, PerKolomAdapter pka, SingleKolomAdapter ska) {
		// First collects the matching positions, then clicks only the rows whose checked state
		// differs from the wanted one. Example: with three matches, two already checked and state
		// true, exactly one click is made.
		int x, y, z;
		ArrayList<Integer> rowIds = new ArrayList<Integer>();
		
		// Counts rows through the adapter for the active layout. The other adapter is never
		// dereferenced, so it may be null.
		z = (this.displayMode == 1 ? pka.getCount() : ska.getCount());
		
		for (x = 0; x < z; x = x + 1) {
			// All four tests use non-short-circuit &, so they are all evaluated for every row. A
			// row with a non-blank cancel reason is never selected.
			if ((PLU == (this.displayMode == 1 ? pka.rows.get(x).itemId :
					ska.rows.get(x).itemId)) &
					(SPosisi == (this.displayMode == 1 ? pka.rows.get(x).unitPosition :
							ska.rows.get(x).unitPosition)) &
					(itemNote.trim().equals((this.displayMode == 1 ? pka.rows.get(x).remark :
							ska.rows.get(x).remark).trim())) &
					((this.displayMode == 1 ? pka.rows.get(x).cancelReason :
							ska.rows.get(x).cancelReason).trim().equals("")))
				rowIds.add(x);
		}
		
		// performItemClick toggles the row through the list's choice mode and fires its item-click
		// listener, in the same way as a real tap.
		for (x = 0, y = rowIds.size(); x < y; x = x + 1) {
			if (state != sourceList.isItemChecked(rowIds.get(x)))
				sourceList.performItemClick(sourceList, rowIds.get(x),
						sourceList.getItemIdAtPosition(rowIds.get(x)));
		}
	}


}
