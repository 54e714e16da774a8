/*
 * Exercises the Mode1 screen against the orders that importAsAdmin puts on the test server. open
 * writes the part and group choices before building the activity, then waits until kontrolActive
 * is false and infoText is empty, which the tests treat as a finished sync. Rows are compared by
 * id, and list actions go through the list's contextual action mode, read by reflection. Other
 * tests hold background tasks to pause or overlap a sync, and one corrupts a seeded line.
 */
package welneza.android.served.Modul;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;


import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import app.served.list.ColumnListAdapter;
import app.served.list.DataSyncActivity;
import app.served.list.OrderRecord;
import app.storage.DatabaseBackup;
import welneza.android.served.R;
import welneza.android.served.ServedTestCase;

import static org.junit.Assert.*;

public class Mode1Test extends ServedTestCase {
    private Mode1 open(int bagian, String groups) {
        // Both keys are written before setup, so the new activity starts with this part and group
        // choice; an empty group string means no group pick.
        prefs("GFKonfig").edit().putInt("MD1_UNTUK_BAGIAN", bagian).putString("MD1_UNTUK_BAGIAN_GRP1_ID", groups).commit();
        Mode1 m = Robolectric.buildActivity(Mode1.class).setup().get();
        until(() -> !DatabaseBackup.kontrolActive && m.infoText.getText().length() == 0);
        return m;
    }

    private static List<Integer> ids(List<OrderRecord> rows) {
        List<Integer> ids = new ArrayList<>();
        for (OrderRecord r : rows) ids.add(r.id);
        return ids;
    }

    @Test
    public void confirmedReadyLinesArePostedAndTheListsReload() {
        importAsAdmin();
        Mode1 m = open(0, "");
        assertEquals(List.of(1001, 1005), ids(m.adapter1.rows));
        assertEquals(List.of(1001, 1002, 1005), ids(m.adapter2.rows));
        m.list2.setItemChecked(0, true);
        // mChoiceActionMode is the mode ListView starts when an item is checked in multi-choice
        // modal mode; its menu carries the same ms_kirim and ms_pilihsemua actions a user would
        // tap.
        ActionMode mode = ReflectionHelpers.getField(m.list2, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.ms_kirim, 0);
        assertEquals("Siap 1 item ?", alertMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        // After posting, 1001 leaves the first list, while the second list keeps all three lines
        // and marks the first one ready, so the wait checks the row count rather than a flag.
        until(() -> m.adapter1.rows.size() == 1 && m.infoText.getText().length() == 0);
        assertEquals(List.of(1005), ids(m.adapter1.rows));
        assertEquals(List.of(1001, 1002, 1005), ids(m.adapter2.rows));
        assertTrue(m.adapter2.rows.get(0).ready);
    }

    @Test
    public void partAndGroupPickDecideTheLists() {
        importAsAdmin();
        prefs("GFKonfig").edit().putInt("LISTVIEW_FONTSIZE", 1).commit();
        Mode1 bar = open(3, "");
        // With LISTVIEW_FONTSIZE 1, column 7 of the first adapter is expected to be 60.0, held as
        // text.
        assertEquals("60.0", bar.adapter1.columnWidths[7]);
        assertEquals(View.GONE, bar.group2Layout.getVisibility());
        assertEquals(" Bar", bar.gr1Label.getText().toString());
        assertEquals(List.of(1001, 1005), ids(bar.items1));
        assertTrue(bar.items2.isEmpty());
        // The JSON picks group 2, which switches the screen to the second group layout and leaves
        // the first list empty.
        Mode1 drinks = open(1, "{\"grpstk\":[2]}");
        assertEquals(View.GONE, drinks.group1Layout.getVisibility());
        assertEquals(View.VISIBLE, drinks.group2Layout.getVisibility());
        assertTrue(drinks.items1.isEmpty());
        assertEquals(List.of(1002), ids(drinks.items2));
    }

    @Test
    public void selectAllKeepsTheAdaptersCheckedRowsInStep() {
        importAsAdmin();
        Mode1 m = open(0, "");
        for (ListView list : new ListView[] {m.list2, m.list4}) {
            list.setItemChecked(0, true);
            ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
            mode.getMenu().performIdentifierAction(R.id.ms_pilihsemua, 0);
            // Select all is checked through the static checkedStates that the adapters share:
            // position 0 stays checked, and there is one entry per row of the list in use.
            assertTrue(ColumnListAdapter.checkedStates.get(0));
            assertEquals(list.getCount(), ColumnListAdapter.checkedStates.size());
            mode.finish();
            until(() -> !DatabaseBackup.kontrolActive && m.infoText.getText().length() == 0);
        }
    }

    @Test
    public void aSyncCancelledByAPauseRunsAgainOnResume() {
        importAsAdmin();
        List<Runnable> held = holdTasks();
        ActivityController<Mode1> c = Robolectric.buildActivity(Mode1.class).setup();
        DataSyncActivity.SyncTask first = c.get().syncTask;
        c.pause().resume();
        // While tasks are held, pausing and resuming must replace syncTask; once released, the new
        // sync still fills items2 with all three lines.
        assertNotSame(first, c.get().syncTask);
        release(held);
        until(() -> !DatabaseBackup.kontrolActive && c.get().infoText.getText().length() == 0);
        assertEquals(List.of(1001, 1002, 1005), ids(c.get().items2));
    }

    @Test
    public void aCountdownLoadDuringAnUpdateLeavesNoUpdateDialogOpen() {
        importAsAdmin();
        Mode1 m = open(0, "");
        m.list2.setItemChecked(0, true);
        ActionMode mode = ReflectionHelpers.getField(m.list2, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.ms_kirim, 0);
        List<Runnable> held = holdTasks();
        press(DialogInterface.BUTTON_POSITIVE);
        Dialog updating = latestDialog();
        assertTrue(updating.isShowing());
        // Setting the countdown to zero and running its runnable forces a reload while the update
        // task is still held, the overlap whose update dialog must end up closed.
        m.countdownSeconds = 0;
        m.countdownRunnable.run();
        release(held);
        until(() -> m.adapter1.rows.size() == 1 && m.infoText.getText().length() == 0);
        assertFalse(updating.isShowing());
    }

    @Test
    public void aMalformedLineFailsTheSyncInsteadOfListingPartOfIt() throws Exception {
        importAsAdmin();
        // Putting a word into D_Jumlah of the second order's first line makes that line unreadable
        // for the next sync; a null adapter1 then shows nothing was listed.
        server.seed.getJSONArray("orders").getJSONObject(1).getJSONArray("lines").getJSONObject(0).put("D_Jumlah", "dua");
        Mode1 m = Robolectric.buildActivity(Mode1.class).setup().get();
        until(() -> !DatabaseBackup.kontrolActive);
        assertEquals(m.getString(R.string.m_gagalkoneksi), m.infoText.getText().toString());
        assertNull(m.adapter1);
    }
}
