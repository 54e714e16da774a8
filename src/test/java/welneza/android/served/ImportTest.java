/*
 * Robolectric tests of importing from the test server. A full import fills T_Kontro and the list,
 * group and stock tables with the seeded row counts, including stock spread over two pages. Is
 * Import becomes true only once the success message is accepted. When the stored DataID differs
 * and the server then stops, a single message names every import step that failed. A missing
 * picture yields only the picture failure, and the other pictures are still saved.
 */
package welneza.android.served;

import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

import org.json.JSONObject;

import org.junit.Test;


import static org.junit.Assert.*;

public class ImportTest extends ServedTestCase {
    @Test
    public void importFillsTheTablesOverBothItemPages() {
        serveAndLogin("ADMIN", "admin");
        GFMain main = startMain();
        tap(main, R.string.b_import);
        until(() -> main.getString(R.string.m_impberhasil).equals(alertMessage()));
        SQLiteDatabase db = main.database;
        assertEquals(7301, DatabaseUtils.longForQuery(db, "select DataID from T_Kontro", null));
        assertEquals("RUMAH MAKAN SEDERHANA", DatabaseUtils.stringForQuery(db, "select AtasNama from T_Kontro", null));
        String[] tables = {"T_EceranListGroup1", "T_EceranListGroup2", "T_EceranList", "T_GroupStk1", "T_GroupStk2", "T_GroupStk3", "T_Stock"};
        // The counts follow the order of tables; T_Stock's 12 rows come from both pages.
        long[] rows = {2, 2, 4, 3, 4, 4, 12};
        for (int i = 0; i < tables.length; i++)
            assertEquals(tables[i], rows[i], DatabaseUtils.queryNumEntries(db, tables[i]));
        // With 12 rows, a sum of 78 matches ids 1 to 12 with none repeated or missing.
        assertEquals(78, DatabaseUtils.longForQuery(db, "select sum(_ID) from T_Stock", null));
        // The flag is still false while the success message is open.
        assertFalse(prefs("GFCekTransaksiData").getBoolean("Is Import", false));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs("GFCekTransaksiData").getBoolean("Is Import", false));
    }

    @Test
    public void serverDownListsWhatFailed() {
        serveAndLogin("ADMIN", "admin");
        // 1234 differs from the 7301 the server returns, so the import first warns about the
        // DataID.
        kontroRow(context, 1234);
        GFMain main = startMain();
        tap(main, R.string.b_import);
        until(() -> main.getString(R.string.m_dataidtdksama1).equals(alertMessage()));
        // The server stops after the warning, so every request of the import that follows fails.
        server.stop();
        press(DialogInterface.BUTTON_POSITIVE);
        until(() -> alertMessage() != null);
        String message = alertMessage();
        int[] failed = {R.string.m_impgagal_eceranlistgrp1, R.string.m_impgagal_eceranlistgrp2, R.string.m_impgagal_eceranlist,
                R.string.m_impgagal_itemgrp1, R.string.m_impgagal_itemgrp2, R.string.m_impgagal_itemgrp3, R.string.m_impgagal_item, R.string.m_impgagal_gambar};
        for (int id : failed)
            assertTrue(message, message.contains(main.getString(id)));
        press(DialogInterface.BUTTON_POSITIVE);
        // After a failed import the flag stays false.
        assertFalse(prefs("GFCekTransaksiData").getBoolean("Is Import", false));
    }

    @Test
    public void aPictureThatFailsToDownloadIsReported() throws Exception {
        serveAndLogin("ADMIN", "admin");
        // Adds a picture entry whose download is expected to fail.
        server.seed.getJSONArray("pictures").put(new JSONObject().put("file", "hilang.png"));
        GFMain main = startMain();
        tap(main, R.string.b_import);
        until(() -> alertMessage() != null);
        // Only the picture line and its newline, so every other step succeeded.
        assertEquals(main.getString(R.string.m_impgagal_gambar) + "\n", alertMessage());
        File pictures = new File(Environment.getExternalStorageDirectory(), "Android/data/" + main.getPackageName() + "/gambar");
        // The picture that did download was still written, with content.
        assertTrue(new File(pictures, "nasigoreng.png").length() > 0);
        assertFalse(new File(pictures, "hilang.png").exists());
    }
}
