/*
 * Builds each list row as a horizontal strip of TextViews, one per entry in columns, each as wide
 * as its ColumnInfo.width scaled by ScreenMetrics.density. mode 0 draws a bold header of column
 * titles. mode 1 fills every cell from the OrderLine at that position by matching the column title
 * against string resources, and tints the row from its cancel reason and waiting time. rows,
 * columns and mode must be set before the list asks for views. Font size and padding come from
 * configPrefs once, in the constructor, while checkedItems is static and is toggled and reset by
 * MultiChoiceCallback.
 */
package app.served.list;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.storage.DatabaseBackup;
import app.served.AppHelper;
import app.storage.ScreenMetrics;
import welneza.android.served.R;

import java.util.ArrayList;

public class PerKolomAdapter extends BaseAdapter {
    /**
     * Must be set before the list calls getCount; positions index it directly.
     */
    public ArrayList<OrderLine> rows;
    public ArrayList<ColumnInfo> columns;

    public int columnCount;
    /**
     * Static: constructing any PerKolomAdapter or calling clearChecked installs a fresh set for
     * every reader of this field. It holds only true entries, because toggleChecked deletes a key
     * instead of storing false.
     */
    public static SparseBooleanArray checkedItems;


    public int mode;
    public boolean transactionMode = false;
    public int fontSizeIndex;
    public String cellText;
    public boolean striped;
    public LinearLayout rowContainer;
    /**
     * Holds AppHelper.minutesBetween from the row's timestamp to now. It is recomputed per row in
     * mode 1 and read by both the background check and the wait column.
     */
    public int daysElapsed = 0;
    public int paddingX;
    public int paddingY;

    public Context context;

    /**
     * A missing key reads as false, so the first toggle stores true and the second removes the
     * key.
     */
    public void toggleChecked(int position){
        boolean value = !checkedItems.get(position);
        if (value)
            checkedItems.put(position, value);
        else
            checkedItems.delete(position);
    }

    public PerKolomAdapter(Context context){
        this.context = context;

        fontSizeIndex = DatabaseBackup.configPrefs.getInt("LISTVIEW_FONTSIZE", 0);

        // The value is truncated to int. For example, a density of 2.0 gives 10.
        paddingX = (int)(ScreenMetrics.density * 5.0);
        // For example, density 2.0 and LISTVIEW_TINGGI 1 give paddingX 10 and paddingY 20; with
        // the default 0 both are 10.
        paddingY = paddingX * (1 + DatabaseBackup.configPrefs.getInt("LISTVIEW_TINGGI", 0));
        checkedItems = new SparseBooleanArray();
    }

