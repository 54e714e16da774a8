/*
 * Tests the checks the import makes against the back office before it replaces local data. Each
 * refusal, or the question about a different data id, shows as an alert after tapping GFMain's
 * import cell.
 */
package welneza.android.served;

import android.content.DialogInterface;
import android.database.DatabaseUtils;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SyncRulesTest extends ServedTestCase {
    @Test
    public void anAppVersionTheServerDoesNotAcceptAsksForTheUpdate() {
        serveAndLogin("ADMIN", "admin");
        // The app now reports versionCode 2, which the server's cekversion is expected to reject
        // against its appVersionCode.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 2;
        GFMain main = startMain();
        tap(main, R.string.b_import);
        until(() -> alertMessage() != null);
        assertEquals(main.getString(R.string.m_upd_gfserved), alertMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=welneza.android.served", shadowOf(main).getNextStartedActivity().getDataString());
        // No stock rows exist, which shows that the rejected version stopped the import before any
        // data was written.
        assertEquals(0, DatabaseUtils.queryNumEntries(main.database, "T_Stock"));
    }

    @Test
    public void anOldOrMissingWebAksesStopsTheImport() throws Exception {
        serveAndLogin("ADMIN", "admin");
        GFMain main = startMain();
        // Version 2 is expected to be too old. Removing the key afterwards makes getversion answer
        // 404, which the app reports with m_getvs_no ahead of the update message.
        server.seed.put("webAksesVersion", 2);
        tap(main, R.string.b_import);
        until(() -> alertMessage() != null);
        assertEquals(main.getString(R.string.m_upd_webakses), alertMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        server.seed.remove("webAksesVersion");
        tap(main, R.string.b_import);
        until(() -> alertMessage() != null);
        assertEquals(main.getString(R.string.m_getvs_no) + "\n" + main.getString(R.string.m_upd_webakses), alertMessage());
    }

    @Test
    public void anotherDataIdAsksBeforeTheImportReplacesTheData() {
        serveAndLogin("ADMIN", "admin");
        // The local data id 1234 differs from the server's, so the import must ask before
        // replacing the data.
        kontroRow(context, 1234);
        GFMain main = startMain();
        tap(main, R.string.b_import);
        until(() -> alertMessage() != null);
        assertEquals(main.getString(R.string.m_dataidtdksama1), alertMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        until(() -> main.getString(R.string.m_impberhasil).equals(alertMessage()));
        // After confirming, both the preference and T_Kontro carry the server's id 7301.
        assertEquals("7301", prefs("GFKontroCurrent").getString("Data ID Database", ""));
        assertEquals(7301, DatabaseUtils.longForQuery(main.database, "select DataID from T_Kontro", null));
    }
}
