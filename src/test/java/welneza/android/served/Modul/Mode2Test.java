/*
 * Exercises the Mode2 screen, its line list columnAdapterB, its subtotal list and its confirm
 * dialog, against the orders from importAsAdmin. open builds the activity and waits for
 * kontrolActive to clear and infoText to empty. shown first resets every hide, show-only,
 * non-stock and group key and then applies its arguments, so each filter case starts from the same
 * neutral settings. Other tests cover a status update, switching over from mode 1, a failed
 * update, and an import restarted by pause and resume.
 */
package welneza.android.served.Modul;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.ActionMode;
import android.widget.RadioButton;


import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import app.served.list.OrderLine;
import app.served.list.OrderSummary;
import app.served.list.PerKolomAdapter;
import app.served.list.ServedModeActivity;
import app.storage.DatabaseBackup;
import welneza.android.served.GFMain;
import welneza.android.served.R;
import welneza.android.served.ServedTestCase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class Mode2Test extends ServedTestCase {
    private Mode2 open() {
        Mode2 m = Robolectric.buildActivity(Mode2.class).setup().get();
        until(() -> !DatabaseBackup.kontrolActive && m.infoText.getText().length() == 0);
        return m;
    }

    /**
     * Each argument is either a bare key, stored as true, or key=value, stored as a string; for
     * example, MD2_PILIH_GRP1_ID=#2# stores #2#. Only the text before a second = would be kept as
     * the value.
     */
    private List<Integer> shown(String... settings) {
        SharedPreferences.Editor e = prefs("GFKonfig").edit();
        for (String key : new String[] {"MD2_ITEMHIDE_PERSIAPAN", "MD2_ITEMHIDE_SIAP", "MD2_ITEMHIDE_ANTAR", "MD2_ITEMHIDEKONDISI_OR",
                "MD2_ITEMSHOWONLY_PERSIAPAN", "MD2_ITEMSHOWONLY_SIAP", "MD_ITEMHIDE_NONSTOCK"})
            e.putBoolean(key, false);
        e.putString("MD2_PILIH_GRP1_ID", "").putString("MD2_PILIH_GRP1_ID_KURUNG", "");
        for (String s : settings) {
            String[] kv = s.split("=");
            if (kv.length == 1) e.putBoolean(kv[0], true);
            else e.putString(kv[0], kv[1]);
        }
        e.commit();
        return ids(open().columnAdapterB.rows);
    }

    private static List<Integer> ids(List<OrderLine> rows) {
        List<Integer> ids = new ArrayList<>();
        for (OrderLine r : rows) ids.add(r.rowId);
        return ids;
    }

    @Test
    public void listsSubtotalsAndUpdatesStatusThroughTheConfirmDialog() {
        importAsAdmin();
        prefs("GFKonfig").edit().putBoolean("MD2_LISTSUBTOTAL_ITEM", true).putBoolean("MD2_ITEMUPDATE_SIAP", true).commit();
        Mode2 m = open();
        assertEquals(List.of(1001, 1002, 1003, 1004, 1005, 1006, 1007), ids(m.columnAdapterB.rows));
        assertEquals("KUE ULANG TAHUN", m.columnAdapterB.rows.get(5).itemName);
        List<String> subtotals = new ArrayList<>();
        // Each subtotal is rendered as total quantity, unit and item name, with the quantity
        // printed as a double such as 2.0 or 1.5.
        for (OrderSummary s : m.subtotalAdapter.items) subtotals.add(s.totalQuantity + " " + s.unit + " " + s.itemName);
        assertEquals(List.of("2.0 PRS NASI GORENG", "2.0 GLS ES JERUK", "1.0 CGR KOPI HITAM", "1.5 PRS NASI GORENG SPESIAL",
                "1.0 PCS KUE ULANG TAHUN", "1.0 BTL AIR MINERAL"), subtotals);
        m.columnListB.setItemChecked(0, true);
        ActionMode mode = ReflectionHelpers.getField(m.columnListB, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.ms_kirim, 0);
        assertEquals("Update status 1 item ?", m.confirmDialog.messageView.getText().toString());
        // MD2_ITEMUPDATE_SIAP, set above, makes the siap box start checked, so yes marks the line
        // ready but not delivered.
        assertTrue(m.confirmDialog.siapCheckBox.isChecked());
        m.confirmDialog.yesButton.performClick();
        // The wait needs all seven rows back and row 0 ready, so it only passes after the list has
        // reloaded.
        until(() -> m.columnAdapterB.rows.size() == 7 && m.columnAdapterB.rows.get(0).ready && m.infoText.getText().length() == 0);
        assertFalse(m.columnAdapterB.rows.get(0).delivered);
        shadowOf(m).clickMenuItem(R.id.gfsmd2menu_Outstanding);
        assertEquals(Outstanding.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hideShowOnlyAndGroupFiltersNarrowTheList() {
        importAsAdmin();
        // Against the full list, hiding siap and antar removes 1003 and 1007. With
        // MD2_ITEMHIDEKONDISI_OR plus persiapan and siap, only 1001, 1004 and 1006 remain.
        assertEquals(List.of(1001, 1002, 1004, 1005, 1006), shown("MD2_ITEMHIDE_SIAP", "MD2_ITEMHIDE_ANTAR"));
        assertEquals(List.of(1001, 1004, 1006), shown("MD2_ITEMHIDE_PERSIAPAN", "MD2_ITEMHIDE_SIAP", "MD2_ITEMHIDEKONDISI_OR"));
        assertEquals(List.of(1002, 1003, 1005, 1007), shown("MD2_ITEMSHOWONLY_PERSIAPAN"));
        assertEquals(List.of(1002, 1003, 1007), shown("MD2_ITEMSHOWONLY_PERSIAPAN", "MD2_ITEMSHOWONLY_SIAP"));
        // The group is given in two forms, #2# and (2); with it, 1006 joins the group 2 lines, and
        // MD_ITEMHIDE_NONSTOCK then takes 1006 away again.
        assertEquals(List.of(1002, 1003, 1006, 1007), shown("MD2_PILIH_GRP1_ID=#2#", "MD2_PILIH_GRP1_ID_KURUNG=(2)"));
        assertEquals(List.of(1002, 1003, 1007), shown("MD2_PILIH_GRP1_ID=#2#", "MD2_PILIH_GRP1_ID_KURUNG=(2)", "MD_ITEMHIDE_NONSTOCK"));
    }

    @Test
    public void switchingFromMode1InTheConfigurationListsMode2sOwnLines() {
        prefs("GFKonfig").edit().putInt("SERVED_MODE", 1).commit();
        importAsAdmin();
        Mode1 m1 = Robolectric.buildActivity(Mode1.class).setup().get();
        until(() -> !DatabaseBackup.kontrolActive && m1.infoText.getText().length() == 0);
        GFMain main = startMain();
        shadowOf(main).clickMenuItem(R.id.menu_gfkonfig);
        // The configuration is entered with PIN 2468 through enterPin, and the wait lets the
        // configuration dialog take the place of the PIN dialog before its radio button is used.
        enterPin(main, "2468");
        until(() -> main.activeDialog.findViewById(R.id.gfmk_servemode2_rd) != null);
        ((RadioButton) main.activeDialog.findViewById(R.id.gfmk_servemode2_rd)).setChecked(true);
        main.activeDialog.findViewById(R.id.gfmk_simpan).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        Mode2 m = open();
        // 1004 is listed by Mode2 but not by Mode1 in these orders, so finding it shows that the
        // mode 2 lines were loaded after the switch.
        assertTrue(ids(m.columnAdapterB.rows).contains(1004));
    }

    @Test
    public void selectAllKeepsTheCheckedRowsInStepAndAFailedUpdateSaysSo() {
        importAsAdmin();
        prefs("GFKonfig").edit().putBoolean("MD2_ITEMUPDATE_SIAP", true).commit();
        Mode2 m = open();
        m.columnListB.setItemChecked(0, true);
        ActionMode mode = ReflectionHelpers.getField(m.columnListB, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.ms_pilihsemua, 0);
        assertTrue(PerKolomAdapter.checkedItems.get(0));
        assertEquals(m.columnListB.getCount(), PerKolomAdapter.checkedItems.size());
        mode.getMenu().performIdentifierAction(R.id.ms_kirim, 0);
        // The server is stopped between the confirm and the yes so the update fails; the action
        // mode must still be the same object, keeping the selection.
        server.stop();
        m.confirmDialog.yesButton.performClick();
        until(() -> alertMessage() != null);
        assertTrue(alertMessage().startsWith(m.getString(R.string.m_updatestatusgagal)));
        assertSame(mode, ReflectionHelpers.getField(m.columnListB, "mChoiceActionMode"));
    }

    @Test
    public void anImportCancelledByAPauseRunsAgainOnResume() {
        importAsAdmin();
        List<Runnable> held = holdTasks();
        ActivityController<Mode2> c = Robolectric.buildActivity(Mode2.class).setup();
        ServedModeActivity.ImportTask first = c.get().importTask;
        c.pause().resume();
        // As with SyncTask in Mode1, pausing and resuming must start a new ImportTask, which loads
        // all seven lines once the tasks are released.
        assertNotSame(first, c.get().importTask);
        release(held);
        until(() -> !DatabaseBackup.kontrolActive && c.get().infoText.getText().length() == 0);
        assertEquals(7, c.get().columnAdapterB.rows.size());
    }
}
