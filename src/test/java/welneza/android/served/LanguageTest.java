/*
 * Drives GFMain's configuration dialog under Robolectric to check that the language choice is
 * stored and applied at once. The test saves spinner position 1 and expects BAHASA in GFKonfig to
 * become 1 and the menu to show Exit. It then reopens the dialog, sees the spinner restored to 1,
 * saves position 0, and expects BAHASA 0 and the Keluar title back.
 */
package welneza.android.served;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LanguageTest extends ServedTestCase {
    @Test
    public void savingEnglishThenIndonesianSwitchesTheScreensBothWays() {
        storeLogin("127.0.0.1:1", "ADMIN", "admin");
        ActivityController<GFMain> controller = Robolectric.buildActivity(GFMain.class).setup();
        assertTrue(controller.get().menuAdapter.titles.contains("Keluar"));
        shadowOf(controller.get()).clickMenuItem(R.id.menu_gfkonfig);
        Dialog config = controller.get().activeDialog;
        ((Spinner) config.findViewById(R.id.gfmk_bhs_sp)).setSelection(1);
        config.findViewById(R.id.gfmk_simpan).performClick();
        assertEquals("Simpan konfigurasi ini?", alertMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        // The default passed to getInt is the opposite of the expected value, so a missing key
        // fails the assertion instead of passing by default.
        assertEquals(1, prefs("GFKonfig").getInt("BAHASA", 0));
        assertTrue(controller.get().menuAdapter.titles.contains("Exit"));
        shadowOf(controller.get()).clickMenuItem(R.id.menu_gfkonfig);
        config = controller.get().activeDialog;
        assertEquals(1, ((Spinner) config.findViewById(R.id.gfmk_bhs_sp)).getSelectedItemPosition());
        ((Spinner) config.findViewById(R.id.gfmk_bhs_sp)).setSelection(0);
        config.findViewById(R.id.gfmk_simpan).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Here the default is 1, so only a stored 0 passes.
        assertEquals(0, prefs("GFKonfig").getInt("BAHASA", 1));
        assertTrue(controller.get().menuAdapter.titles.contains("Keluar"));
    }
}
