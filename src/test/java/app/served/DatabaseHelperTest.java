/*
 * Robolectric tests for DatabaseHelper at schema version 4. A fresh database must accept a full
 * order line in T_TO. A version-2 database built by hand, whose T_TO lacks IS_BONUS and NO_FAKTUR,
 * must open as version 4 with its row kept and the new columns reading 0.
 */
package app.served;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static String line(SQLiteDatabase db) {
        // Reads the fixed row _ID 1 and joins five columns with '|', so one assertion compares
        // them all. It fails if the row is missing.
        Cursor c = db.rawQuery("select NAMA_ITEM, JUMLAH, PERSIAPAN, IS_BONUS, NO_FAKTUR from T_TO where _ID = 1", null);
        assertTrue(c.moveToFirst());
        String row = c.getString(0) + "|" + c.getDouble(1) + "|" + c.getInt(2) + "|" + c.getInt(3) + "|" + c.getInt(4);
        c.close();
        return row;
    }

    @Test
    public void freshInstallHasVersionFourAndTakesAnOrderLine() {
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        assertEquals(4, db.getVersion());
        ContentValues cv = new ContentValues();
        cv.put("_ID", 1);
        cv.put("NAMA_ITEM", "Teh Manis");
        cv.put("JUMLAH", 2.0);
        cv.put("PERSIAPAN", 0);
        cv.put("IS_BONUS", 1);
        cv.put("NO_FAKTUR", 77);
        // insert returns -1 on failure, so this proves all five columns exist in the fresh schema.
        assertNotEquals(-1, db.insert("T_TO", null, cv));
        assertEquals("Teh Manis|2.0|0|1|77", line(db));
        db.close();
    }

    @Test
    public void versionTwoDatabaseUpgradesToFourKeepingItsRows() {
        // Opened at the helper's own file path, so the helper later finds this database and
        // upgrades it instead of creating a new one.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DatabaseHelper.DATABASE_NAME), null);
        DatabaseHelper shapes = new DatabaseHelper(context);
        // The helper's own methods build the kontro and stock tables, so only T_TO is written out
        // by hand in its older shape.
        shapes.createKontroTable(old);
        shapes.createStockTables(old);
        old.execSQL("create table T_TO(_ID integer, ID_ECRLIST integer, ECRLIST varchar(50), CATATAN varchar(50), "
                + "ID_TOGFAKUN integer, ALASAN_BATAL varchar(50), IS_BILLING integer, INPUTBY varchar(20), "
                + "INPUTBY_DATE varchar(20), ID_TOD integer, ID_ITEM integer, NAMA_ITEM varchar(50), JUMLAH double, "
                + "SAT_POSISI integer, SATUAN varchar(10), BONUS double, BONSAT_POSISI integer, BON_SATUAN varchar(10), "
                + "CATATAN_ITEM varchar(50), ALASAN_BATAL_ITEM varchar(50), PERSIAPAN integer, SIAP integer, ANTAR integer)");
        old.execSQL("insert into T_TO(_ID, NAMA_ITEM, JUMLAH, PERSIAPAN) values (1, 'Kopi', 1.5, 1)");
        // Version 2 is what makes the helper's next open run its upgrade path.
        old.setVersion(2);
        old.close();

        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        assertEquals(4, db.getVersion());
        // The hand-made row keeps its values, while IS_BONUS and NO_FAKTUR, which the old table
        // lacked, read 0.
        assertEquals("Kopi|1.5|1|0|0", line(db));
        db.close();
    }
}
