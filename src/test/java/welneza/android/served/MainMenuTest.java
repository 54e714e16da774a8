/*
 * Checks which tiles GFMain's menu grid shows for a given stored state. Without a saved location,
 * only Import and Keluar appear, and Import asks for a location. With a T_Kontro row, a location,
 * a username, and the GFKonfig served-mode and logoff values, the grid gains Outstanding, a tile
 * named after SERVED_MODE and, when USER_LOGOFF is true, Logout. The header then shows the company
 * name and the user.
 */
package welneza.android.served;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import app.served.DatabaseHelper;

import static org.junit.Assert.*;

public class MainMenuTest extends ServedTestCase {
    /**
     * Reads the titles the way the screen shows them: each tile view is built from the grid's
     * adapter, and its gfmgb_title text is collected in adapter order, so the result can be
     * compared with an ordered expected list.
     */
    private static List<String> titles(GridView grid) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            shown.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.gfmgb_title)).getText().toString());
        return shown;
    }

    @Test
    public void withoutALocationOnlyImportAndExitAndImportAsksForTheLocation() {
        GFMain main = startMain();
        assertEquals(Arrays.asList("Import", "Keluar"), titles(main.menuGrid));
        main.menuGrid.performItemClick(null, 0, 0);
        assertEquals(main.getString(R.string.m_lokasibelumisi), alertMessage());
    }

    @Test
    public void withALocationTheServedModeAndLogoutShowWithCompanyAndUser() {
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        ContentValues kontro = new ContentValues();
        kontro.put("AtasNama", "Warung Sedap");
        kontro.put("IsUserTakingOrder", "1");
        // UserProtect is stored as a number while IsUserTakingOrder is stored as text; the row is
        // what the header's company name is read from.
        kontro.put("UserProtect", 0);
        db.insert("T_Kontro", null, kontro);
        db.close();
        prefs("GFPref_Lokasi").edit().putString("lokasi", "127.0.0.1:1").putString("username", "WAITER1").commit();
        prefs("GFKonfig").edit().putInt("SERVED_MODE", 1).putBoolean("USER_LOGOFF", true).commit();
        GFMain main = startMain();
        assertEquals(Arrays.asList("Import", "Outstanding", "Served Mode 1", "Keluar", "Logout"), titles(main.menuGrid));
        assertEquals("Warung Sedap", ((TextView) main.findViewById(R.id.namaperusahaan)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.main_user)).getText().toString().startsWith("User : WAITER1 ("));

        // The second check reads a freshly started main screen, so its grid is built from the
        // changed mode and logoff values; with USER_LOGOFF false, Logout is gone.
        prefs("GFKonfig").edit().putInt("SERVED_MODE", 2).putBoolean("USER_LOGOFF", false).commit();
        assertEquals(Arrays.asList("Import", "Outstanding", "Served Mode 2", "Keluar"), titles(startMain().menuGrid));
    }
}
