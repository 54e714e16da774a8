/*
 * Creates and migrates the app's local SQLite database through Android's SQLiteOpenHelper. On
 * first open onCreate builds T_Kontro, the item and group tables, T_Stock and T_TO. When the
 * stored database is older than DATABASE_VERSION, onUpgrade walks each version step and adds
 * columns with statements built by buildAddColumnSql. createStockTables and createTOTable drop and
 * recreate their tables, which empties them, and they repeat the schemas that onCreate writes
 * inline, so both copies must change together.
 */
package app.served;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * File name of the database in the app's private database directory. Changing it makes the
	 * helper open a different, new file, so onCreate runs again and the earlier data is not read.
	 */
	public static final String DATABASE_NAME = "GF-Android Served.db";
	/**
	 * Schema version stored in the database file. When it is higher than the stored one,
	 * SQLiteOpenHelper calls onUpgrade, which acts only on versions that have a case in its
	 * switch. A raised version therefore needs a matching case there and matching columns in the
	 * create statements.
	 */
	private static final int DATABASE_VERSION = 4;

	/**
	 * Passes a null cursor factory, so default cursors are used. No database is opened here:
	 * SQLiteOpenHelper opens it, and runs onCreate or onUpgrade, on the first getWritableDatabase
	 * or getReadableDatabase call.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Builds one ALTER TABLE statement that adds a single column with a default, which existing
	 * rows then take. All parts are concatenated unquoted, so defaultValue must already be a valid
	 * SQL literal. For example, ("T_TO", "IS_BONUS", "integer", "0") gives "alter table T_TO add
	 * column IS_BONUS integer default 0".
	 */
	public String buildAddColumnSql(String tableName, String columnName,
			String datatype, String defaultValue) {
		// A blank or whitespace-only default would leave nothing after "default", which is a
		// syntax error, so it becomes the SQL literal '' instead. A null defaultValue throws
		// NullPointerException at trim(). Non-blank values are used untrimmed.
		if (defaultValue.trim().equals("")) {
			defaultValue = "''";
		}

		return "alter table " + tableName + " add column " + columnName + " "
				+ datatype + " default " + defaultValue;
	}

	/**
	 * Creates the single settings table. There is no drop first, so calling this on a database
	 * that already has T_Kontro makes SQLite raise an error. Within this class it is called only
	 * from onCreate.
	 */
	public void createKontroTable(SQLiteDatabase db) {
		db.execSQL("create table T_Kontro(SystemState integer, "
				+ "DataFolder varchar(300), DataID integer, "
				+ "WebFolder varchar(150), UserName varchar(30), "
				+ "UserActive integer, UserLevel integer, "
				+ "IS_UTF8 integer, " + "IsUserValid integer, "
				+ "UserSales integer, " + "UserPelanggan integer, "
				+ "UserEceranList integer, " + "UserEceranListGroup1 integer, "
				+ "UserProtect integer, " + "IsUserSisaStock integer, "
				+ "IsUserStockOpname integer, "
				+ "IsUserTotalJualTanggal integer, "
				+ "IsUserTotalJualTglSales integer, "
				+ "IsUserTotalJualTglPelang integer, "
				+ "IsUserTotalJualBulan integer, "
				+ "IsUserTotalJualBlnSales integer, "
				+ "IsUserTotalJualBlnPelang integer, "
				+ "IsUserTakingOrder integer, " + "IsUserSalesOrder integer, "
				+ "IsUserDaftarHarga integer, "
				+ "IsUserBelowHargaBeli integer, "
				+ "IsUserBelowMinHarga integer, " + "IsHideHargaBeli integer, "
				+ "IsHideHargaJual1 integer, " + "IsHideHargaJual2 integer, "
				+ "IsHideHargaJual3 integer, " + "IsHideHargaJual4 integer, "
				+ "IsHideHargaJual5 integer, " + "IsHideHargaMin integer, "
				+ "CompSing varchar(4), " + "IsOutputEnglish integer, "
				+ "Versi integer, " + "AtasNama varchar(100), "
				+ "DateAktifMulai varchar(10), " + "DateTutupHari varchar(10), "
				+ "DateTutupHari2 varchar(10), "
				+ "DateTutupPoint varchar(10), "
				+ "DateHapusData varchar(10), " + "DateGLTutup varchar(10), "
				+ "IsItemKode2 integer, " + "IsItemNamaEx1 integer, "
				+ "IsItemNamaEx2 integer, " + "IsItemNama2 integer, "
				+ "IsGroupItem integer, " + "IsGroupItem1 integer, "
				+ "IsGroupItem2 integer, " + "IsGroupItem3 integer, "
				+ "IsGroupItemII integer, " + "IsVendorItem integer, "
				+ "IsPelangganKode integer, "
				+ "ItemExtraInfo1 varchar(50), "
				+ "ItemExtraInfo2 varchar(50), "
				+ "ItemExtraInfo3 varchar(50), "
				+ "TakingOrderHideGrp2 integer, "
				+ "TakingOrderHideGrp3 integer, " + "PembelianHargaEx1 varchar(50), "
				+ "PembelianHargaEx2 varchar(50), "
				+ "PenjualanHargaEx1 varchar(50), "
				+ "PenjualanHargaEx2 varchar(50), "
				+ "PembAdjustCaption1 varchar(50), "
				+ "PembAdjustCaption2 varchar(50), "
				+ "PembAdjustCaption3 varchar(50), "
				+ "PembAdjustCaption4 varchar(50), "
				+ "PembAdjustCaption5 varchar(50), "
				+ "PenjAdjustCaption1 varchar(50), "
				+ "PenjAdjustCaption2 varchar(50), "
				+ "PenjAdjustCaption3 varchar(50), "
				+ "PenjAdjustCaption4 varchar(50), "
				+ "PenjAdjustCaption5 varchar(50), "
				+ "PenjualanBarangSama integer, "
				+ "PenjualanBarangSamaWarn integer, "
				+ "PenjualanDiscount2 integer, "
				+ "PenjualanDiscount3 integer, "
				+ "PenjualanDisc23Independ integer, "
				+ "PenjualanDisc23Without1 integer, "
				+ "PenjualanDiscBulat integer, "
				+ "PenjualanDiscPersAfterDiscN integer, "
				+ "Parameter1 integer, " + "Parameter2 integer, "
				+ "TotalGudang integer, " + "Gudang varchar);");
	}

	/**
	 * Rebuilds the item and group tables from scratch: every table is dropped before it is
	 * created, so all their rows are lost. The drops use IF EXISTS, so this also works when a
	 * table is missing.
	 */
	public void createStockTables(SQLiteDatabase db) {
		db.execSQL("drop table IF EXISTS T_EceranListGroup1");
		db.execSQL("drop table IF EXISTS T_EceranListGroup2");
		db.execSQL("drop table IF EXISTS T_EceranList");
		db.execSQL("drop table IF EXISTS T_GroupStk1");
		db.execSQL("drop table IF EXISTS T_GroupStk2");
		db.execSQL("drop table IF EXISTS T_GroupStk3");
		db.execSQL("drop table IF EXISTS T_Stock");

		db.execSQL("create table T_EceranListGroup1(_ID integer, "
				+ "TIPE integer, NAMA varchar(50), "
				+ "PICTURE varchar(200), PICTURE_EXIST integer );");
		db.execSQL("create table T_EceranListGroup2(_ID integer, "
				+ "TIPE integer, NAMA varchar(50), "
				+ "PICTURE varchar(200), PICTURE_EXIST integer );");
		db.execSQL("create table T_EceranList(_ID integer , "
				+ "ECERANLIST varchar(50) not null, "
				+ "GROUP1_ID integer , GROUP2_ID integer ," + " HIDE integer);");
		// No primary or foreign keys are declared in any of these tables, so _ID and the
		// GROUPSTK*_ID columns are checked neither for uniqueness nor for a matching row.
		db.execSQL("create table T_GroupStk1(_ID integer, "
				+ "NAMA_GROUP1 varchar(50), HIDE_JUAL integer, "
				+ "HIDE_TAKING_ORDER integer, "
				+ "PICTURE varchar(200), PICTURE_EXIST integer );");
		db.execSQL("create table T_GroupStk2(_ID integer, "
				+ "NAMA_GROUP2 varchar(50), GROUPSTK1_ID integer, "
				+ "HIDE_JUAL integer, HIDE_TAKING_ORDER integer, "
				+ "PICTURE varchar(200), PICTURE_EXIST integer );");
		db.execSQL("create table T_GroupStk3(_ID integer, "
				+ "NAMA_GROUP3 varchar(50), GROUPSTK2_ID integer, "
				+ "HIDE_JUAL integer, HIDE_TAKING_ORDER integer, "
				+ "PICTURE varchar(200), PICTURE_EXIST integer );");
		// Only SATUAN_01 is not null, and only SAT_K_01 has a default (1). EXTRAINFO1-3 and
		// GROUP1_ID to GROUP3_ID are not null and have no default, so every insert must supply
		// them.
		db.execSQL("create table T_Stock(_ID integer not null, "
				+ "JENIS integer, " + "KODE_ITEM varchar(20) not null, "
				+ "KODE_ITEM2 varchar(20), " + "KODE_ITEM3 varchar(20), "
				+ "KODE_ITEM4 varchar(20), " + "KODE_ITEM5 varchar(20), "
				+ "KODE2_ITEM varchar(30), " + "NAMA_ITEM varchar(100) "
				+ "not null, " + "NAMAEX1_ITEM varchar(30), "
				+ "NAMAEX2_ITEM varchar(20), "
				+ "EXTRAINFO1 varchar(30) not null, "
				+ "EXTRAINFO2 varchar(30) not null, "
				+ "EXTRAINFO3 varchar(30) not null, "
				+ "GROUP1_ID integer not null, "
				+ "GROUP2_ID integer not null, " + "GROUP3_ID integer "
				+ "not null, " + "GROUP1_NAMA varchar(30), "
				+ "GROUP2_NAMA varchar(30), " + "GROUP3_NAMA varchar(30), "
				+ "SATUAN_01 varchar(10) not null, "
				+ "SATUAN_02 varchar(10), " + "SATUAN_03 varchar(10), "
				+ "SATUAN_04 varchar(10), " + "SATUAN_05 varchar(10), "
				+ "SATUAN_06 varchar(10), " + "SATUAN_07 varchar(10), "
				+ "SATUAN_08 varchar(10), " + "SATUAN_09 varchar(10), "
				+ "SATUAN_10 varchar(10), " + "SAT_K_01 double default 1, "
				+ "SAT_K_02 double, " + "SAT_K_03 double, "
				+ "SAT_K_04 double, " + "SAT_K_05 double, "
				+ "SAT_K_06 double, " + "SAT_K_07 double, "
				+ "SAT_K_08 double, " + "SAT_K_09 double, "
				+ "SAT_K_10 double, " + "CATATAN varchar(100), "
				+ "PICTURE varchar(200), " + "PIC_EXIST integer, "
				+ "SAT_LIST varchar(100), " + "NOT_AVAILABLE integer, "
				+ "SUB_INFO1 varchar(250), " + "SUB_INFO2 varchar(250), "
				+ "SUB_INFO3 varchar(250), " + "SUB_INFO4 varchar(250) );");
	}

	/**
	 * Empties T_TO by dropping it and recreating it with the same columns onCreate uses, including
	 * those that upgrades add.
	 */
	public void createTOTable(SQLiteDatabase db) {
		db.execSQL("drop table IF EXISTS T_TO");
		db.execSQL("create table T_TO(_ID integer, "
				+ "NO_FAKTUR integer, ID_ECRLIST integer, "
				+ "ECRLIST varchar(50), CATATAN varchar(50), "
				+ "ID_TOGFAKUN integer, "
				+ "ALASAN_BATAL varchar(50), IS_BILLING integer, "
				+ "INPUTBY varchar(20), INPUTBY_DATE varchar(20), "
				+ "ID_TOD integer, ID_ITEM integer, "
				+ "NAMA_ITEM varchar(50), JUMLAH double, "
				+ "SAT_POSISI integer, SATUAN varchar(10), "
				+ "BONUS double, BONSAT_POSISI integer, "
				+ "BON_SATUAN varchar(10), CATATAN_ITEM varchar(50), "
				+ "ALASAN_BATAL_ITEM varchar(50), PERSIAPAN integer, "
				+ "SIAP integer, ANTAR integer, IS_BONUS integer );");
	}

	/**
	 * Runs once, when the database file is new, inside a transaction opened by SQLiteOpenHelper.
	 * It already creates every column that onUpgrade adds, so a fresh install is stored directly
	 * at DATABASE_VERSION and no upgrade step runs on it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createKontroTable(db);

		// fresh database: create the tables without dropping first
		db.execSQL("create table T_EceranListGroup1(_ID integer, "
				+ "TIPE integer, NAMA varchar(50), "
				+ "PICTURE varchar(200), PICTURE_EXIST integer );");
		db.execSQL("create table T_EceranListGroup2(_ID integer, "
				+ "TIPE integer, NAMA varchar(50), "
				+ "PICTURE varchar(200), PICTURE_EXIST integer );");
		db.execSQL("create table T_EceranList(_ID integer , "
				+ "ECERANLIST varchar(50) not null, "
				+ "GROUP1_ID integer , GROUP2_ID integer ," + " HIDE integer);");
		db.execSQL("create table T_GroupStk1(_ID integer, "
				+ "NAMA_GROUP1 varchar(50), HIDE_JUAL integer, "
				+ "HIDE_TAKING_ORDER integer, "
				+ "PICTURE varchar(200), PICTURE_EXIST integer );");
		db.execSQL("create table T_GroupStk2(_ID integer, "
				+ "NAMA_GROUP2 varchar(50), GROUPSTK1_ID integer, "
				+ "HIDE_JUAL integer, HIDE_TAKING_ORDER integer, "
				+ "PICTURE varchar(200), PICTURE_EXIST integer );");
		db.execSQL("create table T_GroupStk3(_ID integer, "
				+ "NAMA_GROUP3 varchar(50), GROUPSTK2_ID integer, "
				+ "HIDE_JUAL integer, HIDE_TAKING_ORDER integer, "
				+ "PICTURE varchar(200), PICTURE_EXIST integer );");
		db.execSQL("create table T_Stock(_ID integer not null, "
				+ "JENIS integer, " + "KODE_ITEM varchar(20) not null, "
				+ "KODE_ITEM2 varchar(20), " + "KODE_ITEM3 varchar(20), "
				+ "KODE_ITEM4 varchar(20), " + "KODE_ITEM5 varchar(20), "
				+ "KODE2_ITEM varchar(30), " + "NAMA_ITEM varchar(100) "
				+ "not null, " + "NAMAEX1_ITEM varchar(30), "
				+ "NAMAEX2_ITEM varchar(20), "
				+ "EXTRAINFO1 varchar(30) not null, "
				+ "EXTRAINFO2 varchar(30) not null, "
				+ "EXTRAINFO3 varchar(30) not null, "
				+ "GROUP1_ID integer not null, "
				+ "GROUP2_ID integer not null, " + "GROUP3_ID integer "
				+ "not null, " + "GROUP1_NAMA varchar(30), "
				+ "GROUP2_NAMA varchar(30), " + "GROUP3_NAMA varchar(30), "
				+ "SATUAN_01 varchar(10) not null, "
				+ "SATUAN_02 varchar(10), " + "SATUAN_03 varchar(10), "
				+ "SATUAN_04 varchar(10), " + "SATUAN_05 varchar(10), "
				+ "SATUAN_06 varchar(10), " + "SATUAN_07 varchar(10), "
				+ "SATUAN_08 varchar(10), " + "SATUAN_09 varchar(10), "
				+ "SATUAN_10 varchar(10), " + "SAT_K_01 double default 1, "
				+ "SAT_K_02 double, " + "SAT_K_03 double, "
				+ "SAT_K_04 double, " + "SAT_K_05 double, "
				+ "SAT_K_06 double, " + "SAT_K_07 double, "
				+ "SAT_K_08 double, " + "SAT_K_09 double, "
				+ "SAT_K_10 double, " + "CATATAN varchar(100), "
				+ "PICTURE varchar(200), " + "PIC_EXIST integer, "
				+ "SAT_LIST varchar(100), " + "NOT_AVAILABLE integer, "
				+ "SUB_INFO1 varchar(250), " + "SUB_INFO2 varchar(250), "
				+ "SUB_INFO3 varchar(250), " + "SUB_INFO4 varchar(250) );");
		db.execSQL("create table T_TO(_ID integer, "
				+ "NO_FAKTUR integer, ID_ECRLIST integer, "
				+ "ECRLIST varchar(50), CATATAN varchar(50), "
				+ "ID_TOGFAKUN integer, "
				+ "ALASAN_BATAL varchar(50), IS_BILLING integer, "
				+ "INPUTBY varchar(20), INPUTBY_DATE varchar(20), "
				+ "ID_TOD integer, ID_ITEM integer, "
				+ "NAMA_ITEM varchar(50), JUMLAH double, "
				+ "SAT_POSISI integer, SATUAN varchar(10), "
				+ "BONUS double, BONSAT_POSISI integer, "
				+ "BON_SATUAN varchar(10), CATATAN_ITEM varchar(50), "
				+ "ALASAN_BATAL_ITEM varchar(50), PERSIAPAN integer, "
				+ "SIAP integer, ANTAR integer, IS_BONUS integer );");
	}

	/**
	 * Applies each migration step from oldVersion + 1 up to newVersion in order, so a database at
	 * any older version reaches the current schema. For example, oldVersion 2 and newVersion 4
	 * runs case 3 and then case 4. SQLiteOpenHelper runs this inside one transaction, so a failing
	 * statement rolls back all steps and leaves the stored version unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String tableTemp;
		// Versions without a case, such as any above 4, match nothing in the switch and change
		// nothing.
		for (int version = oldVersion + 1; version <= newVersion; version++) {
			tableTemp = "_Temp_" + version;
			switch(version) {
			// Brings a version 1 database to version 2 by adding columns to four tables. It uses
			// one statement per column because SQLite's ALTER TABLE adds only one column at a
			// time. Each statement fails if its column already exists in that table.
			case 2:
				db.execSQL(buildAddColumnSql("T_Kontro", "IS_UTF8", "integer", "1"));
			
				db.execSQL(buildAddColumnSql("T_Kontro", "TakingOrderHideGrp2", "integer", "0"));
				db.execSQL(buildAddColumnSql("T_Kontro", "TakingOrderHideGrp3", "integer", "0"));
		
				db.execSQL(buildAddColumnSql("T_Kontro", "UserEceranListGroup1", "integer", "0"));
			
				// These blank defaults go through the '' substitution in buildAddColumnSql, so
				// existing rows get an empty string in these columns rather than null.
				db.execSQL(buildAddColumnSql("T_Stock", "EXTRAINFO1", "varchar(30)", ""));
				db.execSQL(buildAddColumnSql("T_Stock", "EXTRAINFO2", "varchar(30)", ""));
				db.execSQL(buildAddColumnSql("T_Stock", "EXTRAINFO3", "varchar(30)", ""));
				
				db.execSQL(buildAddColumnSql("T_Stock", "SUB_INFO1", "varchar(250)", ""));
				db.execSQL(buildAddColumnSql("T_Stock", "SUB_INFO2", "varchar(250)", ""));
				db.execSQL(buildAddColumnSql("T_Stock", "SUB_INFO3", "varchar(250)", ""));
				db.execSQL(buildAddColumnSql("T_Stock", "SUB_INFO4", "varchar(250)", ""));
				
				db.execSQL(buildAddColumnSql("T_EceranList", "GROUP1_ID", "integer", "0"));
				db.execSQL(buildAddColumnSql("T_EceranList", "GROUP2_ID", "integer", "0"));
				db.execSQL(buildAddColumnSql("T_EceranList", "HIDE", "integer", "0"));
			
				db.execSQL(buildAddColumnSql("T_TO", "ID_TOGFAKUN", "integer", "0"));
				db.execSQL(buildAddColumnSql("T_TO", "ALASAN_BATAL", "varchar(50)", "0"));
				db.execSQL(buildAddColumnSql("T_TO", "IS_BILLING", "integer", "0"));
				db.execSQL(buildAddColumnSql("T_TO", "ALASAN_BATAL_ITEM", "varchar(50)", "0"));
				db.execSQL(buildAddColumnSql("T_TO", "PERSIAPAN", "integer", "0"));
				break;
			// Steps 3 and 4 each add one T_TO column with default 0, so existing rows read 0
			// there.
			case 3:
				db.execSQL(buildAddColumnSql("T_TO", "IS_BONUS", "integer", "0"));
				break;
			case 4:
				db.execSQL(buildAddColumnSql("T_TO", "NO_FAKTUR", "integer", "0"));
				break;
			}
		}
	}

}
