/*
 * Builds the group picker from three group tables and writes the choice back to preferences. The
 * constructor reads the saved OR flag and three #-delimited id strings, fills one adapter per
 * table with rows whose HIDE_TAKING_ORDER is 0, and marks a row selected when its id is in the
 * saved string. The radio group chooses which of three stacked list layouts is in front. Each
 * header checkbox forwards its state to its adapter. Save rebuilds both id formats from the items'
 * selected flags.
 */
package app.served;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import app.storage.DatabaseBackup;
import app.storage.ScreenMetrics;

import welneza.android.served.R;

import java.util.ArrayList;

/**
 * Dialog for choosing items from three group tables. Each selection is saved to configPrefs twice: as
 * a #-delimited list and as a bracketed comma list. ScreenMetrics and configPrefs must already be set
 * by ServedActivity.initSettings.
 */
@SuppressLint("NewApi")
public class GroupPickerDialog {
	//Variabel Buat Dialog
	public Dialog dialog;
	/**
	 * Context used for the dialog and for the three adapters.
	 */
	public Context context;

	public RadioGroup groupRadio;
	public RadioButton group1Radio;
	public RelativeLayout listContainer;
	public LinearLayout group1Layout;
	public CheckBox group1Check;
	public ListView group1List;
	public LinearLayout group2Layout;
	public CheckBox group2Check;
	public ListView group2List;
	public LinearLayout group3Layout;
	public CheckBox group3Check;
	public ListView group3List;
	public ToggleButton orToggle;
	public Button saveButton;
	/**
	 * Each adapter's items list is the only source the save button reads, so selections must be
	 * made on these GroupItem objects.
	 */
	public GroupCheckAdapter adapter1, adapter2, adapter3;
	/**
	 * Scratch reference used only while rows are loaded; it is reset to null after each row is
	 * added.
	 */
	public GroupItem currentItem = null;
	
	public SQLiteDatabase database;
	/**
	 * One field reused for all three queries; each cursor is closed before the next query replaces
	 * it.
	 */
	public Cursor cursor;
	
	/**
	 * Only seeds the toggle; the save button reads orToggle directly, not this field.
	 */
	public boolean orMode;
	/**
	 * Used only during construction to decide which rows start selected; saving never updates
	 * them.
	 */
	public String group1Ids, group2Ids, group3Ids;
	
