package welneza.android.served.Modul;

import android.content.DialogInterface;
import android.view.ActionMode;
import android.view.View;


import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import app.served.list.OrderRecord;
import app.storage.DatabaseBackup;
import welneza.android.served.R;
import welneza.android.served.ServedTestCase;

import static org.junit.Assert.*;

public class Mode1Test extends ServedTestCase {
    private Mode1 open(int bagian, String groups) {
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
        ActionMode mode = ReflectionHelpers.getField(m.list2, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.ms_kirim, 0);
        assertEquals("Siap 1 item ?", alertMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        until(() -> m.adapter1.rows.size() == 1 && m.infoText.getText().length() == 0);
        assertEquals(List.of(1005), ids(m.adapter1.rows));
        assertEquals(List.of(1001, 1002, 1005), ids(m.adapter2.rows));
        assertTrue(m.adapter2.rows.get(0).paid);
    }

    @Test
    public void partAndGroupPickDecideTheLists() {
        importAsAdmin();
        Mode1 bar = open(3, "");
        assertEquals(View.GONE, bar.group2Layout.getVisibility());
        assertEquals(" Bar", bar.gr1Label.getText().toString());
        assertEquals(List.of(1001, 1005), ids(bar.items1));
        assertTrue(bar.items2.isEmpty());
        Mode1 drinks = open(1, "{\"grpstk\":[2]}");
        assertEquals(View.GONE, drinks.group1Layout.getVisibility());
        assertEquals(View.VISIBLE, drinks.group2Layout.getVisibility());
        assertTrue(drinks.items1.isEmpty());
        assertEquals(List.of(1002), ids(drinks.items2));
    }
}
