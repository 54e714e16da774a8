/*
 * Exercises the Outstanding screen: a grid of tables, or of sale numbers when T_EceranList is
 * empty, plus a detail list for the tapped cell. grid waits for the grid adapter and reads each
 * cell; details taps a cell and waits for the eceran item layout before reading row ids.
 * Delivering lines through the confirm dialog, with MD2_ITEMUPDATE_ANTAR set, leaves the
 * controller holding a new activity, which is what the tests wait for.
 */
package welneza.android.served.Modul;

import android.app.Dialog;
import android.view.ActionMode;
import android.view.View;


import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import app.served.DatabaseHelper;
import app.served.list.ItemStatus;
import app.served.list.OrderLine;
import app.served.list.PerKolomAdapter;
import welneza.android.served.R;
import welneza.android.served.ServedTestCase;

import static org.junit.Assert.*;

public class OutstandingTest extends ServedTestCase {
    private static List<String> grid(Outstanding o) {
        until(() -> o.gridView.getAdapter() != null);
        List<String> cells = new ArrayList<>();
        // Each cell is read as its label and remaining count; for example, MEJA 01 2 means two
        // lines are still outstanding for that table.
        for (ItemStatus s : o.gridAdapter.items) cells.add(s.label + " " + s.remaining);
        return cells;
    }

    private static List<Integer> details(Outstanding o, int cell) {
        o.gridView.performItemClick(null, cell, 0);
        until(() -> o.eceranItemLayout.getVisibility() == View.VISIBLE);
        List<Integer> ids = new ArrayList<>();
        for (OrderLine r : o.secondColumnAdapter.rows) ids.add(r.rowId);
        return ids;
    }

    @Test
    public void tablesShowWhatIsLeftAndDeliveredLinesLeaveThem() {
        importAsAdmin();
        prefs("GFKonfig").edit().putBoolean("MD2_ITEMUPDATE_ANTAR", true).commit();
        ActivityController<Outstanding> c = Robolectric.buildActivity(Outstanding.class).setup();
        Outstanding o = c.get();
        assertEquals(List.of("MEJA 01 2", "MEJA 02 2"), grid(o));
        // Tapping cell 0 lists four lines for MEJA 01 and puts its label in headerText.
        assertEquals(List.of(1001, 1002, 1003, 1004), details(o, 0));
        assertEquals("MEJA 01", o.headerText.getText().toString());
        o.multiColumnList1.setItemChecked(0, true);
        o.multiColumnList1.setItemChecked(1, true);
        ActionMode mode = ReflectionHelpers.getField(o.multiColumnList1, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.ms_kirim, 0);
        assertEquals("Update status 2 item ?", o.confirmDialog.messageView.getText().toString());
        o.confirmDialog.yesButton.performClick();
        // After the update, the controller holds a different activity, so the new grid is read
        // from c.get() and not from o.
        until(() -> c.get() != o);
        // Delivering both checked lines takes MEJA 01 from 2 to 0 and marks its cell delivered,
        // while MEJA 02 keeps 2.
        assertEquals(List.of("MEJA 01 0", "MEJA 02 2"), grid(c.get()));
        assertTrue(c.get().gridAdapter.items.get(0).delivered);
    }

    @Test
    public void withoutRetailListsTheGridGoesBySaleNumber() {
        importAsAdmin();
        // Emptying T_EceranList switches the basis to sale numbers, labelled Per no transaksi.
        new DatabaseHelper(context).getWritableDatabase().delete("T_EceranList", null, null);
        Outstanding o = Robolectric.buildActivity(Outstanding.class).setup().get();
        assertEquals("Per no transaksi", o.basisText.getText().toString());
        assertEquals(List.of("5001 2", "5002 2"), grid(o));
        assertEquals(List.of(1005, 1006, 1007), details(o, 1));
        assertEquals("5002", o.headerText.getText().toString());
    }

    @Test
    public void selectAllKeepsTheCheckedRowsInStepAndAFailedUpdateSaysSo() {
        importAsAdmin();
        prefs("GFKonfig").edit().putBoolean("MD2_ITEMUPDATE_ANTAR", true).commit();
        ActivityController<Outstanding> c = Robolectric.buildActivity(Outstanding.class).setup();
        Outstanding o = c.get();
        grid(o);
        details(o, 0);
        o.multiColumnList1.setItemChecked(0, true);
        ActionMode mode = ReflectionHelpers.getField(o.multiColumnList1, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.ms_pilihsemua, 0);
        assertTrue(PerKolomAdapter.checkedItems.get(0));
        assertEquals(o.multiColumnList1.getCount(), PerKolomAdapter.checkedItems.size());
        mode.getMenu().performIdentifierAction(R.id.ms_kirim, 0);
        server.stop();
        o.confirmDialog.yesButton.performClick();
        until(() -> alertMessage() != null);
        assertTrue(alertMessage().startsWith(o.getString(R.string.m_updatestatusgagal)));
        // A failed update leaves the same activity in place, unlike the successful one above.
        assertSame(o, c.get());
    }

    @Test
    public void pausingWhileTheGridLoadsClosesItsDialog() {
        importAsAdmin();
        List<Runnable> held = holdTasks();
        ActivityController<Outstanding> c = Robolectric.buildActivity(Outstanding.class).setup();
        Dialog loading = c.get().loadGridTask.progressDialog;
        // Held tasks keep the grid load running, so its progress dialog is still up, and pause
        // must dismiss it.
        assertTrue(loading.isShowing());
        c.pause();
        assertFalse(loading.isShowing());
        release(held);
        c.resume();
        assertEquals(List.of("MEJA 01 2", "MEJA 02 2"), grid(c.get()));
    }
}
