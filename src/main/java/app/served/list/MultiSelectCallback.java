/*
 * Runs the contextual action mode of a multi-choice list that updates order status in bulk.
 * Select-all checks or clears every list position. Send gathers the ids of the checked rows from
 * the adapter chosen by activity.displayMode (1 means the column adapter), then shows a confirm
 * dialog whose confirm starts UpdateStatusTask. While the mode is open,
 * DatabaseBackup.kontrolActive is true, the pause toggle is unchecked, and refreshRunnable is
 * rescheduled on every check change. Closing the mode clears the adapter's check state and cancels
 * the runnable.
 */
package app.served.list;

import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import app.storage.DatabaseBackup;

import welneza.android.served.Modul.Mode2;
import welneza.android.served.R;

import java.util.ArrayList;

public class MultiSelectCallback implements AbsListView.MultiChoiceModeListener
{
    public final Mode2 activity;
    public final ListView listView;
    public final SingleKolomAdapter singleAdapter;
    public final PerKolomAdapter columnAdapter;
    public MultiSelectCallback(Mode2 activity,ListView listView,PerKolomAdapter columnAdapter, SingleKolomAdapter singleAdapter)
    {
      this.activity = activity;
        this.listView = listView;
        this.columnAdapter = columnAdapter;
        this.singleAdapter = singleAdapter;
    }
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) 
    {
        int itemId = item.getItemId();
        switch (itemId) 
        {
            case R.id.ms_pilihsemua:
              // The menu item's checked flag records whether everything was last selected, so one
              // button alternates between selecting all and clearing all.
              if (item.isChecked())
              {
                for(int i=0;i<listView.getCount();i++)                
                  listView.setItemChecked(i, false);
                item.setChecked(false);
                item.setIcon(R.drawable.ic_action_checkall_on);
              }
              else
              {
                for(int i=0;i<listView.getCount();i++)                
                  listView.setItemChecked(i, true);
                item.setChecked(true);
                item.setIcon(R.drawable.ic_action_checkall_off);
              }
              return true;
          case R.id.ms_kirim:
          {
            SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
            final ArrayList<String> ids = new ArrayList<String>();
            // Positions that were unchecked can stay in the array with a false value, so they are
            // skipped rather than sent.
            for (int i=0, l=checkedItems.size(); i<l; i++)
            {
              if (!checkedItems.valueAt(i)) continue;
              // Each id is a number as text. ids.toString then gives a list such as [4, 7], which
              // makes the payload {"records":[4, 7]}.
              ids.add(""+(activity.displayMode == 1 ? columnAdapter.getItemId(checkedItems.keyAt(i)) : singleAdapter.getItemId(checkedItems.keyAt(i))));
            }
            // The listener is replaced each time Send is pressed, so only the latest selection is
            // used. Cancelling does nothing and leaves the action mode open.
            activity.confirmDialog.listener = new ConfirmItemDialog.ConfirmListener() 
            {
              public void onConfirm(boolean persiapanChecked, boolean siapChecked, boolean deliverChecked) 
              {
                  // Set before the task starts so that onDestroyActionMode skips its processButton
                  // click.
                  activity.reloadPending = true;
                  activity.new UpdateStatusTask(activity, mode, persiapanChecked, siapChecked, deliverChecked, "{\"records\":"+ids+"}").execute(); 
              };
              public void onCancel(){};
            };
            activity.confirmDialog.show(activity.getResources().getString(R.string.m_updatestatus)+" "+listView.getCheckedItemCount()+" "+activity.getResources().getString(R.string.m_item)+" ?");
            return true;
          }
        }
        // Returning false for any other item leaves it unhandled by this callback.
        return false;
    }
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) 
    {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.multiselect_menu, menu);
        menu.findItem(R.id.ms_pilihsemua).setVisible(activity.selectAllEnabled);
        // Keeps the flag raised for as long as the action mode is open, and onDestroyActionMode
        // lowers it.
        DatabaseBackup.kontrolActive = true;
        if (activity.pauseToggle.isChecked())
        {
          activity.pauseToggle.setChecked(false);
        }
        // Arms refreshRunnable to run timeoutMillis after the mode opens, unless a check change
        // reschedules it first.
        activity.refreshHandler.postDelayed(activity.refreshRunnable, activity.timeoutMillis);
        return true;
    }
    @Override
    public void onDestroyActionMode(ActionMode mode) 
    {
        if (activity.displayMode == 1) columnAdapter.clearChecked();
        else singleAdapter.clearChecked();
        activity.refreshHandler.removeCallbacks(activity.refreshRunnable);
        DatabaseBackup.kontrolActive = false;
        // Without a pending reload, the list is refreshed by simulating a press of processButton.
        if (!activity.reloadPending) activity.processButton.callOnClick();
        activity.onImportFinished();
    }
    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) 
    {
        final int checkedCount = listView.getCheckedItemCount();

        mode.setTitle(activity.getResources().getString(R.string.m_updatestatus));
        mode.setSubtitle(checkedCount + " " + activity.getResources().getString(R.string.m_item));
        // Select-all also reports rows whose state did not change: only a change is toggled.
        if (activity.displayMode == 1) {
          // The adapter toggle is used only when its stored state differs from the list's, which
          // keeps the two in step.
          if (checked != PerKolomAdapter.checkedItems.get(position)) columnAdapter.toggleChecked(position);
        }
        else if (checked != SingleKolomAdapter.checkedItems.get(position)) singleAdapter.toggleChecked(position);
        // Removing the callback before posting it again leaves only one pending run, counted from
        // the latest check change.
        activity.refreshHandler.removeCallbacks(activity.refreshRunnable);
        activity.refreshHandler.postDelayed(activity.refreshRunnable, activity.timeoutMillis);
    }
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu)
    {
      // Returning false reports that the menu was not changed.
      return false;
    }
}
