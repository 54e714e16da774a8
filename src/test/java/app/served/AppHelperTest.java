/*
 * Robolectric tests for AppHelper's T_Stock lookup and its quantity and minute helpers, run on the
 * schema DatabaseHelper creates.
 */
package app.served;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {
    @Test
    public void stockLookupFindsNameUnitAndGroupByPosition() {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Only SATUAN_01, 02, 09 and 10 are filled, which covers both the zero-padded column names
        // and the two-digit one.
        db.execSQL("insert into T_Stock(_ID, KODE_ITEM, NAMA_ITEM, EXTRAINFO1, EXTRAINFO2, EXTRAINFO3, GROUP1_ID, GROUP2_ID, GROUP3_ID, "
                + "SATUAN_01, SATUAN_02, SATUAN_09, SATUAN_10) values (7, 'NG', 'Nasi Goreng', '', '', '', 3, 0, 0, 'PORSI', 'BKS', 'BOX', 'DUS')");
        // The unit argument is unused for kinds 1 and 3, so 0 is passed.
        assertEquals("Nasi Goreng", AppHelper.getStockInfo(db, 7, 1, 0));
        assertEquals("PORSI", AppHelper.getStockInfo(db, 7, 2, 1));
        assertEquals("BKS", AppHelper.getStockInfo(db, 7, 2, 2));
        assertEquals("BOX", AppHelper.getStockInfo(db, 7, 2, 9));
        assertEquals("DUS", AppHelper.getStockInfo(db, 7, 2, 10));
        // The group id comes back as the text "3", because getColumn reads every column as a
        // string.
        assertEquals("3", AppHelper.getStockInfo(db, 7, 3, 0));
        // There is no row with _ID 8, so the lookup gives "".
        assertEquals("", AppHelper.getStockInfo(db, 8, 1, 0));
        db.close();
    }

    @Test
    public void waitingMinutesAndQuantityText() {
        // The 59 seconds past 65 minutes are dropped by truncation.
        assertEquals(65, AppHelper.minutesBetween("2024-05-01 10:00:00", "2024-05-01 11:05:59"));
        // Crossing midnight still gives 20, because full timestamps are parsed and not only clock
        // times.
        assertEquals(20, AppHelper.minutesBetween("2024-04-30 23:50:00", "2024-05-01 00:10:00"));
        assertEquals("2", AppHelper.formatQuantity("2.0"));
        assertEquals("1.5", AppHelper.formatQuantity("1.5"));
    }
}
