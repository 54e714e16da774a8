/*
 * Runs the list's multi-select action mode for whichever adapter owner.displayMode picks: 1 means
 * PerKolomAdapter, any other value SingleKolomAdapter. Each check change is mirrored into that
 * adapter's static checkedItems. The send action collects the row ids of the checked positions and
 * passes them, after a confirmation through owner.confirmDialog, to UpdateStatusTask as a JSON
 * string. Ending the mode resets the adapter's checked set. ListView positions index the adapter's
 * rows directly, so the list must be backed by the adapter that displayMode selects.
 */
package app.served.list;

import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import welneza.android.served.Modul.Outstanding;
import welneza.android.served.R;

import java.util.ArrayList;

public class MultiChoiceCallback implements ListView.MultiChoiceModeListener {
    public final PerKolomAdapter columnAdapter;
    public final ListView list;
    public final SingleKolomAdapter singleAdapter;
    public final Outstanding owner;

    public MultiChoiceCallback(Outstanding owner, ListView list, PerKolomAdapter columnAdapter, SingleKolomAdapter singleAdapter){
        this.owner = owner;
        this.list = list;
        this.columnAdapter = columnAdapter;
        this.singleAdapter = singleAdapter;
    }

    @Override
    public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.multiselect_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed on this call.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ms_kirim:
                // getCheckedItemPositions can hold positions whose value is false, which is why
                // each entry's value is tested before its id is taken.
                final SparseBooleanArray checkedPositions = list.getCheckedItemPositions();
                // Ids are stored as strings and ArrayList.toString joins them without quotes, so
                // ids 12 and 15 give the payload {"records":[12, 15]}.
                final ArrayList<String> records = new ArrayList<>();
                for (int i=0, n=checkedPositions.size(); i<n; i++)
                    if (checkedPositions.valueAt(i)){
                        // got your pos at i, record in your arraylist for later
                        records.add(""+(owner.displayMode ==1?columnAdapter.getItemId(checkedPositions.keyAt(i)):singleAdapter.getItemId(checkedPositions.keyAt(i))));
                    }
                // Each send tap replaces the dialog's listener, so the captured records and mode
                // always belong to the latest request; cancelling does nothing and leaves the
                // action mode open.
                owner.confirmDialog.listener = new ConfirmItemDialog.ConfirmListener(){
                    @Override
                    public void onConfirm(boolean persiapan, boolean siap, boolean antar) {
                        owner.new UpdateStatusTask(owner, mode, persiapan, siap, antar, "{\"records\":" + records + "}").execute();
                    }

                    @Override
                    public void onCancel() {
                    }
                };
                owner.confirmDialog.show(owner.getResources().getString(R.string.m_updatestatus) + " " + list.getCheckedItemCount() + " "+owner.getResources().getString(R.string.m_item)+" ?");
                return true;
            // Select-all follows the menu item's own checked flag: the first tap checks every row
            // and switches to the off icon, the next tap unchecks them all. Each setItemChecked
            // call also reaches onItemCheckedStateChanged.
            case R.id.ms_pilihsemua:
                if (item.isChecked()){
                    for (int i = 0; i < list.getCount(); i++)
                        list.setItemChecked(i, false);
                    item.setChecked(false);
                    item.setIcon(R.drawable.ic_action_checkall_on);
                } else{
                    for (int i = 0; i < list.getCount(); i++)
                        list.setItemChecked(i, true);
                    item.setChecked(true);
                    item.setIcon(R.drawable.ic_action_checkall_off);
                }
                return true;
            default:
                break;
        }
        // Items not handled above return false to report they were not consumed.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Replacing the set here keeps selections from one action mode out of the next.
        if (owner.displayMode ==1)
            columnAdapter.clearChecked();
        else
            singleAdapter.clearChecked();
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // With 3 rows checked the subtitle reads 3, a space, then the m_item string.
        final int checkedCount = list.getCheckedItemCount();
        mode.setTitle(owner.getResources().getString(R.string.m_updatestatus));
        mode.setSubtitle(checkedCount + " " + owner.getResources().getString(R.string.m_item));
        // Select-all also reports rows whose state did not change, so only a change is toggled.
        if (owner.displayMode ==1) {
            // checkedItems is static, so this reads whichever set the last constructor or
            // clearChecked created.
            if (checked != PerKolomAdapter.checkedItems.get(position))
                columnAdapter.toggleChecked(position);
        } else if (checked != SingleKolomAdapter.checkedItems.get(position))
            singleAdapter.toggleChecked(position);
    }

}
