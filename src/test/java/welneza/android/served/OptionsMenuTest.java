/*
 * Checks GFMain's toolbar menu and its exit and logout tiles. menu performs an item by id and
 * asserts that it was handled, so a missing item fails at once. About shows the app name and
 * version. The reset item writes the reset stamp over the last update. Exit finishes only on the
 * positive answer. Logout blanks the stored username and password and reopens the login dialog
 * with the location locked.
 */
package welneza.android.served;

import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

public class OptionsMenuTest extends ServedTestCase {
    private static void menu(GFMain main, int id) {
        assertTrue(main.toolbar.getMenu().performIdentifierAction(id, 0));
    }

    @Test
    public void aboutShowsTheVersionAndResetClearsTheLastUpdate() {
        GFMain main = startMain();
        menu(main, R.id.menu_gfabout);
        assertTrue(alertMessage().startsWith(main.getString(R.string.app_name) + " ver. " + main.getString(R.string.app_versionname)));
        press(DialogInterface.BUTTON_POSITIVE);
        // A real timestamp is stored first, so the reset visibly changes it.
        prefs("GFCekTransaksiData").edit().putString("Tanggal Last Update", "2024-05-01 10:00:00").commit();
        menu(main, R.id.menu_gfresetTOLUpd);
        assertEquals(main.getString(R.string.m_tolupdsdhreset), ShadowToast.getTextOfLatestToast());
        assertEquals("0000-00-00 00:00:00", prefs("GFCekTransaksiData").getString("Tanggal Last Update", ""));
    }

    @Test
    public void exitAsksBeforeClosing() {
        GFMain main = startMain();
        tap(main, R.string.b_exit);
        assertEquals(main.getString(R.string.m_keluaraplikasi), alertMessage());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        tap(main, R.string.b_exit);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoutClearsTheLoginAndAsksForItAgain() {
        storeLogin("127.0.0.1:1", "WAITER1", "1234");
        prefs("GFKonfig").edit().putBoolean("USER_LOGOFF", true).commit();
        GFMain main = startMain();
        tap(main, R.string.b_logout);
        assertEquals(main.getString(R.string.m_logoutuser), alertMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        // Defaults of null let these checks tell a blanked value from a removed key.
        assertEquals("", prefs("GFPref_Lokasi").getString("username", null));
        assertEquals("", prefs("GFPref_Lokasi").getString("password", null));
        EditText user = (EditText) latestDialog().findViewById(R.id.gfms_user);
        assertTrue(latestDialog().isShowing());
        assertEquals("", user.getText().toString());
        // A disabled location field shows the dialog was reopened for the user fields only.
        assertFalse(latestDialog().findViewById(R.id.gfms_lokasi).isEnabled());
    }
}