    public void clearChecked(){
        checkedItems = new SparseBooleanArray();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Returns the row's rowId, which MultiChoiceCallback sends as the record id.
        return rows.get(position).rowId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.mode2_listrowperkolom, parent, false);
        }

        // A recycled row view still holds its old cells, so every call clears the container and
        // rebuilds all TextViews.
        rowContainer = (LinearLayout) v.findViewById(R.id.md2lr_perkolom);
        rowContainer.removeAllViews();

        // Reset for each row so the first column always starts with listcol1_transp.
        striped = true;
        columnCount = columns.size();

        if (mode==1){
            cellText = "";

            daysElapsed = AppHelper.minutesBetween(rows.get(position).timestamp, AppHelper.now());
            // A blank cancelReason gives yellow once deadline is at most daysElapsed, e.g.
            // deadline 15 with 20 elapsed, and transparent before that; any nonblank reason gives
            // red whatever the time.
            if (rows.get(position).cancelReason.trim().equals(""))
                rowContainer.setBackgroundResource((rows.get(position).deadline <= daysElapsed)?R.drawable.c_listyellow_onpressblue:R.drawable.c_listtransparent_onpressblue);
            else
                rowContainer.setBackgroundResource(R.drawable.c_listred_onpressblue);
        }
        for (int j=0; j < columnCount ;j++) {
            TextView tv = new TextView(this.context);
            if (mode==0){
                cellText = this.columns.get(j).title;
                tv.setText(cellText);
            } else
            if (mode==1){
                // Cells are matched by comparing each column title with a string resource, so a
                // column title must equal its resource text exactly to be filled.
                if (columns.get(j).title.equals(context.getResources().getString(R.string.lcol_no)))
                    cellText = String.valueOf(position + 1);
                if (columns.get(j).title.equals(context.getResources().getString(R.string.lcol_jml)))
                    cellText = (rows.get(position).bonus?"*":"") + AppHelper.formatQuantity(String.valueOf(rows.get(position).amount));
                if (columns.get(j).title.equals(context.getResources().getString(R.string.lcol_nm)))
                    cellText = rows.get(position).itemName + (rows.get(position).remark.trim().equals("")?"":"\n"+rows.get(position).remark);
                // In transaction mode the transaction column shows invoiceNumber; otherwise the
                // table column shows table.
                if (transactionMode) {
                    if (columns.get(j).title.equals(context.getResources().getString(R.string.lcol_notransaksi)))
                        cellText = "" + rows.get(position).invoiceNumber;
                } else {
                    if (columns.get(j).title.equals(context.getResources().getString(R.string.lcol_ecerl)))
                        cellText = rows.get(position).table;
                }
                if (columns.get(j).title.equals(context.getResources().getString(R.string.lcol_psiap)))
                    cellText = (rows.get(position).preparing?"√":"");
                if (columns.get(j).title.equals(context.getResources().getString(R.string.lcol_siap)))
                    cellText = (rows.get(position).ready?"√":"");
                if (columns.get(j).title.equals(context.getResources().getString(R.string.lcol_antar)))
                    cellText = (rows.get(position).delivered?"√":"");
                // Takes characters 10 through 15 of the trimmed timestamp, so the timestamp must
                // be at least 16 characters long or substring throws.
                if (columns.get(j).title.equals(context.getResources().getString(R.string.lcol_pesan)))
                    cellText = (rows.get(position).timestamp.trim().substring(10,16));
                // Shows daysElapsed followed by a double quote, for example 20".
                if (columns.get(j).title.equals(context.getResources().getString(R.string.lcol_wt)))
                    cellText = (daysElapsed) + "\"";
                if (columns.get(j).title.equals(context.getResources().getString(R.string.lcol_alasanbtl)))
                    cellText = rows.get(position).cancelReason;
                if (columns.get(j).title.equals(context.getResources().getString(R.string.lcol_input)))
                    cellText = rows.get(position).inputLabel;
                tv.setText(cellText);
            }
            // Width in pixels is the column width times ScreenMetrics.density, truncated. For
            // example, 40 × 2.0 gives 80.
            tv.setLayoutParams(new LinearLayout.LayoutParams((int)(columns.get(j).width * ScreenMetrics.density), LinearLayout.LayoutParams.MATCH_PARENT));
            if (mode==0)
                tv.setTypeface(null, Typeface.BOLD);
            // fontSizeIndex 0 to 3 maps to 14, 18, 22 and 26 dip; any other value gives 30.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (fontSizeIndex == 0)?14:(fontSizeIndex == 1)?18:(fontSizeIndex == 2)?22:(fontSizeIndex == 3)?26:30);
            tv.setTextColor(context.getResources().getColor(R.color.white));

            // Data rows take paddingY above and below, while the header uses paddingX on every
            // side.
            if (mode==1)
                tv.setPadding(paddingX, paddingY, paddingX, paddingY);
            else
                tv.setPadding(paddingX, paddingX, paddingX, paddingX);
            tv.setGravity(columns.get(j).gravity);

            rowContainer.addView(tv);
            // striped flips after each cell, so cells 0, 2 and 4 get listcol1_transp and cells 1
            // and 3 get listcol2_transp.
            if (striped) {
                tv.setBackgroundColor(context.getResources().getColor(R.color.listcol1_transp));
                striped = false;
            } else {
                tv.setBackgroundColor(context.getResources().getColor(R.color.listcol2_transp));
                striped = true;
            }
        }
        return v;
    }
}
