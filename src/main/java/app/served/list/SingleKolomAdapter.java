/*
 * Draws each row from a fixed layout with named views for quantity, name, transaction number,
 * table, the three status flags, wait, input and notes, instead of building one cell per column.
 * mode 0 shows a bold header that labels the status views; mode 1 fills every view from the
 * OrderLine at that position and tints the row from its cancel reason and waiting time, using the
 * same rule as PerKolomAdapter. The view fields are looked up again on every getView, so they
 * describe only the row bound last. checkedItems is static and is toggled and reset by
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

public class SingleKolomAdapter extends BaseAdapter {
    public ArrayList<OrderLine> rows;
    /**
     * Computed once in the constructor from fontSizeIndex and applied to every text view in
     * getView.
     */
    public int textSize;
    public int paddingSmall;
    public int paddingLarge;
    /**
     * These view fields are overwritten on each getView call, so outside that call they refer to
     * the last row bound.
     */
    public TextView quantityText;
    public TextView nameText;
    public TextView notesText;
    public TextView noTransaksiText;
    public TextView ecerText;
    public TextView wtText;
    public TextView persiapanText;
    public TextView siapText;
    public TextView antarText;
    public TextView inputText;
    public LinearLayout notesLayout;
    public LinearLayout rowLayout;
    public LinearLayout paddingLayout;
    /**
     * Static: constructing any SingleKolomAdapter or calling clearChecked installs a fresh set for
     * every reader. It holds only true entries.
     */
    public static SparseBooleanArray checkedItems;

    public boolean showTransactionNumber = false;
    public int mode;
    public int fontSizeIndex;
    /**
     * Holds AppHelper.minutesBetween from the row's timestamp to now, set per row in mode 1 and
     * shown by the wait view.
     */
    public int daysElapsed = 0;

    public Context context;

    /**
     * A missing key reads as false, so the first toggle stores true and the second deletes the
     * key.
     */
    public void toggleChecked(int position){
        boolean value = !checkedItems.get(position);
        if (value)
            checkedItems.put(position, value);
        else
            checkedItems.delete(position);
    }

    public SingleKolomAdapter(Context context){
        this.context = context;

        fontSizeIndex = DatabaseBackup.configPrefs.getInt("LISTVIEW_FONTSIZE", 0);

        // The value is truncated to int. For example, a density of 2.0 gives 10.
        paddingSmall = (int)(ScreenMetrics.density * 5.0);
        // For example, density 2.0 and LISTVIEW_TINGGI 2 give paddingSmall 10 and paddingLarge 30.
        paddingLarge = paddingSmall * (1 + DatabaseBackup.configPrefs.getInt("LISTVIEW_TINGGI", 0));
        checkedItems = new SparseBooleanArray();

        // fontSizeIndex 0 to 3 maps to 14, 18, 22 and 26 dip; any other value gives 30.
        textSize = (fontSizeIndex==0)?14:(fontSizeIndex==1)?18:(fontSizeIndex==2)?22:(fontSizeIndex==3)?26:30;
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
            v = inflater.inflate(R.layout.mode2_listrowsatukolom, parent, false);
        }

        // Every lookup is repeated on each call because the fields are shared and a recycled view
        // can come from any earlier position.
        rowLayout = (LinearLayout) v.findViewById(R.id.md2lr_satukolom);
        paddingLayout = (LinearLayout) v.findViewById(R.id.md2lr_satukolomrowpadding_ll);
        quantityText = (TextView) v.findViewById(R.id.md2lrlw_jumlah_tv);
        nameText = (TextView) v.findViewById(R.id.md2lrlw_nama_tv);
        noTransaksiText = (TextView) v.findViewById(R.id.md2lrlw_notransaksi_tv);
        ecerText = (TextView) v.findViewById(R.id.md2lrlw_eceranlist_tv);
        persiapanText = (TextView) v.findViewById(R.id.md2lrlw_persiapan_tv);
        siapText = (TextView) v.findViewById(R.id.md2lrlw_siap_tv);
        antarText = (TextView) v.findViewById(R.id.md2lrlw_antar_tv);
        wtText = (TextView) v.findViewById(R.id.md2lrlw_wt_tv);
        inputText = (TextView) v.findViewById(R.id.md2lrlw_input_tv);
        notesLayout = (LinearLayout) v.findViewById(R.id.md2lrlw_catatan_ll);
        notesText = (TextView) v.findViewById(R.id.md2lrlw_catatan_tv);


        if (mode==1){
            daysElapsed = AppHelper.minutesBetween(rows.get(position).timestamp, AppHelper.now());
            // A blank cancelReason gives yellow once deadline is at most daysElapsed, e.g.
            // deadline 10 with 12 elapsed, and transparent before that; any nonblank reason gives
            // red.
            if (rows.get(position).cancelReason.trim().equals(""))
                rowLayout.setBackgroundResource((rows.get(position).deadline <= daysElapsed)?R.drawable.c_listyellow_onpressblue:R.drawable.c_listtransparent_onpressblue);
            else
                rowLayout.setBackgroundResource(R.drawable.c_listred_onpressblue);
        }

        // When showTransactionNumber is true the transaction number is shown and the table hidden; when
        // false the reverse.
        noTransaksiText.setVisibility(showTransactionNumber ? View.VISIBLE : View.GONE);
        ecerText.setVisibility(showTransactionNumber ? View.GONE : View.VISIBLE);

        // Sizes are set on all ten text views on every call, since a recycled view keeps its
        // earlier settings.
        quantityText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        noTransaksiText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        ecerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        persiapanText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        siapText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        antarText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        wtText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        inputText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        notesText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

        // In mode 0 only the three status views get text here; the other views keep the text
        // already in them.
        if (mode==0){
            quantityText.setTypeface(null, Typeface.BOLD);
            nameText.setTypeface(null, Typeface.BOLD);
            noTransaksiText.setTypeface(null, Typeface.BOLD);
            ecerText.setTypeface(null, Typeface.BOLD);
            persiapanText.setTypeface(null, Typeface.BOLD);
            siapText.setTypeface(null, Typeface.BOLD);
            antarText.setTypeface(null, Typeface.BOLD);
            wtText.setTypeface(null, Typeface.BOLD);
            inputText.setTypeface(null, Typeface.BOLD);

            // The header uses paddingSmall above and below, while data rows use paddingLarge.
            paddingLayout.setPadding(0, paddingSmall, 0, paddingSmall);

            persiapanText.setText(context.getResources().getString(R.string.lcol_psiap));
            siapText.setText(context.getResources().getString(R.string.lcol_siap));
            antarText.setText(context.getResources().getString(R.string.lcol_antar));
        } else {
            paddingLayout.setPadding(0, paddingLarge, 0, paddingLarge);
            // The quantity gets a leading * when bonus is set, matching the column adapter.
            quantityText.setText((rows.get(position).bonus?"*":"") + AppHelper.formatQuantity(String.valueOf(rows.get(position).amount)));
            nameText.setText(rows.get(position).itemName);
            // Both the transaction number and the table are filled; the visibility set from
            // showTransactionNumber decides which one appears.
            noTransaksiText.setText("" + rows.get(position).invoiceNumber);
            ecerText.setText(rows.get(position).table);
            // INVISIBLE keeps each flag's space, so the status views stay aligned from row to row.
            persiapanText.setVisibility(rows.get(position).preparing ? View.VISIBLE : View.INVISIBLE);
            siapText.setVisibility(rows.get(position).ready ? View.VISIBLE : View.INVISIBLE);
            antarText.setVisibility(rows.get(position).delivered ? View.VISIBLE : View.INVISIBLE);
            wtText.setText((daysElapsed) +  "\"");
            inputText.setText(rows.get(position).inputLabel);

            // The notes row is removed with GONE when remark is empty or only whitespace.
            if (rows.get(position).remark.trim().equals(""))
                notesLayout.setVisibility(View.GONE);
            else {
                notesLayout.setVisibility(View.VISIBLE);
                notesText.setText(rows.get(position).remark);
            }
        }
        return v;
    }
}
