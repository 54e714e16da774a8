/*
 * Robolectric tests of the configuration dialog opened from GFMain's menu. The dialog must show
 * every stored GFKonfig value. After the confirmation message is accepted it must save every key
 * and recreate the activity. It must refuse a PIN that is neither empty nor four digits, and a
 * refresh delay outside 10..300. The second test shows that 5000 is accepted and stored as 5.
 */
package welneza.android.served;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ConfigTest extends ServedTestCase {
    private ActivityController<GFMain> controller;

    private Dialog openConfig() {
        storeLogin("127.0.0.1:1", "ADMIN", "admin");
        controller = Robolectric.buildActivity(GFMain.class).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.menu_gfkonfig);
        // GFMain keeps the dialog it opened in activeDialog.
        return controller.get().activeDialog;
    }

    private static void save(Dialog d, String pin, String refresh) {
        ((EditText) d.findViewById(R.id.gfmk_pin_bt)).setText(pin);
        ((EditText) d.findViewById(R.id.gfmk_refsec_et)).setText(refresh);
        d.findViewById(R.id.gfmk_simpan).performClick();
    }

    @Test
    public void configurationShowsTheStoredValuesAndSavesEveryKey() {
        // Non-default values, so each widget's state can only have come from the preferences.
        prefs("GFKonfig").edit().putInt("DELAY_IMPORT_MYSQL", 45).putBoolean("BACK_PRESS", true)
                .putInt("LISTITEM_MODETAMPILAN", 2).putBoolean("MD2_ITEMHIDE_BATAL", true).putInt("MD1_UNTUK_BAGIAN", 3).commit();
        Dialog d = openConfig();
        GFMain main = controller.get();
        assertTrue(d.isShowing());
        assertEquals("45", ((EditText) d.findViewById(R.id.gfmk_refsec_et)).getText().toString());
        assertTrue(((CheckBox) d.findViewById(R.id.gfmk_backpress_cb)).isChecked());
        assertTrue(((RadioButton) d.findViewById(R.id.gfmk_listitem2_rd)).isChecked());
        assertTrue(((CheckBox) d.findViewById(R.id.gfmk_sm2_ihbatal_cb)).isChecked());
        assertTrue(((RadioButton) d.findViewById(R.id.gfmk_servemode2_rd)).isChecked());
        // The spinner position equals the stored MD1_UNTUK_BAGIAN.
        assertEquals(3, ((Spinner) d.findViewById(R.id.gfmk_sm1_bagian_sp)).getSelectedItemPosition());
        ((RadioButton) d.findViewById(R.id.gfmk_servemode1_rd)).setChecked(true);
        ((CheckBox) d.findViewById(R.id.gfmk_sm2_tlistsubtotitem_cb)).setChecked(true);
        // Saving shows a confirmation first, and the values are checked only after its positive
        // button is pressed.
        save(d, "2468", "60");
        assertEquals(main.getString(R.string.m_SimpanKonfigurasitsb), alertMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        SharedPreferences p = prefs("GFKonfig");
        assertEquals("2468", p.getString("PIN", ""));
        assertEquals(60, p.getInt("DELAY_IMPORT_MYSQL", 0));
        // Mode 1, because its radio button was checked before saving.
        assertEquals(1, p.getInt("SERVED_MODE", 0));
        assertEquals(2, p.getInt("LISTITEM_MODETAMPILAN", 0));
        assertEquals(3, p.getInt("MD1_UNTUK_BAGIAN", 0));
        assertTrue(p.getBoolean("BACK_PRESS", false) && p.getBoolean("MD2_ITEMHIDE_BATAL", false) && p.getBoolean("MD2_LISTSUBTOTAL_ITEM", false));
        // The controller now holds another activity instance, so the save recreated GFMain.
        assertNotSame(main, controller.get());
        // The recreated menu carries the mode 1 entry title.
        assertTrue(controller.get().menuAdapter.titles.contains(main.getString(R.string.b_servedmode1)));
    }

    @Test
    public void saveNeedsAnEmptyOr4DigitPinAndARefreshOf10To300OrThe5000Code() {
        Dialog d = openConfig();
        GFMain main = controller.get();
        save(d, "123", "30");
        assertEquals(main.getString(R.string.m_pin4dg), alertMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        // An empty PIN passes. 5 is below the range and 301 is one above it.
        save(d, "", "5");
        assertEquals(main.getString(R.string.kf_ImpMySQLdelay), alertMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        save(d, "", "301");
        assertEquals(main.getString(R.string.kf_ImpMySQLdelay), alertMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        // Still 30, because none of the refused saves wrote the delay.
        assertEquals(30, prefs("GFKonfig").getInt("DELAY_IMPORT_MYSQL", 0));
        save(d, "", "5000");
        press(DialogInterface.BUTTON_POSITIVE);
        // 5000 passes the check but is stored as 5.
        assertEquals(5, prefs("GFKonfig").getInt("DELAY_IMPORT_MYSQL", 0));
    }
}
