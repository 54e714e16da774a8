/*
 * Checks what happens when served mode 2 is chosen while GFCekTransaksiData holds an old Tanggal
 * Device. The app first asks for an import instead of opening a screen. Accepting runs the import,
 * which ends in the success message and leaves Is Import true.
 */
package welneza.android.served;

import android.content.DialogInterface;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ImportFirstTest extends ServedTestCase {
    @Test
    public void servedModeBeforeTodaysImportAsksForTheImportFirst() {
        serveAndLogin("ADMIN", "admin");
        prefs("GFCekTransaksiData").edit().putBoolean("Is Import", true).putString("Tanggal Device", "2000-01-01").commit();
        GFMain main = startMain();
        tap(main, R.string.b_servedmode2);
        assertEquals(main.getString(R.string.m_tgldevubahimpdatadulu), alertMessage());
        // No activity was started, since the mode waits for the import.
        assertNull(shadowOf(main).getNextStartedActivity());
        press(DialogInterface.BUTTON_POSITIVE);
        until(() -> main.getString(R.string.m_impberhasil).equals(alertMessage()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs("GFCekTransaksiData").getBoolean("Is Import", false));
    }
}