	//Constructor.
	public GroupPickerDialog(Context context, SQLiteDatabase database) {
		this.context = context;
		this.database = database;
		dialog = new Dialog(this.context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.konfigdlg_md2pilihgroup);
		// Cancelling closes the dialog without touching preferences, so only the save button
		// stores changes.
		dialog.setCancelable(true);
		
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		layoutParams.dimAmount = 0.6f;
		dialog.getWindow().setAttributes(layoutParams);
		// Sized in pixels from ScreenMetrics: a 1080 by 1920 screen gives 1060 wide and 1920 * 8 /
		// 10 = 1536 high.
		dialog.getWindow().setLayout((int) ScreenMetrics.width - 20, (int) ScreenMetrics.height * 8 / 10);
		
		groupRadio = (RadioGroup) dialog.findViewById(R.id.dlkfmd2pgi_grp_rg);
		group1Radio = (RadioButton) dialog.findViewById(R.id.dlkfmd2pgi_grp1_rg);
		RadioButton group2Radio = (RadioButton) dialog.findViewById(R.id.dlkfmd2pgi_grp2_rg);
		RadioButton group3Radio = (RadioButton) dialog.findViewById(R.id.dlkfmd2pgi_grp3_rg);
		
		listContainer = (RelativeLayout) dialog.findViewById(R.id.dlkfmd2pgi_listview_rl);
		
		group1Layout = (LinearLayout) dialog.findViewById(R.id.dlkfmd2pgi_grp1_ll);
		group1Check = (CheckBox) dialog.findViewById(R.id.dlkfmd2pgi_grp1_cb);
		group1List = (ListView) dialog.findViewById(R.id.dlkfmd2pgi_grp1_lv);
		
		group2Layout = (LinearLayout) dialog.findViewById(R.id.dlkfmd2pgi_grp2_ll);
		group2Check = (CheckBox) dialog.findViewById(R.id.dlkfmd2pgi_grp2_cb);
		group2List = (ListView) dialog.findViewById(R.id.dlkfmd2pgi_grp2_lv);
		
		group3Layout = (LinearLayout) dialog.findViewById(R.id.dlkfmd2pgi_grp3_ll);
		group3Check = (CheckBox) dialog.findViewById(R.id.dlkfmd2pgi_grp3_cb);
		group3List = (ListView) dialog.findViewById(R.id.dlkfmd2pgi_grp3_lv);
		
		orToggle = (ToggleButton) dialog.findViewById(R.id.dlkfeg_kondisiOR_bt);
		saveButton = (Button) dialog.findViewById(R.id.dlkfeg_simpan_bt);
		
		// Defaults of false and "" apply on first use, so no row starts selected.
		orMode = DatabaseBackup.configPrefs.getBoolean("MD2_PILIH_GRPKONDISI_OR", false);
		group1Ids = DatabaseBackup.configPrefs.getString("MD2_PILIH_GRP1_ID", "");
		group2Ids = DatabaseBackup.configPrefs.getString("MD2_PILIH_GRP2_ID", "");
		group3Ids = DatabaseBackup.configPrefs.getString("MD2_PILIH_GRP3_ID", "");
		
		orToggle.setChecked(orMode);
		
		groupRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.dlkfmd2pgi_grp1_rg:
						showLayout(GroupPickerDialog.this, group1Layout);
						break;
					case R.id.dlkfmd2pgi_grp2_rg:
						showLayout(GroupPickerDialog.this, group2Layout);
						break;
					case R.id.dlkfmd2pgi_grp3_rg:
						showLayout(GroupPickerDialog.this, group3Layout);
						break;
				}
			}
		});
		
		// Set after the radio listener is registered, so when this changes the checked button the
		// listener brings group 1's layout to the front.
		group1Radio.setChecked(true);
		
		group1Check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// adapter1 to adapter3 are assigned further down; these listeners read the fields
				// only when they fire, after construction has finished.
				adapter1.setAllChecked(isChecked);
			}
		});
		
		group2Check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				adapter2.setAllChecked(isChecked);
			}
		});
		
		group3Check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				adapter3.setAllChecked(isChecked);
			}
		});
		
		adapter1 = null;
		adapter1 = new GroupCheckAdapter(this.context);
		adapter1.items = new ArrayList<GroupItem>();
		
		// Rows come back sorted by group name, and that order becomes the list order.
		cursor = this.database.query("T_GroupStk1", null, "HIDE_TAKING_ORDER=0", null, null, null, "NAMA_GROUP1");
		if(cursor.getCount() > 0) {
			if(cursor.moveToFirst()) {
				do {
					currentItem = new GroupItem();
					currentItem.groupId = cursor.getInt(cursor.getColumnIndex("_ID"));
					currentItem.groupName = cursor.getString(cursor.getColumnIndex("NAMA_GROUP1"));
					// Matching "#id#" with both delimiters keeps id 1 from matching a saved
					// "#12#", since "#1#" is not in that string.
					currentItem.selected = group1Ids.contains("#" + currentItem.groupId + "#");
					adapter1.items.add(currentItem);
					currentItem = null;
				} while(cursor.moveToNext());
			}
		}
		cursor.close();
		
		adapter2 = null;
		adapter2 = new GroupCheckAdapter(this.context);
		adapter2.items = new ArrayList<GroupItem>();
		
		cursor = this.database.query("T_GroupStk2", null, "HIDE_TAKING_ORDER=0", null, null, null, "NAMA_GROUP2");
		if(cursor.getCount() > 0) {
			if(cursor.moveToFirst()) {
				do {
					currentItem = new GroupItem();
					currentItem.groupId = cursor.getInt(cursor.getColumnIndex("_ID"));
					currentItem.groupName = cursor.getString(cursor.getColumnIndex("NAMA_GROUP2"));
					currentItem.selected = group2Ids.contains("#" + currentItem.groupId + "#");
					adapter2.items.add(currentItem);
					currentItem = null;
				} while(cursor.moveToNext());
			}
		}
		cursor.close();
		
		adapter3 = null;
		adapter3 = new GroupCheckAdapter(this.context);
		adapter3.items = new ArrayList<GroupItem>();
		
		cursor = this.database.query("T_GroupStk3", null, "HIDE_TAKING_ORDER=0", null, null, null, "NAMA_GROUP3");
		if(cursor.getCount() > 0) {
			if(cursor.moveToFirst()) {
				do {
					currentItem = new GroupItem();
					currentItem.groupId = cursor.getInt(cursor.getColumnIndex("_ID"));
					currentItem.groupName = cursor.getString(cursor.getColumnIndex("NAMA_GROUP3"));
					currentItem.selected = group3Ids.contains("#" + currentItem.groupId + "#");
					adapter3.items.add(currentItem);
					currentItem = null;
				} while(cursor.moveToNext());
			}
		}
		cursor.close();
		
		group1List.setAdapter(adapter1);
		
		group2List.setAdapter(adapter2);
		
		group3List.setAdapter(adapter3);
		
		// Both preference formats are built from the same item lists, so they always describe the
		// same selection; commit writes them before the dialog closes.
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SharedPreferences.Editor editor = DatabaseBackup.configPrefs.edit();
				editor.putBoolean("MD2_PILIH_GRPKONDISI_OR", orToggle.isChecked());
				editor.putString("MD2_PILIH_GRP1_ID", buildIdString(adapter1.items));
				editor.putString("MD2_PILIH_GRP2_ID", buildIdString(adapter2.items));
				editor.putString("MD2_PILIH_GRP3_ID", buildIdString(adapter3.items));
				editor.putString("MD2_PILIH_GRP1_ID_KURUNG", buildBracketedIds(adapter1.items));
				editor.putString("MD2_PILIH_GRP2_ID_KURUNG", buildBracketedIds(adapter2.items));
				editor.putString("MD2_PILIH_GRP3_ID_KURUNG", buildBracketedIds(adapter3.items));
				editor.commit();
				dialog.dismiss();
			}
		});
	}
	
	public static void showLayout(GroupPickerDialog picker, LinearLayout layout) {
		// bringChildToFront raises the chosen layout in the RelativeLayout's drawing order so it
		// covers the other two lists.
		picker.listContainer.bringChildToFront(layout);
		picker.listContainer.invalidate();
	}
	
	// Semua group terpilih menghasilkan string kosong (tanpa filter)
	public final String buildIdString(ArrayList<GroupItem> items) {
		// Builds "#id#id#" from selected items in list order: with ids 3, 7 and 9 and only 3 and 9
		// selected, the loop gives "#3#9".
		String result = "";
		boolean allSelected = true;
		for(GroupItem item : items) {
			if(item.selected) result += "#" + item.groupId;
			else allSelected = false;
		}
		// A closing "#" is appended only when something was selected, so "#3#9" becomes "#3#9#".
		// When nothing is selected the result stays "", the same as when all are selected or the
		// list is empty.
		if(!(allSelected)) result += result.trim().equals("") ? "" : "#";
		else result = "";
		return result;
	}
	
	public final String buildBracketedIds(ArrayList<GroupItem> items) {
		// Builds a comma list without a leading comma: with 3 and 9 selected the loop gives "3,9".
		String result = "";
		boolean allSelected = true;
		for(GroupItem item : items) {
			if(item.selected) result += (result.trim().equals("") ? "" : ",") + item.groupId;
			else allSelected = false;
		}
		// The comma list is wrapped only when some, but not all, items are selected: "3,9" becomes
		// "(3,9)". With none selected, all selected or an empty list, it returns "".
		if(!(allSelected || result.trim().equals(""))) result = "(" + result + ")";
		else result = "";
		return result;
	}
	
}
