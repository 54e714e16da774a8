/*
 * Holds app-wide static state: preference handles, session values read from preferences and the
 * T_Kontro table, and the last backup destination. copyInstalledApk finds this app among the
 * launcher activities and copies its installed APK to external storage. backupDatabase copies a
 * named database to a time-stamped file there. Both record their destination in backupFile.
 */
package app.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class DatabaseBackup
{
	public static boolean pinActive = false;
	/**
	 * These start null and must be assigned before loadSession or PinDialog.showPinDialog reads
	 * them.
	 */
	public static SharedPreferences locationPrefs, configPrefs, sessionPrefs, cachePrefs, syncPrefs;
   
	/**
	 * Replaced by each copy attempt once its destination is known, even if the copy later fails.
	 */
	public static File backupFile = new File("");
	public static String ownerName = "", lastDir = "", location = "", webLocation = "", username = "", password = "";
	/**
	 * kontroMissing stays true until loadSession finds at least one T_Kontro row.
	 */
	public static boolean kontroMissing = true, kontrolActive = false;
	
	public static void loadSession(final SQLiteDatabase db)
	{
        // Each value is replaced only when its key exists, so absent keys keep the previous value,
        // initially an empty string.
        if (locationPrefs.contains("lokasi"))
        {
        	location = locationPrefs.getString("lokasi", "");
        }

        if (locationPrefs.contains("lokasiweb"))
        {
        	webLocation = locationPrefs.getString("lokasiweb", "");
        }

        if (locationPrefs.contains("username"))
        {
        	username = locationPrefs.getString("username", "");
        }

        if (locationPrefs.contains("password"))
        {
        	password = locationPrefs.getString("password", "");
        }
        
        // Reads every T_Kontro row but uses only the first.
        Cursor kontroCursor = db.query("T_Kontro", null, null, null, null, null, null);

        if (kontroCursor.getCount() != 0)
        {
        	kontroMissing = false;

        	kontroCursor.moveToFirst();

        	String isTakingOrder = kontroCursor.getString(kontroCursor.getColumnIndex("IsUserTakingOrder"));

        	ownerName = kontroCursor.getString(kontroCursor.getColumnIndex("AtasNama"));
        	isTakingOrder.trim().equals("1");

        	kontroCursor.getInt(kontroCursor.getColumnIndex("UserProtect"));
        }

        kontroCursor.close();
	}
   
   public static boolean copyInstalledApk(final Context ctx)
   {
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		// Only apps with a launcher entry are listed, so this app needs one for its APK to be
		// found.
		final List<ResolveInfo> installedApps = ctx.getPackageManager().queryIntentActivities(intent, 0);
		
		boolean success = false;
		
		for (ResolveInfo temp : installedApps)
		{
			final File file = new File(temp.activityInfo.applicationInfo.publicSourceDir);
			// The copy is named after the app's visible label, not its package name.
			final String packageName = temp.loadLabel(ctx.getPackageManager()).toString();
			// Removes every "-1" to "-4" anywhere in the name, so a source file named
			// <package>-2.apk matches <package>.apk.
			final String traceName = file.getName().toString().replace("-1", "").replace("-2", "").replace("-3", "").replace("-4", "");
			
			if (traceName.equals(ctx.getPackageName() + ".apk"))
			{
				try
				{
					File folder = new File(Environment.getExternalStorageDirectory().toString() + "/Android/data/" + ctx.getPackageName());
					
					if (!folder.exists())
					{
						folder.mkdirs();
					}
					
					File newFile = new File(folder.getPath() + "/" + packageName + ".apk");
					
					if (!newFile.exists())
					{
						newFile.delete();
					}
					
					newFile.createNewFile();
					
					backupFile = new File(newFile.getPath());
					
					InputStream in = new FileInputStream(file);
					OutputStream out = new FileOutputStream(newFile);
					
					byte[] buf = new byte[1024];
					
					int len;
					
					// Copies in 1 KB chunks until read returns -1 at end of file.
					while ((len = in.read(buf)) > 0)
					{
						out.write(buf, 0, len);
					}
					
					in.close();
					out.close();
					success = true;
				}
				catch (FileNotFoundException ex)
				{
					System.out.println(ex.getMessage() + " in the specified directory.");
				}
				catch (IOException e)
				{
					System.out.println(e.getMessage());
				}
			}
		}
		
		return success;
   }
   
   @SuppressLint("SimpleDateFormat")
	public static boolean backupDatabase(final Context ctx, final int mode, final String packageName, final String databaseName)
    {
        String sDbPath = "";
        String dbPath = "";
        String folderPath = "";
        
        try
        {
        	// Mode 1 writes to the base folder tagged "Dev", mode 2 to /SO tagged "SO", and mode 3
        	// to /StoOpnm tagged "StoOp". Any other mode uses the base folder with an empty tag.
        	switch (mode)
        	{
        	case 1:
        		dbPath = "Dev";
        		break;
        		
        	case 2:
        		dbPath = "SO";
        		folderPath = "/SO";
        		break;
        		
        	case 3:
        		dbPath = "StoOp";
        		folderPath = "/StoOpnm";
        		break;
        	}
            sDbPath = "Android/data/" + ctx.getPackageName() + folderPath;
            File file1 = new File(Environment.getExternalStorageDirectory().toString(), sDbPath);
            
            if (!file1.exists())
            {
                file1.mkdirs();
            }
            
            boolean success = false;
            File sd = Environment.getExternalStorageDirectory();
            // Stamps have one-second resolution, so two backups in the same mode within a second
            // share a name and the later one overwrites the earlier.
            SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd HHmmss");
            Calendar calendar = Calendar.getInstance();
            String currentDateTimeString = formatter.format(calendar.getTime());
            if (sd.canWrite())
            {
                String currentDBPath = sDbPath + "/GF-Served " + dbPath + " " + currentDateTimeString + ".db";
                // getDatabasePath resolves the name inside the app's databases folder, so
                // databaseName is a file name, not a path.
                File currentDB = ctx.getDatabasePath(databaseName);
                File backupDB = new File(sd, currentDBPath);
                
                backupFile = new File(sd, currentDBPath);
                
                if (currentDB.exists())
                {
                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                    success = true;
                    Toast.makeText(ctx, "Database successfully backup.", Toast.LENGTH_SHORT).show();
                }
                else
                {
                	Toast.makeText(ctx, "File does not exist.", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
            	Toast.makeText(ctx, "SDCard not writable, backup aborted.", Toast.LENGTH_SHORT).show();
            }
            return success;
        }
        catch (Exception e)
        {
        	// Any exception while building paths or copying shows this generic toast and reports
        	// failure.
        	Toast.makeText(ctx, "Error backing up database to sdcard.", Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
