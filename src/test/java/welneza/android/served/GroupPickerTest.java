/*
 * Robolectric tests for the group pickers reached from the configuration dialog. Each test inserts
 * T_GroupStk1..3 rows from triples of level, _ID and HIDE_TAKING_ORDER, then opens the dialog. The
 * first test shows that hidden groups are left out. It also shows how picks are stored: as "#id#"
 * strings, parenthesised lists, an OR flag, and a JSON array for the mode 1 picker, written when
 * the configuration is saved. The second test shows stored ids match only whole ids, and that
 * picking every group or none of a level stores empty strings.
 */
package welneza.android.served;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.served.GroupItem;
import app.served.GroupPickerDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GroupPickerTest extends ServedTestCase {
    private GFMain main;

    private Dialog openConfig(int[][] groups) {
        storeLogin("127.0.0.1:1", "ADMIN", "admin");
        main = Robolectric.buildActivity(GFMain.class).setup().get();
        for (int[] g : groups) {
            ContentValues row = new ContentValues();
            row.put("_ID", g[1]);
            // The level g[0] picks both the table and its name column, NAMA_GROUP1..3.
            row.put("NAMA_GROUP" + g[0], "G" + g[1]);
            row.put("HIDE_TAKING_ORDER", g[2]);
            // Inserted through the activity's own database, so the dialogs read these rows.
            main.database.insert("T_GroupStk" + g[0], null, row);
        }
        shadowOf(main).clickMenuItem(R.id.menu_gfkonfig);
        return main.activeDialog;
    }

    private static CheckBox row(ListView list, int position, int checkBoxId) {
        // Idling the main looper lets the ListView lay out its rows before getChildAt is used.
        shadowOf(Looper.getMainLooper()).idle();
        return (CheckBox) list.getChildAt(position).findViewById(checkBoxId);
    }

    @Test
    public void groupPickersListTheShownGroupsAndStoreThePicks() {
        // Level 1 has ids 1 and 2 plus 9, which is hidden. Level 2 has 4 and 5, and level 3 has
        // only 6.
        Dialog config = openConfig(new int[][]{{1, 1, 0}, {1, 2, 0}, {1, 9, 1}, {2, 4, 0}, {2, 5, 0}, {3, 6, 0}});
        config.findViewById(R.id.gfmk_sm1_grp1_bt).performClick();
        ListView list = latestDialog().findViewById(R.id.dlggrpitem_listview_1);
        // Two rows, because group 9 has HIDE_TAKING_ORDER 1.
        assertEquals(2, list.getAdapter().getCount());
        row(list, 1, R.id.lcror_cb).performClick();
        latestDialog().findViewById(R.id.dlggrpitem_pilih).performClick();

        config.findViewById(R.id.gfmk_sm2_titemgroup_bt).performClick();
        Dialog picker = latestDialog();
        assertEquals(2, ((ListView) picker.findViewById(R.id.dlkfmd2pgi_grp1_lv)).getAdapter().getCount());
        assertEquals(1, ((ListView) picker.findViewById(R.id.dlkfmd2pgi_grp3_lv)).getAdapter().getCount());
        // Picks group 2 at level 1 and group 5 at level 2. Level 3 stays unpicked.
        row(picker.findViewById(R.id.dlkfmd2pgi_grp1_lv), 1, R.id.kdmd2pg_group_cb).performClick();
        row(picker.findViewById(R.id.dlkfmd2pgi_grp2_lv), 1, R.id.kdmd2pg_group_cb).performClick();
        picker.findViewById(R.id.dlkfeg_kondisiOR_bt).performClick();
        picker.findViewById(R.id.dlkfeg_simpan_bt).performClick();
        SharedPreferences p = prefs("GFKonfig");
        // The level 1 pick is stored both as #2# and as (2).
        assertEquals("#2#", p.getString("MD2_PILIH_GRP1_ID", ""));
        assertEquals("(2)", p.getString("MD2_PILIH_GRP1_ID_KURUNG", ""));
        assertEquals("(5)", p.getString("MD2_PILIH_GRP2_ID_KURUNG", ""));
        // Level 3 had no pick, so an empty string is stored.
        assertEquals("", p.getString("MD2_PILIH_GRP3_ID_KURUNG", "x"));
        assertTrue(p.getBoolean("MD2_PILIH_GRPKONDISI_OR", false));

        // The mode 1 pick reaches the preferences only when the configuration itself is saved and
        // confirmed.
        config.findViewById(R.id.gfmk_simpan).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("{\"grpstk\":[2]}", p.getString("MD1_UNTUK_BAGIAN_GRP1_ID", ""));
    }

    @Test
    public void storedIdsMatchWholeIdsAndAllOrNonePickedMeansNoFilter() {
        // Only id 12 is stored, so group 1 must stay unticked even though its digit appears inside
        // 12.
        prefs("GFKonfig").edit().putString("MD2_PILIH_GRP1_ID", "#12#").putString("MD1_UNTUK_BAGIAN_GRP1_ID", "{\"grpstk\":[12]}").commit();
        Dialog config = openConfig(new int[][]{{1, 1, 0}, {1, 12, 0}, {2, 4, 0}, {3, 6, 0}, {3, 7, 0}, {3, 8, 0}});
        config.findViewById(R.id.gfmk_sm1_grp1_bt).performClick();
        ListView list = latestDialog().findViewById(R.id.dlggrpitem_listview_1);
        assertFalse(row(list, 0, R.id.lcror_cb).isChecked());
        assertTrue(row(list, 1, R.id.lcror_cb).isChecked());

        // Built directly, so its adapters, checkbox and save button can be driven without any
        // clicks.
        GroupPickerDialog picker = new GroupPickerDialog(main, main.database);
        assertFalse(picker.adapter1.items.get(0).selected);
        assertTrue(picker.adapter1.items.get(1).selected);
        // With group1Check set, level 1 is saved as empty strings.
        picker.group1Check.setChecked(true);
        // Selects 6 and 7 but not 8.
        for (GroupItem item : picker.adapter3.items) item.selected = item.groupId != 8;
        picker.saveButton.performClick();
        SharedPreferences p = prefs("GFKonfig");
        assertEquals("", p.getString("MD2_PILIH_GRP1_ID", "x"));
        assertEquals("", p.getString("MD2_PILIH_GRP1_ID_KURUNG", "x"));
        // Level 2 had no pick, and that is stored as empty too.
        assertEquals("", p.getString("MD2_PILIH_GRP2_ID", "x"));
        assertEquals("#6#7#", p.getString("MD2_PILIH_GRP3_ID", ""));
        assertEquals("(6,7)", p.getString("MD2_PILIH_GRP3_ID_KURUNG", ""));
    }
}
