/*
 * Base class for the Robolectric tests. Subclasses start GFMain or another activity, drive it by
 * tapping menu cells and dialog buttons, and wait for results with until, which pumps the main
 * looper. A test that needs the network calls serveAndLogin. That starts the local
 * BackOfficeServer and writes its address and login into the GFPref_Lokasi preferences the app
 * reads; stopServer shuts the server after each test. The dialog helpers all read ShadowDialog's
 * latest dialog, so a check must run before another dialog opens. Tasks captured by holdTasks only
 * run once release is called.
 */
package welneza.android.served;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.served.DatabaseHelper;
import app.storage.DatabaseBackup;
import backoffice.BackOfficeServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the app's tests: the app's static session is cleared before each test (it
 * outlives one Robolectric application), storage is granted, and the back-office stand-in can be
 * started on a free port with the location setting pointing at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServedTestCase {
    protected Context context;
    /**
     * Null unless serveAndLogin ran in this test, since JUnit makes a new instance per test;
     * stopServer checks for that.
     */
    protected BackOfficeServer server;

    @Before
    public void clearSession() {
        context = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted up front so the app's permission checks pass.
        // SplashTest denies them again to reach the refusal path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // DatabaseBackup's static fields live on from one test to the next in the same JVM, so
        // each one is reset. Preference handles go to null and text fields to empty, so no test
        // sees an earlier test's session.
        DatabaseBackup.locationPrefs = DatabaseBackup.configPrefs = DatabaseBackup.sessionPrefs = DatabaseBackup.cachePrefs = DatabaseBackup.syncPrefs = null;
        DatabaseBackup.ownerName = DatabaseBackup.lastDir = DatabaseBackup.location = DatabaseBackup.webLocation = DatabaseBackup.username = DatabaseBackup.password = "";
        // kontrolActive starts false because SoundTest polls it with until; a true value left over
        // from an earlier test would make that wait meaningless.
        DatabaseBackup.kontroMissing = true;
        DatabaseBackup.kontrolActive = false;
        DatabaseBackup.pinActive = false;
    }

    @After
    public void stopServer() {
        // Stops with no delay so the port is freed at once.
        if (server != null) server.stop();
    }

    /** Starts the stand-in and stores its address with this login, as the location dialog does. */
    protected void serveAndLogin(String user, String password) {
        server = new BackOfficeServer(0);
        server.start();
        storeLogin("127.0.0.1:" + server.port(), user, password);
    }

    /**
     * Writes the three keys the app reads for its back-office address and login. It uses commit
     * rather than apply so the values are written before the activity starts.
     */
    protected void storeLogin(String location, String user, String password) {
        prefs("GFPref_Lokasi").edit().putString("lokasi", location).putString("username", user).putString("password", password).commit();
    }

    /** Logs in and runs the real import from GFMain's grid; the screen is touched, as a phone's is. */
    protected void importAsAdmin() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        serveAndLogin("ADMIN", "admin");
        GFMain main = startMain();
        tap(main, R.string.b_import);
        // Success shows only as the m_impberhasil alert. Any other alert keeps the loop waiting
        // until the 60-second deadline fails the test.
        until(() -> main.getString(R.string.m_impberhasil).equals(alertMessage()));
        // Closes the success alert so the caller continues with no dialog showing.
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps the main menu's grid cell with this title. */
    protected static void tap(GFMain main, int title) {
        // The cell is found by its shown title, so a change in grid order does not matter. A title
        // missing from the adapter gives position -1.
        int position = main.menuAdapter.titles.indexOf(main.getString(title));
        // The position also serves as the row id.
        main.menuGrid.performItemClick(null, position, position);
    }

    /** Answers the admin PIN dialog that GFMain shows. */
    protected static void enterPin(GFMain main, String pin) {
        // Fails with a plain assertion, rather than a cast error, when the active dialog has no
        // PIN field.
        assertNotNull(main.activeDialog.findViewById(R.id.pinadmin_et));
        ((EditText) main.activeDialog.findViewById(R.id.pinadmin_et)).setText(pin);
        main.activeDialog.findViewById(R.id.pinadmin_ok).performClick();
    }

    /** A T_Kontro row of an earlier import of data dataId, as the app stores it. */
    protected static void kontroRow(Context context, int dataId) {
        // The stored data id matches the row's DataID, as after a real import. SyncRulesTest
        // passes 1234, which differs from the server's 7301, to bring up the data-id question.
        context.getSharedPreferences("GFKontroCurrent", Context.MODE_PRIVATE).edit().putString("Data ID Database", String.valueOf(dataId)).commit();
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("DataID", dataId);
        row.put("AtasNama", "RESTO");
        row.put("IsUserTakingOrder", 1);
        row.put("UserProtect", 0);
        db.insert("T_Kontro", null, row);
        db.close();
    }

    protected SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    protected GFMain startMain() {
        // setup() takes the activity through create, start and resume to visible, so the menu grid
        // and any start-up dialog exist when this returns.
        return Robolectric.buildActivity(GFMain.class).setup().get();
    }

    /** Runs the main looper until the condition holds: background tasks post their results there. */
    protected static void until(BooleanSupplier condition) {
        // The 60-second deadline turns a condition that never holds into a failed test instead of
        // a hang.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Each pass runs everything queued on the main looper, including results posted by
            // background threads. The 20 ms sleep gives those threads time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // One more idle after the condition holds runs whatever the same result queued next, so
        // the caller sees a settled screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the app's background tasks, so a test can act while one is under way. */
    protected static List<Runnable> holdTasks() {
        List<Runnable> held = new ArrayList<>();
        // From here on, every AsyncTask that is executed is added to the list instead of running.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** Runs the held tasks in order; later tasks run as usual. */
    protected static void release(List<Runnable> held) {
        // The override is removed before the held tasks run, so any task they start runs normally
        // instead of being held again.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Tasks run on the calling thread in the order they were started. Their results still go
        // through the main looper, so callers usually follow this with until.
        for (Runnable task : held) task.run();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest AlertDialog and lets its listener run. */
    protected static void press(int which) {
        ((AlertDialog) latestDialog()).getButton(which).performClick();
        // Idling runs what the click queued, such as the dialog's dismissal, before the caller
        // reads the next dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the latest AlertDialog, or null when the latest dialog is none or closed. */
    protected static String alertMessage() {
        Dialog d = latestDialog();
        // A dismissed dialog stays the latest one, so isShowing is checked. This lets until wait
        // for a new alert after press has closed the previous one.
        if (!(d instanceof AlertDialog) || !d.isShowing()) return null;
        return ((android.widget.TextView) d.findViewById(android.R.id.message)).getText().toString();
    }
}
