/*
 * Checks the login dialog shown by GFMain, both with the test server and without a location. Each
 * test fills the location, user and password fields through type, which presses the save button
 * last, so the dialog reads all three typed values on that click. A good login stores the user in
 * GFPref_Lokasi and leads to the import. A wrong password stores nothing, and a blank location
 * only raises a toast.
 */
package welneza.android.served;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends ServedTestCase {
    @Test
    public void goodLoginSavesTheSettingsAndStartsTheImport() {
        serveAndLogin("", "");
        // Clearing GFPref_Lokasi here means the username asserted below can only come from this
        // login.
        prefs("GFPref_Lokasi").edit().clear().commit();
        GFMain main = startMain();
        main.showLocationDialog();
        type(main, "127.0.0.1:" + server.port(), "ADMIN", "admin");
        until(() -> main.getString(R.string.m_impberhasil).equals(alertMessage()));
        assertEquals("ADMIN", prefs("GFPref_Lokasi").getString("username", ""));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs("GFCekTransaksiData").getBoolean("Is Import", false));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndSavesNothing() {
        serveAndLogin("", "");
        GFMain main = startMain();
        assertFalse(main.locationEdit.isEnabled());
        type(main, "127.0.0.1:" + server.port(), "ADMIN", "salah");
        // The check waits for any alert, since the login answers asynchronously, and then only
        // requires the wrong-password text to be contained in the message.
        until(() -> alertMessage() != null);
        assertTrue(alertMessage().contains(main.getString(R.string.m_userpasssalah)));
        assertEquals("", prefs("GFPref_Lokasi").getString("username", ""));
    }

    @Test
    public void emptyLocationOnlyToasts() {
        GFMain main = startMain();
        shadowOf(main).clickMenuItem(R.id.menu_gfsetlokasi);
        // A single space is refused like an empty location, and the dialog stays open for another
        // try.
        type(main, " ", "ADMIN", "admin");
        assertEquals(main.getString(R.string.m_isilokasi), ShadowToast.getTextOfLatestToast());
        assertTrue(main.activeDialog.isShowing());
    }

    private static void type(GFMain main, String location, String user, String password) {
        ((EditText) main.activeDialog.findViewById(R.id.gfms_lokasi)).setText(location);
        ((EditText) main.activeDialog.findViewById(R.id.gfms_user)).setText(user);
        ((EditText) main.activeDialog.findViewById(R.id.gfms_pass)).setText(password);
        ((Button) main.activeDialog.findViewById(R.id.gfms_simpan)).performClick();
    }
}
