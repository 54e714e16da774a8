/*
 * Shows order rows as a grid of eight fixed columns, with one TextView per cell inside each list
 * row. The constructor builds the column titles, widths and gravities once. getView then builds
 * every row from those arrays. listMode picks what getCount and getView produce: a single header
 * row, one row per OrderRecord, or a single empty row that is either stretched or bold.
 * checkedStates is a static map shared by every instance. clearChecked replaces it, and
 * toggleChecked flips one position in it.
 */
package app.served.list;

import app.served.AppHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.storage.DatabaseBackup;
import app.storage.ScreenMetrics;

import welneza.android.served.R;

import java.util.ArrayList;

public class ColumnListAdapter extends ArrayAdapter
{
  public final Context context;
  /**
   * Picks the row kind for the whole adapter. Every mode except 1 renders exactly one row, and no
   * OrderRecord is read for it.
   */
  public int listMode; // 0 = header row, 1 = data rows, 2 = stretched empty row, 3 = bold empty row
  /**
   * Holds only checked positions. Unchecking deletes the key, so any position that is absent reads
   * as false.
   */
  public static SparseBooleanArray checkedStates;
  public int highlightMode;
  public ArrayList<OrderRecord> rows;
  /**
   * The four arrays run in parallel, one entry per column, and getView uses index i into all of
   * them. The widths are unscaled dp numbers stored as text, and the gravities are Gravity flags
   * stored as text.
   */
  public String[] columnTitles = new String[]{}; // The titles for the columns 
  public String[] columnWidths = new String[]{}; // The widths for the columns
  public String[] columnAligns = new String[]{}; // The gravity flags for the columns
  public String[] cellTexts = new String[]{}; // The actual cell texts for the columns
  
  public ColumnListAdapter(Context context, SQLiteDatabase database, int listMode, ArrayList<OrderRecord> rows, int highlightMode)
  {
    super(context, R.layout.list_row_ms);
    this.context = context;
    this.listMode = listMode;
    this.highlightMode = highlightMode;
    this.rows = rows;
    checkedStates = new SparseBooleanArray();
    ArrayList<String> columnTitleList = new ArrayList<String>();
    ArrayList<String> columnWidthList = new ArrayList<String>();
    ArrayList<String> columnAlignList = new ArrayList<String>();
    double widthMultiplier = 0;
    int fontSizeKey = DatabaseBackup.configPrefs.getInt("LISTVIEW_FONTSIZE", 0);
    // Font size key 0 gives 1, key 1 gives 1.2, and any other value gives 1.4. The columns widen
    // as the text grows, so with key 1 the quantity column is about 84 instead of 70.
    widthMultiplier = fontSizeKey==0
                      ? 1
                      : fontSizeKey==1
                        ? 1.2
                        : 1.4;
    // The first header cell shows the record count instead of a title, so 12 rows show "12". If
    // rows is null, the cell is empty.
    columnTitleList.add(rows!=null ? (rows.size()+"") : "");
    columnWidthList.add(36*widthMultiplier+"");
    columnAlignList.add(String.valueOf(Gravity.TOP | Gravity.RIGHT));

    columnTitleList.add(context.getResources().getString(R.string.lcol_jml));
    columnWidthList.add(70*widthMultiplier+"");
    columnAlignList.add(String.valueOf(Gravity.TOP | Gravity.RIGHT));

    columnTitleList.add(context.getResources().getString(R.string.lcol_nm));
    columnWidthList.add(170*widthMultiplier+"");
    columnAlignList.add(String.valueOf(Gravity.TOP | Gravity.LEFT));

    columnTitleList.add(context.getResources().getString(R.string.lcol_meja));
    columnWidthList.add(100*widthMultiplier+"");
    columnAlignList.add(String.valueOf(Gravity.TOP | Gravity.LEFT));

    columnTitleList.add(context.getResources().getString(R.string.lcol_siap));
    columnWidthList.add(60*widthMultiplier+"");
    columnAlignList.add(String.valueOf(Gravity.TOP | Gravity.CENTER_HORIZONTAL));

    columnTitleList.add(context.getResources().getString(R.string.lcol_antar));
    columnWidthList.add(60*widthMultiplier+"");
    columnAlignList.add(String.valueOf(Gravity.TOP | Gravity.CENTER_HORIZONTAL));

    columnTitleList.add(context.getResources().getString(R.string.lcol_pesan));
    columnWidthList.add(60*widthMultiplier+"");
    columnAlignList.add(String.valueOf(Gravity.TOP | Gravity.CENTER_HORIZONTAL));

    columnTitleList.add(context.getResources().getString(R.string.lcol_wt));
    columnWidthList.add(50*widthMultiplier+"");
    columnAlignList.add(String.valueOf(Gravity.TOP | Gravity.RIGHT));

    // Passing the empty arrays to toArray makes it allocate new arrays of the right length.
    columnTitles = columnTitleList.toArray(columnTitles);
    columnWidths = columnWidthList.toArray(columnWidths);
    columnAligns = columnAlignList.toArray(columnAligns);
  }
  @Override
  public Object getItem(int index) {return rows.get(index);};
  
  public int getCount() 
  {
    // A null list gives no rows. The header, stretched and bold modes give one row, and data mode
    // gives one row per record.
    return rows==null ? 0 : listMode!=1 ? 1 : rows.size();
  }
  public static void clearChecked()
  {
    checkedStates = new SparseBooleanArray();
  }
  @Override
  public long getItemId(int index) 
  {    
    return rows.get(index).id;
  }
  public static void toggleChecked(int index)
  {
    // A missing key reads as false, so the first toggle of a position checks it.
    boolean isChecked = !checkedStates.get(index);
    if (isChecked) checkedStates.put(index, isChecked);
    else checkedStates.delete(index);
  }
  public View getView(int position, View rowView, ViewGroup parent) 
  {
    OrderRecord record = null;
    boolean colored = false;
    if (rowView == null) 
    {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // A view is inflated only when there is none to recycle. A recycled row keeps its
      // background, but its old cells are cleared next.
      rowView = inflater.inflate(R.layout.list_row_ms, parent, false);
      rowView.setBackgroundResource(R.drawable.c_list_onpress_red);
    }
    LinearLayout row = (LinearLayout) rowView.findViewById(R.id.listrow0_ms);
    // Cells are rebuilt on every call. Without this, a recycled row would add eight more cells to
    // the ones it already holds.
    row.removeAllViews();
    if (listMode==1)
    {
      record = rows.get(position);
      ArrayList<String> cellTextslist = new ArrayList<String>();
      cellTextslist.add(String.valueOf(position + 1)); 	// row number
      cellTextslist.add((record.bonus?"*":"") + AppHelper.formatQuantity(String.valueOf(record.quantity)) + " " +  record.unit);
      // note must be non-null; a non-blank note goes on a second line under the item name.
      cellTextslist.add(record.itemName + (record.note.trim().equals("") ? "" : ("\n" + record.note)));
      cellTextslist.add(record.table);
      cellTextslist.add(record.ready ? "√" : "");
      cellTextslist.add(record.delivered ? "√" : "");
      // Takes characters 10 to 15 of the date string, so the date must be at least 16 characters
      // long or this throws.
      cellTextslist.add(record.date.substring(10, 16));
      cellTextslist.add(AppHelper.minutesBetween(record.date, AppHelper.now())+" \"");
      cellTexts = cellTextslist.toArray(cellTexts);
      // Mode 1 tracks ready and every other mode tracks delivered. The text colour changes only
      // when the mode is 1 (green) or 2 (yellow).
      colored = highlightMode==1 ? record.ready : record.delivered;
    }
    // j always equals i. It only drives the alternating column backgrounds.
    for (int i = 0, j=0; i< columnTitles.length; i++, j++) 
    {
      TextView textView = new TextView(context);
      // Data rows read cellTexts, which was filled just above. The stretched and bold empty rows
      // show blank cells.
      textView.setText(listMode == 0 ? columnTitles[i] : listMode == 1 ? cellTexts[i] : "");
      // Pixel width is the column width times ScreenMetrics.density, truncated; mode 2 uses a
      // 9999-pixel height to stretch the empty row.
      textView.setLayoutParams(new LinearLayout.LayoutParams((int) (Double.parseDouble(columnWidths[i]) * ScreenMetrics.density), listMode==2 ? 9999 : LinearLayout.LayoutParams.MATCH_PARENT));
      if ( (listMode == 0) | (listMode == 3))
      {
        textView.setTypeface(null, Typeface.BOLD);
      }
      int fontSizeKey = DatabaseBackup.configPrefs.getInt("LISTVIEW_FONTSIZE", 0);
      // Keys 0 to 3 give 14, 18, 22 and 26 dp, and any higher key gives 30. The constructor's
      // multiplier only tells key 0 and key 1 apart.
      textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeKey==0 ? 14 : fontSizeKey==1 ? 18 : fontSizeKey==2 ? 22 : fontSizeKey==3 ? 26 : 30);
      int textColor = R.color.colisttext_t;
      if (highlightMode==1 && colored)
        textColor = R.color.green_selected;
      if (highlightMode==2 && colored)
        textColor = R.color.yellow_selected;
      textView.setTextColor(context.getResources().getColor(textColor));
      int padL = (int) (5.0 * ScreenMetrics.density);
      int padR = (int) (5.0 * ScreenMetrics.density);
      // For example, at density 2 padL is 10 px, and a LISTVIEW_TINGGI of 2 gives data rows 30 px
      // top and bottom padding. The other row kinds keep 10 px.
      int padLRTB = (1 + DatabaseBackup.configPrefs.getInt("LISTVIEW_TINGGI", 0)) * padL;
      if (listMode == 1) textView.setPadding(padL, padLRTB, padR, padLRTB);
      else textView.setPadding(padL, padL, padR, padL);
      textView.setGravity(Integer.parseInt(columnAligns[i]));
      row.addView(textView);
      // j-(j/2)*2 is the remainder j modulo 2. Even columns get listcol1 and odd columns get
      // listcol2.
      textView.setBackgroundColor( j-(j/2)*2==0? context.getResources().getColor(R.color.listcol1_transp): context.getResources().getColor(R.color.listcol2_transp));
    }
    return rowView;
  }
}
