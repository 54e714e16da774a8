/*
 * Runs the app's start screen: it seeds default preference values, shows a grid of menu entries
 * and opens the configuration, location/login and admin PIN dialogs. Grid taps go through
 * handleMenuAction, which checks that a location is set and the network is up, sets connectAction
 * and starts SyncStarter. SyncStarter validates the saved login and, depending on version answers,
 * the stored DataID and connectAction, opens a PIN-protected dialog or starts SyncTask. SyncTask
 * downloads lists over HTTP into local tables. The location dialog instead runs Reloader, whose
 * success path saves the locations and starts an import. All of these share activeDialog,
 * progressDialog, connectAction, pinTarget and the per-list result flags.
 */
package welneza.android.served;

import app.served.AppHelper;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;

import app.served.FileDownloadThread;
import app.served.FinishClickListener;
import app.served.GridButtonAdapter;
import app.served.GroupPickerDialog;
import app.served.ImportClickListener;
import app.served.ImportConfirmListener;
import app.served.common.LogoutClickListener;
import app.served.MenuOption;
import app.served.ReloadClickListener;
import app.served.RetryClickListener;
import app.served.ServedActivity;
import app.served.TextListAdapter;
import app.served.common.UpdateClickListener;
import app.net.HttpRequester;
import app.net.JsonWrapper;
import app.net.PinDialog;
import app.storage.DatabaseBackup;
import app.storage.ScreenMetrics;

import welneza.android.served.Modul.Mode1;
import welneza.android.served.Modul.Mode2;
import welneza.android.served.Modul.Outstanding;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class GFMain extends ServedActivity implements View.OnClickListener {
    public Toolbar toolbar;
    public FrameLayout contentFrame;
    /**
     * The one slot for whichever dialog is open now; each dialog method overwrites it, and later
     * dismiss calls close whatever it holds at that moment.
     */
    public Dialog activeDialog;
    /**
     * Shared by SyncTask, SyncStarter and Reloader: each onPreExecute creates a new one here, and
     * its onPostExecute dismisses it.
     */
    public ProgressDialog progressDialog;
    /**
     * The four edit fields start out pointing at views in gf_main; showLocationDialog repoints
     * them at the dialog's own fields, and saveLocationSettings and Reloader read whichever views
     * they hold then.
     */
    public EditText locationEdit;
    public EditText webLocationEdit;
    public EditText userEdit;
    public EditText passEdit;
    public GridView menuGrid;
    public GridButtonAdapter menuAdapter;
    /**
     * Set by the first Back press and cleared 3000 ms later by a posted Runnable; a second press
     * while it is true finishes the activity.
     */
    public Boolean backPressedOnce = false;
    /**
     * Set true when Reloader finishes and false when SyncTask finishes; while true, SyncStarter
     * runs its action on a DataID mismatch instead of asking first.
     */
    public boolean locationConfirmed = false;
    /**
     * True when a location exists but the user name or password is empty; the location dialog then
     * locks both location fields, and its Close button finishes the activity.
     */
    public boolean loginMode = false;
    /**
     * Taps on the main layout counted by setupPasscodeTrigger; reset to 0 by a delayed Runnable or
     * on reaching 10.
     */
    public int tapCount = 0;
    /**
     * handleMenuAction and onLoginSuccess set 2 and showPinAdminDialog sets 3 before starting
     * SyncStarter; its onPostExecute reads the value after the background work finishes.
     */
    public int connectAction = 0; // 1 = connection check, 2 = import, 3 = admin PIN check
    /**
     * Only read when connectAction is 3 and SyncStarter reports adminPinValid.
     */
    public int pinTarget = 0; // 1 = location dialog, 2 = configuration dialog
    /**
     * The eight flags are all set true at the start of SyncTask.doInBackground and cleared one by
     * one when a list fails; onPostExecute reports success only if every flag is still true.
     */
    public boolean isEceranGrp1Ok = false;
    public boolean isEceranGrp2Ok = false;
    public boolean isEceranListOk = false;
    public boolean isItemGrp1Ok = false;
    public boolean isItemGrp2Ok = false;
    public boolean isItemGrp3Ok = false;
    public boolean isItemsOk = false;
    public boolean isPicturesOk = false;
    /**
     * Filled by updateToday as yyyy-MM-dd and compared with the stored "Tanggal Device" value in
     * checkDeviceDate.
     */
    public String today = "";
    /**
     * Comma-joined group codes, rebuilt on every press of the mode 1 Pick button and then wrapped
     * into the JSON kept in mode1GroupJson.
     */
    public String selectedGroupIds = "";
    public GroupListAdapter groupAdapter = null;
    /**
     * Rebuilt by every loadGroupList call; the Pick button walks this list, whose MenuOption
     * objects are the same ones the adapter's check boxes write into.
     */
    public ArrayList<MenuOption> groupRows = null;

    /**
     * Dispatches a grid title to its action. The title is tested against each resource string in
     * turn, and the branches are independent if statements, not an else chain. Import first
     * requires checkLocationSet and checkNetwork, and the three work screens require that today's
     * import has been done.
     */
    public static void handleMenuAction(GFMain welnezaMain, String s) {
        if (s == welnezaMain.getResources().getString(
                R.string.b_stgl_imp))
            if (welnezaMain.checkLocationSet()) {
                if (welnezaMain.checkNetwork()) {
                    welnezaMain.startSettingsImport();
                }
            }
        if (s == welnezaMain.getResources().getString(
                R.string.b_import)) {
            if (welnezaMain.checkLocationSet()) {
                if (welnezaMain.checkNetwork()) {
                    // Set before SyncStarter runs so that its onPostExecute chooses SyncTask when
                    // the login and DataID checks pass.
                    welnezaMain.connectAction = 2;
                    welnezaMain.new SyncStarter().execute();
                }
            }
        }
        // The three work screens open only when "Is Import" is true. checkDeviceDate clears that
        // flag whenever the device date changes, so the first use on each new day is redirected to
        // an import prompt.
        if (s == welnezaMain.getResources().getString(
                R.string.b_outstanding)
                | s == welnezaMain.getResources().getString(
                R.string.b_servedmode1)
                | s == welnezaMain.getResources().getString(
                R.string.b_servedmode2)
                )
            if (DatabaseBackup.cachePrefs.getBoolean("Is Import", false) != true) {
                // The prompt gets an ImportClickListener bound to this activity as its OK handler,
                // so confirming it goes on to that listener.
                DialogInterface.OnClickListener okListener = new ImportClickListener(welnezaMain);
                AppHelper.showMessage(
                        welnezaMain,
                        welnezaMain
                                .getResources()
                                .getString(
                                        R.string.m_tgldevubahimpdatadulu),
                        okListener);
            } else {
                if (s == welnezaMain.getResources().getString(
                        R.string.b_outstanding))
                    welnezaMain.startActivity(new Intent(welnezaMain,
                            Outstanding.class));
                if (s == welnezaMain.getResources().getString(
                        R.string.b_servedmode1))
                    welnezaMain.startActivity(new Intent(welnezaMain,
                            Mode1.class));
                if (s == welnezaMain.getResources().getString(
                        R.string.b_servedmode2))
                    welnezaMain.startActivity(new Intent(welnezaMain,
                            Mode2.class));
            }
        // Exit and Logout only ask yes/no here; the FinishClickListener or LogoutClickListener
        // runs the action, and No does nothing.
        if (s == welnezaMain.getResources().getString(
                R.string.b_exit)) {

            DialogInterface.OnClickListener onFinishClickListener = new FinishClickListener(welnezaMain);
            AppHelper.askYesNo(welnezaMain,
                    welnezaMain.getResources().getString(
                            R.string.m_keluaraplikasi),
                    onFinishClickListener, null);
        }
        if (s == welnezaMain.getResources().getString(
                R.string.b_logout)) {

            DialogInterface.OnClickListener logoutListener = new LogoutClickListener(welnezaMain);
            AppHelper.askYesNo(welnezaMain,
                    welnezaMain.getResources().getString(
                            R.string.m_logoutuser),
                    logoutListener, null);
        }
        // The test entry opens the configuration dialog directly, without the admin PIN that the
        // options menu asks for.
        if (s == welnezaMain.getResources()
                .getString(R.string.b_test)) {
            welnezaMain.showConfigDialog();
        }
    }

    /**
     * Builds the screen, then seeds every preference key that is still missing, so values already
     * saved are never overwritten by defaults. After that it shows the PIN dialog and runs the
     * date check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.root_activity);
        toolbar = (Toolbar) findViewById(R.id.toolbar_act);
        toolbar.setLogo(R.mipmap.ic_launcher);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        setSupportActionBar(toolbar);
        contentFrame = (FrameLayout) findViewById(R.id.rootact_content);
        // gf_main must be inflated into the frame before the findViewById calls below, because the
        // edit fields, the grid and the mainLL layout used by setupPasscodeTrigger all live in it.
        contentFrame.addView(getLayoutInflater().inflate(R.layout.gf_main, null));
        locationEdit = (EditText) findViewById(R.id.gfms_lokasi);
        webLocationEdit = (EditText) findViewById(R.id.gfms_lokasi2);
        userEdit = (EditText) findViewById(R.id.gfms_user);
        passEdit = (EditText) findViewById(R.id.gfms_pass);
        menuGrid = (GridView) findViewById(R.id.main_Grid);
        setupPasscodeTrigger();
        buildMainMenu();
        // Stays 0 if the package lookup fails, and KODEVERSI is then stored as 0.
        int versionNumber = 0;
        try {
            versionNumber = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Each session key is added only when absent, so DataIDs saved by earlier logins survive a
        // restart; one commit writes all three keys.
        SharedPreferences.Editor sessionEditor = DatabaseBackup.sessionPrefs.edit();
        if (!DatabaseBackup.sessionPrefs.contains("Data ID Database")) {
            sessionEditor.putString("Data ID Database", "");
        }
        if (!DatabaseBackup.sessionPrefs.contains("DataID Local")) {
            sessionEditor.putString("DataID Local", "");
        }
        if (!DatabaseBackup.sessionPrefs.contains("DataID Web")) {
            sessionEditor.putString("DataID Web", "");
        }
        sessionEditor.commit();

        // Defaults for the configuration store. Each key is written only if the committed store
        // lacks it, and showConfigDialog later reads the same keys back with matching fallback
        // values.
        SharedPreferences.Editor s = DatabaseBackup.configPrefs
                .edit();

        if (!DatabaseBackup.configPrefs.contains("BAHASA")) {
            s.putInt("BAHASA", 0);
        }
        if (!DatabaseBackup.configPrefs.contains("PIN")) {
            s.putString("PIN", "");
        }
        if (!DatabaseBackup.configPrefs.contains("USER_LOGOFF")) {
            s.putBoolean("USER_LOGOFF", false);
        }
        if (!DatabaseBackup.configPrefs.contains("IMP_GAMBAR")) {
            s.putBoolean("IMP_GAMBAR", true);
        }
        if (!DatabaseBackup.configPrefs.contains("BACK_PRESS")) {
            s.putBoolean("BACK_PRESS", false);
        }
        if (DatabaseBackup.configPrefs.contains("TABLET_LANDSCAPE")) {
            s.putBoolean("SERVED_MODE_LANDSCAPE", DatabaseBackup.configPrefs
                    .getBoolean("TABLET_LANDSCAPE", false));
        }
        if (!DatabaseBackup.configPrefs.contains("LISTITEM_MODETAMPILAN")) {
            s.putInt("LISTITEM_MODETAMPILAN", 1);
        }
        if (!DatabaseBackup.configPrefs.contains("LISTVIEW_TINGGI")) {
            s.putInt("LISTVIEW_TINGGI", 0);
        }
        if (!DatabaseBackup.configPrefs.contains("LISTVIEW_FONTSIZE")) {
            s.putInt("LISTVIEW_FONTSIZE", 0);
        }
        if (!DatabaseBackup.configPrefs.contains("SCREEN_ON")) {
            s.putBoolean("SCREEN_ON", true);
        }
        if (!DatabaseBackup.configPrefs.contains("NOTIFSUARA_JIKAADAPERUBAHANITEM")) {
            s.putBoolean("NOTIFSUARA_JIKAADAPERUBAHANITEM", false);
        }
        if (!DatabaseBackup.configPrefs.contains("NOTIFSUARA_BYMEDIASOUND")) {
            s.putBoolean("NOTIFSUARA_BYMEDIASOUND", false);
        }
        // When the old custom-sound key exists, the new path key is cleared to "" (the Default
        // sound) and the old key is removed, so this runs only once.
        if (DatabaseBackup.configPrefs.contains("GF_NOTIFSUARACUSTOM")) {
            s.putString("NOTIFSUARA_CUSTOMPATHSOUND", "");
            s.remove("GF_NOTIFSUARACUSTOM");
        }
        if (!DatabaseBackup.configPrefs.contains("DELAY_IMPORT_MYSQL")) {
            // The default of 30 lies inside the 10 to 300 range that the configuration Save button
            // enforces.
            s.putInt("DELAY_IMPORT_MYSQL", 30);
        }
        if (!DatabaseBackup.configPrefs.contains("WAITINGTIME_FIELD")) {
            // Stored 1-based; showConfigDialog subtracts 1 to get a spinner index and Save adds it
            // back, so the default 1 selects the first spinner entry.
            s.putInt("WAITINGTIME_FIELD", 1);
        }
        if (!DatabaseBackup.configPrefs.contains("SERVED_MODE")) {
            // Mode 2 matches the fallback value that buildMainMenu, showConfigDialog and Save use
            // when reading SERVED_MODE.
            s.putInt("SERVED_MODE", 2);
        }
        if (!DatabaseBackup.configPrefs.contains("SERVED_MODE_LANDSCAPE")) {
            s.putBoolean("SERVED_MODE_LANDSCAPE", false);
        }
        if (!DatabaseBackup.configPrefs.contains("OUTSTANDING_LANDSCAPE")) {
            s.putBoolean("OUTSTANDING_LANDSCAPE", false);
        }
        if (!DatabaseBackup.configPrefs.contains("MD_ITEMHIDE_NONSTOCK")) {
            s.putBoolean("MD_ITEMHIDE_NONSTOCK", false);
        }
        if (DatabaseBackup.configPrefs.contains("UNTUK_BAGIAN")) {
            s.putInt("MD1_UNTUK_BAGIAN", DatabaseBackup.configPrefs
                    .getInt("UNTUK_BAGIAN", 1));
        }
        if (DatabaseBackup.configPrefs.contains("UNTUK_BAGIAN_GRP1_ID")) {
            s.putString("MD1_UNTUK_BAGIAN_GRP1_ID", DatabaseBackup.configPrefs
                    .getString("UNTUK_BAGIAN_GRP1_ID", ""));
        }
        if (!DatabaseBackup.configPrefs.contains("MD1_UNTUK_BAGIAN")) {
            s.putInt("MD1_UNTUK_BAGIAN", 1);
        }
        if (!DatabaseBackup.configPrefs.contains("MD1_UNTUK_BAGIAN_GRP1_ID")) {
            s.putString("MD1_UNTUK_BAGIAN_GRP1_ID", "");
        }
        if (!DatabaseBackup.configPrefs.contains("MD2_PILIH_GRPKONDISI_OR")) {
            s.putBoolean("MD2_PILIH_GRPKONDISI_OR", false);
        }
        if (!DatabaseBackup.configPrefs.contains("MD2_PILIH_GRP1_ID")) {
            s.putString("MD2_PILIH_GRP1_ID", "");
        }
        if (!DatabaseBackup.configPrefs.contains("MD2_PILIH_GRP2_ID")) {
            s.putString("MD2_PILIH_GRP2_ID", "");
        }
        if (!DatabaseBackup.configPrefs.contains("MD2_PILIH_GRP3_ID")) {
            s.putString("MD2_PILIH_GRP3_ID", "");
        }
        if (!DatabaseBackup.configPrefs.contains("MD2_PILIH_GRP1_ID_KURUNG")) {
            s.putString("MD2_PILIH_GRP1_ID_KURUNG", "");
        }
        if (!DatabaseBackup.configPrefs.contains("MD2_PILIH_GRP2_ID_KURUNG")) {
            s.putString("MD2_PILIH_GRP2_ID_KURUNG", "");
        }
        if (!DatabaseBackup.configPrefs.contains("MD2_PILIH_GRP3_ID_KURUNG")) {
            s.putString("MD2_PILIH_GRP3_ID_KURUNG", "");
        }
        if (!DatabaseBackup.configPrefs.contains("MD2_ITEMUPDATE_PERSIAPAN")) {
            s.putBoolean("MD2_ITEMUPDATE_PERSIAPAN", false);
        }
        if (!DatabaseBackup.configPrefs.contains("MD2_ITEMUPDATE_SIAP")) {
            s.putBoolean("MD2_ITEMUPDATE_SIAP", false);
        }
        if (!DatabaseBackup.configPrefs.contains("MD2_ITEMUPDATE_ANTAR")) {
            s.putBoolean("MD2_ITEMUPDATE_ANTAR", false);
        }
        if (!DatabaseBackup.configPrefs.contains("MD2_ITEMUPDATE_KONFIRMASIEDITABLE")) {
            s.putBoolean("MD2_ITEMUPDATE_KONFIRMASIEDITABLE", false);
        }
        if (!DatabaseBackup.configPrefs.contains("MD2_ITEMHIDE_BATAL")) {
            s.putBoolean("MD2_ITEMHIDE_BATAL", false);
        }
        if (!DatabaseBackup.configPrefs.contains("MD2_ITEMHIDE_PERSIAPAN")) {
            s.putBoolean("MD2_ITEMHIDE_PERSIAPAN", false);
        }
        if (!DatabaseBackup.configPrefs.contains("MD2_ITEMHIDE_SIAP")) {
            s.putBoolean("MD2_ITEMHIDE_SIAP", false);
        }
        if (!DatabaseBackup.configPrefs.contains("MD2_ITEMHIDE_ANTAR")) {
            s.putBoolean("MD2_ITEMHIDE_ANTAR", false);
        }
        if (!DatabaseBackup.configPrefs.contains("MD2_ITEMHIDEKONDISI_OR")) {
            s.putBoolean("MD2_ITEMHIDEKONDISI_OR", false);
        }
        if (!DatabaseBackup.configPrefs.contains("MD2_ITEMSHOWONLY_PERSIAPAN")) {
            s.putBoolean("MD2_ITEMSHOWONLY_PERSIAPAN", false);
        }
        if (!DatabaseBackup.configPrefs.contains("MD2_ITEMSHOWONLY_SIAP")) {
            s.putBoolean("MD2_ITEMSHOWONLY_SIAP", false);
        }
        if (!DatabaseBackup.configPrefs.contains("MD2_LISTSUBTOTAL_ITEM")) {
            s.putBoolean("MD2_LISTSUBTOTAL_ITEM", false);
        }
        if (!DatabaseBackup.configPrefs.contains("MD2_AKTIFKANPILIHSEMUA_MULTICHOICELIST")) {
            s.putBoolean("MD2_AKTIFKANPILIHSEMUA_MULTICHOICELIST", false);
        }
        // Written on every start, unlike the defaults above, so it always holds the installed
        // version code, or 0 if the lookup failed.
        s.putInt("KODEVERSI", versionNumber);
        s.commit();

        // "Tanggal Last Update" is seeded with the all-zero timestamp string that every reset in
        // this class writes back; "Is Import" starts false, so the work screens stay locked until
        // a first import.
        SharedPreferences.Editor cacheEditor = DatabaseBackup.cachePrefs.edit();
        if (!DatabaseBackup.cachePrefs.contains("Tanggal Device")) {
            cacheEditor.putString("Tanggal Device", "");
        }
        if (!DatabaseBackup.cachePrefs.contains("Is Import")) {
            cacheEditor.putBoolean("Is Import", false);
        }
        if (!DatabaseBackup.cachePrefs.contains("Tanggal Last Update")) {
            cacheEditor.putString("Tanggal Last Update", "0000-00-00 00:00:00");
        }
        if (!DatabaseBackup.cachePrefs.contains("JsonTOEX ID Pertama")) {
            cacheEditor.putInt("JsonTOEX ID Pertama", 0);
        }
        if (!DatabaseBackup.cachePrefs.contains("JsonTOEX ID Terakhir")) {
            cacheEditor.putInt("JsonTOEX ID Terakhir", 0);
        }
        if (!DatabaseBackup.cachePrefs.contains("JsonTOEX Total Record")) {
            cacheEditor.putInt("JsonTOEX Total Record", 0);
        }
        cacheEditor.commit();

        SharedPreferences.Editor s3 = DatabaseBackup.syncPrefs.edit();
        s3.commit();

        // checkDeviceDate runs here and again in onResume, so a date change while the app sits in
        // the background clears "Is Import" before the menu is used.
        PinDialog.showPinDialog(this);
        checkDeviceDate();
    }

    /**
     * Menu handlers. Configuration and Set location ask for the admin PIN only while
     * DatabaseBackup.kontroMissing is false; otherwise the dialog opens directly.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_gfabout: {
                AppHelper.showAbout(
                        this,
                        R.drawable.ic_launcher,
                        getResources().getString(R.string.welneza),
                        getResources().getString(R.string.app_name)
                                + " ver. "
                                + getResources()
                                .getString(R.string.app_versionname)
                                + "\n"
                                + getResources()
                                .getString(R.string.copyright)
                                + "\n"
                                + getResources().getString(
                                R.string.welneza)
                                + "\n"
                                + getResources().getString(
                                R.string.website)
                                + "\n"
                                + getResources().getString(
                                R.string.email), null);
                return true;
            }
            // pinTarget 2 tells SyncStarter to open the configuration dialog once the PIN is
            // accepted. This case breaks instead of returning, so the call ends in
            // super.onOptionsItemSelected.
            case R.id.menu_gfkonfig: {
                if (checkLocationSet()) {
                    if (!DatabaseBackup.kontroMissing) {
                        pinTarget = 2;
                        showPinAdminDialog();
                    } else
                        showConfigDialog();
                }
                break;
            }
            // Puts the last-update timestamp back to its all-zero sentinel, the same value
            // checkDeviceDate writes on a new day.
            case R.id.menu_gfresetTOLUpd: {
                SharedPreferences.Editor s = DatabaseBackup.cachePrefs.edit();
                s.putString("Tanggal Last Update", "0000-00-00 00:00:00");
                s.commit();
                Toast.makeText(this,
                        getResources().getString(R.string.m_tolupdsdhreset),
                        Toast.LENGTH_SHORT).show();
                return true;
            }
            case R.id.menu_gfsetlokasi:
                if (!DatabaseBackup.kontroMissing) {
                    // pinTarget 1 sends an accepted PIN to showLocationDialog in normal, editable
                    // mode.
                    pinTarget = 1;
                    showPinAdminDialog();
                } else {
                    loginMode = false;
                    showLocationDialog();
                }
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Refreshes the day check and the grid, then reloads the session values from the database
     * before testing whether a forced re-login is needed.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkDeviceDate();
        buildMainMenu();
        DatabaseBackup.loadSession(database);

        // a location is set but the login is missing: force re-login
        if (!DatabaseBackup.location.trim().equals("") || !DatabaseBackup.webLocation.trim().equals("")) {
            // A single | is used, so both sides are evaluated; an empty user name or an empty
            // password is enough to force the locked login dialog.
            if (DatabaseBackup.username.trim().equals("")
                    | DatabaseBackup.password.trim().equals("")) {
                loginMode = true;
                showLocationDialog();
            }
        }
    }

    /**
     * Loads every configuration key into its widget, wires listeners that keep previews and
     * mutually exclusive options in step, and writes all values in one commit when Save is
     * confirmed. The dialog only edits widgets and mode1GroupJson; nothing is stored until Save
     * passes its checks and the user answers Yes, after which the language is applied and the
     * activity is recreated.
     */
    public void showConfigDialog() {
        hideKeyboard();
        activeDialog = AppHelper
                .createDialog(
                        this,
                        getResources().getString(
                                R.string.dlg_konfig),
                        R.layout.gf_main_konfigurasi, false);
        final Spinner _bhs_sp = (Spinner) activeDialog
                .findViewById(R.id.gfmk_bhs_sp);
        final ToggleButton _pin_tb = (ToggleButton) activeDialog
                .findViewById(R.id.gfmk_pin_tb);
        final EditText _pin_et = (EditText) activeDialog.findViewById(R.id.gfmk_pin_bt);
        final CheckBox _pin_cb = (CheckBox) activeDialog.findViewById(R.id.gfmk_pin_cb);
        final CheckBox _backpress_cb = (CheckBox) activeDialog
                .findViewById(R.id.gfmk_backpress_cb);
        final CheckBox _userlogout_cb = (CheckBox) activeDialog.findViewById(R.id.gfmk_userlogout_cb);
        final CheckBox _impgambar_cb = (CheckBox) activeDialog.findViewById(R.id.gfmk_impgambar_cb);
        final RadioGroup _listitem_rg = (RadioGroup) activeDialog
                .findViewById(R.id.gfmk_listitem_rg);
        final RadioButton _listitem1_rd = (RadioButton) activeDialog
                .findViewById(R.id.gfmk_listitem1_rd);
        final RadioButton _listitem2_rd = (RadioButton) activeDialog
                .findViewById(R.id.gfmk_listitem2_rd);
        final SeekBar _LVTinggi_sb = (SeekBar) activeDialog.findViewById(R.id.gfmk_LVTinggi_sb);
        final TextView _LVTinggi_tv = (TextView) activeDialog.findViewById(R.id.gfmk_LVTinggi_tv);
        final SeekBar _LVFSize_sb = (SeekBar) activeDialog.findViewById(R.id.gfmk_LVFSize_sb);
        final TextView _LVFontSize_tv = (TextView) activeDialog.findViewById(R.id.gfmk_LVFSize_tv);
        final CheckBox _screenon_cb = (CheckBox) activeDialog.findViewById(R.id.gfmk_screenon_cb);
        final CheckBox _notifsuara_cb = (CheckBox) activeDialog.findViewById(R.id.gfmk_notifsuara_cb);
        final CheckBox _notifsuarabymedia_cb = (CheckBox) activeDialog.findViewById(R.id.gfmk_notifsuarabymedia_cb);
        final Button _notifsuaracustom_bt = (Button) activeDialog.findViewById(R.id.gfmk_notifsuaracustom_bt);
        final EditText _refsec_et = (EditText) activeDialog.findViewById(R.id.gfmk_refsec_et);
        final Spinner _waittimefield_sp = (Spinner) activeDialog.findViewById(R.id.gfmk_waittimefield_sp);
        final RadioGroup _servemode_rg = (RadioGroup) activeDialog
                .findViewById(R.id.gfmk_servemode_rg);
        final RadioButton _servemode1_rd = (RadioButton) activeDialog
                .findViewById(R.id.gfmk_servemode1_rd);
        final RadioButton _servemode2_rd = (RadioButton) activeDialog
                .findViewById(R.id.gfmk_servemode2_rd);
        final CheckBox _smislandscape_cb = (CheckBox) activeDialog.findViewById(R.id.gfmk_smislandscape_cb);
        final CheckBox _outsislandscape_cb = (CheckBox) activeDialog.findViewById(R.id.gfmk_outsislandscape_cb);
        final CheckBox _sm_ihnonstock_cb = (CheckBox) activeDialog.findViewById(R.id.gfmk_sm_ihnonstock_cb);
        final LinearLayout _servemode1_ll = (LinearLayout) activeDialog.findViewById(R.id.gfmk_servemode1_ll);
        final Spinner _sm1_bagian_sp = (Spinner) activeDialog.findViewById(R.id.gfmk_sm1_bagian_sp);
        final Button _sm1_grp1_bt = (Button) activeDialog.findViewById(R.id.gfmk_sm1_grp1_bt);
        final LinearLayout _servemode2_ll = (LinearLayout) activeDialog.findViewById(R.id.gfmk_servemode2_ll);
        final Button _sm2_titemgroup_bt = (Button) activeDialog.findViewById(R.id.gfmk_sm2_titemgroup_bt);
        final CheckBox _sm2_iupdpersiapan_cb = (CheckBox) activeDialog.findViewById(R.id.gfmk_sm2_iupdpersiapan_cb);
        final CheckBox _sm2_iupdsdhsiap_cb = (CheckBox) activeDialog.findViewById(R.id.gfmk_sm2_iupdsdhsiap_cb);
        final CheckBox _sm2_iupdsdhantar_cb = (CheckBox) activeDialog.findViewById(R.id.gfmk_sm2_iupdsdhantar_cb);
        final CheckBox _sm2_iupdkonfedit_cb = (CheckBox) activeDialog.findViewById(R.id.gfmk_sm2_iupdkonfedit_cb);
        final CheckBox _sm2_ihbatal_cb = (CheckBox) activeDialog.findViewById(R.id.gfmk_sm2_ihbatal_cb);
        final CheckBox _sm2_ihpersiapan_cb = (CheckBox) activeDialog.findViewById(R.id.gfmk_sm2_ihpersiapan_cb);
        final CheckBox _sm2_ihsdhsiap_cb = (CheckBox) activeDialog.findViewById(R.id.gfmk_sm2_ihsdhsiap_cb);
        final CheckBox _sm2_ihsdhantar_cb = (CheckBox) activeDialog.findViewById(R.id.gfmk_sm2_ihsdhantar_cb);
        final CheckBox _sm2_ihkondisior_cb = (CheckBox) activeDialog.findViewById(R.id.gfmk_sm2_ihkondisior_cb);
        final CheckBox _sm2_isopersiapan_cb = (CheckBox) activeDialog.findViewById(R.id.gfmk_sm2_isopersiapan_cb);
        final CheckBox _sm2_isosiap_cb = (CheckBox) activeDialog.findViewById(R.id.gfmk_sm2_isosiap_cb);
        final CheckBox _sm2_listSubtotal_cb = (CheckBox) activeDialog.findViewById(R.id.gfmk_sm2_tlistsubtotitem_cb);
        final CheckBox _sm2_selectAll_cb = (CheckBox) activeDialog.findViewById(R.id.gfmk_sm2_ESelectAllMultiChoice_cb);

        // BAHASA holds the spinner position itself, and Save writes getSelectedItemPosition back,
        // so the stored index and the spinner order must match.
        _bhs_sp.setSelection(DatabaseBackup.configPrefs.getInt("BAHASA", 0));

        // The toggle only shows or hides the PIN field and its show-text box. Its starting state
        // is not set from the stored PIN, so the first visibility comes from the layout.
        _pin_tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                _pin_et.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
                _pin_cb.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
            }
        });
        if (DatabaseBackup.configPrefs.contains("PIN")) {
            _pin_et.setText(DatabaseBackup.configPrefs.getString("PIN", ""));
        }

        // Checked shows the PIN as plain text; unchecked masks it again.
        _pin_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                _pin_et.setTransformationMethod(isChecked ? HideReturnsTransformationMethod
                        .getInstance() : PasswordTransformationMethod
                        .getInstance());
            }
        });

        if (DatabaseBackup.configPrefs.contains("SERVED_MODE_LANDSCAPE")) {
            _smislandscape_cb.setChecked(DatabaseBackup.configPrefs.getBoolean(
                    "SERVED_MODE_LANDSCAPE", false));
        }
        if (DatabaseBackup.configPrefs.contains("OUTSTANDING_LANDSCAPE")) {
            _outsislandscape_cb.setChecked(DatabaseBackup.configPrefs.getBoolean(
                    "OUTSTANDING_LANDSCAPE", false));
        }
        // Only 1 and 2 check a radio button; any other stored value leaves both unchecked, and
        // Save then falls back to writing 1.
        int listItemMode = DatabaseBackup.configPrefs
                .getInt("LISTITEM_MODETAMPILAN", 1);
        switch (listItemMode) {
            case 1:
                _listitem1_rd.setChecked(true);
                break;
            case 2:
                _listitem2_rd.setChecked(true);
                break;
        }

        if (DatabaseBackup.configPrefs.contains("BACK_PRESS")) {
            _backpress_cb.setChecked(DatabaseBackup.configPrefs.getBoolean(
                    "BACK_PRESS", false));
        }

        if (DatabaseBackup.configPrefs.contains("USER_LOGOFF")) {
            _userlogout_cb.setChecked(DatabaseBackup.configPrefs.getBoolean(
                    "USER_LOGOFF", false));
        }

        if (DatabaseBackup.configPrefs.contains("IMP_GAMBAR")) {
            _impgambar_cb.setChecked(DatabaseBackup.configPrefs.getBoolean(
                    "IMP_GAMBAR", false));
        }

        // The height preview uses padding of (level + 1) units of 5 dp on top and bottom. For
        // example, at density 2.0 the unit is 10 px, so level 3 gives 40 px of vertical padding
        // and 10 px left and right.
        if (DatabaseBackup.configPrefs.contains("LISTVIEW_TINGGI")) {
            _LVTinggi_tv.setText("" + DatabaseBackup.configPrefs.getInt("LISTVIEW_TINGGI", 0));
            int paddingUnit = (int) (ScreenMetrics.density * 5.0);
            int verticalPadding = (DatabaseBackup.configPrefs.getInt("LISTVIEW_TINGGI", 0) + 1) * paddingUnit;
            _LVTinggi_tv.setPadding(paddingUnit, verticalPadding, paddingUnit, verticalPadding);
            _LVTinggi_sb.setProgress(DatabaseBackup.configPrefs.getInt("LISTVIEW_TINGGI", 0));
        }

        // Repeats the padding formula live while the bar moves; the level is stored only on Save,
        // from getProgress.
        _LVTinggi_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                _LVTinggi_tv.setText("" + progress);
                int paddingUnit = (int) (ScreenMetrics.density * 5.0);
                int verticalPadding = (progress + 1) * paddingUnit;
                _LVTinggi_tv.setPadding(paddingUnit, verticalPadding, paddingUnit, verticalPadding);
            }
        });
        if (DatabaseBackup.configPrefs.contains("LISTVIEW_FONTSIZE")) {
            int fontSizeLevel = DatabaseBackup.configPrefs
                    .getInt("LISTVIEW_FONTSIZE", 0);
            // Levels map to text sizes 0 to 14 dp, 1 to 18, 2 to 22, 3 to 26, and anything else to
            // 30 dp, so the preview shows the chosen list font size.
            _LVFontSize_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeLevel == 0 ? 14 : fontSizeLevel == 1 ? 18 : fontSizeLevel == 2 ? 22 : fontSizeLevel == 3 ? 26 : 30);
            _LVFontSize_tv.setTextColor(getResources().getColor(R.color.colisttext_t));
            _LVFontSize_tv.setText("" + fontSizeLevel);
            _LVFSize_sb.setProgress(fontSizeLevel);
        }

        _LVFSize_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Same level-to-size mapping as the initial preview; for example, dragging to 2
                // shows the digit at 22 dp.
                _LVFontSize_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, progress == 0 ? 14 : progress == 1 ? 18 : progress == 2 ? 22 : progress == 3 ? 26 : 30);
                _LVFontSize_tv.setTextColor(getResources().getColor(R.color.colisttext_t));
                _LVFontSize_tv.setText("" + progress);
            }
        });

        if (DatabaseBackup.configPrefs.contains("SCREEN_ON")) {
            _screenon_cb.setChecked(DatabaseBackup.configPrefs.getBoolean(
                    "SCREEN_ON", true));
        }
        if (DatabaseBackup.configPrefs.contains("NOTIFSUARA_JIKAADAPERUBAHANITEM")) {
            _notifsuara_cb.setChecked(DatabaseBackup.configPrefs.getBoolean(
                    "NOTIFSUARA_JIKAADAPERUBAHANITEM", false));
        }
        if (DatabaseBackup.configPrefs.contains("NOTIFSUARA_BYMEDIASOUND")) {
            _notifsuarabymedia_cb.setChecked(DatabaseBackup.configPrefs.getBoolean(
                    "NOTIFSUARA_BYMEDIASOUND", false));
        }

        // An empty path means the bundled default sound; otherwise the button shows the file name
        // under //Notifications/. For example, "bell.mp3" is shown as //Notifications/bell.mp3.
        String path = DatabaseBackup.configPrefs.getString("NOTIFSUARA_CUSTOMPATHSOUND", "");
        String soundLabel = "Default";
        if (path.trim().equals("") == false) {
            soundLabel = "//Notifications/" + path;
        }
        _notifsuaracustom_bt.setText(soundLabel);

        // Opens a sound picker over the Notifications folder on external storage, creating the
        // folder if needed. Tapping a row plays it, and Save stores the checked file name, or ""
        // for the first row.
        _notifsuaracustom_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(GFMain.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.konfigdlg_notifcustom);

                final ListView _list_lv = (ListView) dialog.findViewById(R.id.dlkfn_list_lv);
                final Button _simpan_bt = (Button) dialog.findViewById(R.id.dlkfn_simpan_bt);

                final TextListAdapter adapter = new TextListAdapter(GFMain.this);
                File f = new File(Environment.getExternalStorageDirectory().toString() + "/Notifications");
                if (!f.exists())
                    f.mkdirs();

                File soundFiles[] = f.listFiles();
                for (File soundFile : soundFiles) {
                    adapter.items.add(soundFile.getName());
                }
                // File names are sorted case-insensitively, so "alarm" comes before "Bell".
                if (soundFiles.length > 0) {
                    Collections.sort(adapter.items, new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            return o1.compareToIgnoreCase(o2);
                        }
                    });
                }
                // The Default row is inserted after sorting so it is always position 0; list
                // positions 1 and up are then the files in sorted order.
                adapter.items.add(0, "- - - Default - - -");

                _list_lv.setAdapter(adapter);
                _list_lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                // Position 0 previews the packaged raw resource through an android.resource URI;
                // other rows play the file with the row's name from the Notifications folder.
                _list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View itemView,
                                            int position, long arg3) {
                        Uri alarmSound;
                        if (position == 0) {
                            alarmSound = Uri.parse("android.resource://" + GFMain.this.getPackageName() + "/" + R.raw.notif1);
                        } else {
                            alarmSound = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/Notifications/" + adapter.items.get(position).trim()));
                        }
                        AppHelper.playSound(getApplicationContext(), alarmSound);
                    }
                });

                // getCheckedItemPosition returns -1 when nothing is checked, so both -1 and 0
                // store "" and show Default. Only p of 1 or more saves a file name, and it is
                // written at once, not on the main Save.
                _simpan_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View buttonView) {
                        String path = "";
                        final int p = _list_lv.getCheckedItemPosition();
                        if (p > 0) {
                            path = adapter.items.get(p).trim();
                        }
                        SharedPreferences.Editor _e = DatabaseBackup.configPrefs
                                .edit();
                        _e.putString("NOTIFSUARA_CUSTOMPATHSOUND", path);
                        _e.commit();

                        String soundLabel = p > 0 ? "//Notifications/" + path : "Default";
                        _notifsuaracustom_bt.setText(soundLabel);

                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        if (DatabaseBackup.configPrefs.contains("DELAY_IMPORT_MYSQL")) {
            _refsec_et.setText("" + DatabaseBackup.configPrefs.getInt("DELAY_IMPORT_MYSQL", 30));
        }

        if (DatabaseBackup.configPrefs.contains("WAITINGTIME_FIELD")) {
            // The stored value is 1-based and the spinner is 0-based: a stored 1 selects index 0,
            // and Save writes index + 1.
            _waittimefield_sp.setSelection(DatabaseBackup.configPrefs.getInt("WAITINGTIME_FIELD", 1) - 1);
        }

        // The listener is registered before the stored mode checks its radio button, so that
        // setChecked call already shows the matching mode panel and hides the other.
        _servemode_rg
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group,
                                                 int checkedId) {
                        switch (checkedId) {
                            case R.id.gfmk_servemode1_rd:
                                _servemode1_ll.setVisibility(View.VISIBLE);
                                _servemode2_ll.setVisibility(View.GONE);
                                break;
                            case R.id.gfmk_servemode2_rd:
                                _servemode1_ll.setVisibility(View.GONE);
                                _servemode2_ll.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                });

        int servedMode = DatabaseBackup.configPrefs
                .getInt("SERVED_MODE", 2);
        switch (servedMode) {
            case 1:
                _servemode1_rd.setChecked(true);
                break;
            case 2:
                _servemode2_rd.setChecked(true);
                break;
        }

        if (DatabaseBackup.configPrefs.contains("MD_ITEMHIDE_NONSTOCK")) {
            _sm_ihnonstock_cb.setChecked(DatabaseBackup.configPrefs.getBoolean(
                    "MD_ITEMHIDE_NONSTOCK", false));
        }

        // MD1_UNTUK_BAGIAN is kept as the spinner position, and Save writes
        // getSelectedItemPosition back unchanged.
        if (DatabaseBackup.configPrefs.contains("MD1_UNTUK_BAGIAN")) {
            _sm1_bagian_sp.setSelection(DatabaseBackup.configPrefs.getInt("MD1_UNTUK_BAGIAN", 1));
        }

        // mode1GroupJson is the working copy that the group picker edits. It reaches
        // MD1_UNTUK_BAGIAN_GRP1_ID only when the main Save is confirmed, so closing the
        // configuration dialog discards picks.
        if (DatabaseBackup.configPrefs.contains("MD1_UNTUK_BAGIAN_GRP1_ID")) {
            mode1GroupJson = DatabaseBackup.configPrefs.getString("MD1_UNTUK_BAGIAN_GRP1_ID", "");
        }

        // The mode 1 group picker is not cancelable, so it closes only through Pick. Uncheck all
        // rebuilds the list with every row cleared, and Pick turns the checked rows into JSON.
        _sm1_grp1_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(GFMain.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dlg_grpitem);
                dialog.setCancelable(false);

                Button _uncheckall_bt = (Button) dialog.findViewById(R.id.dlggrpitem_uncheckall);
                Button _pilih_bt = (Button) dialog.findViewById(R.id.dlggrpitem_pilih);

                final ListView _listview = (ListView) dialog.findViewById(R.id.dlggrpitem_listview_1);

                // Rows start checked when their ID appears in the grpstk array of the current
                // mode1GroupJson.
                loadGroupList(_listview, false, mode1GroupJson);

                _uncheckall_bt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View buttonView) {
                        loadGroupList(_listview, true, "");
                    }
                });

                _pilih_bt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View buttonView) {
                        // Walks groupRows in list order, which is NAMA_GROUP1 order, and joins
                        // selected codes with commas and no spaces.
                        selectedGroupIds = "";
                        for (MenuOption o : groupRows) {
                            if (o.selected) {
                                if (selectedGroupIds.equals("")) {
                                    selectedGroupIds = selectedGroupIds + o.groupCode;
                                } else {
                                    selectedGroupIds = selectedGroupIds + "," + o.groupCode;
                                }
                            }
                        }

                        // For example, codes 3 and 7 checked give "3,7" and then {"grpstk":[3,7]},
                        // which loadGroupList can parse again; no rows checked store "".
                        mode1GroupJson = selectedGroupIds.trim().length() == 0 ? "" : "{\"grpstk\":[" + selectedGroupIds + "]}";

                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        _sm2_titemgroup_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The mode 2 group selection is delegated to GroupPickerDialog with the open
                // database; nothing from it is read back here.
                new GroupPickerDialog(GFMain.this, database).dialog.show();
            }
        });

        if (DatabaseBackup.configPrefs.contains("MD2_ITEMUPDATE_PERSIAPAN")) {
            _sm2_iupdpersiapan_cb.setChecked(DatabaseBackup.configPrefs.getBoolean(
                    "MD2_ITEMUPDATE_PERSIAPAN", false));
        }

        if (DatabaseBackup.configPrefs.contains("MD2_ITEMUPDATE_SIAP")) {
            _sm2_iupdsdhsiap_cb.setChecked(DatabaseBackup.configPrefs.getBoolean(
                    "MD2_ITEMUPDATE_SIAP", false));
        }

        if (DatabaseBackup.configPrefs.contains("MD2_ITEMUPDATE_ANTAR")) {
            _sm2_iupdsdhantar_cb.setChecked(DatabaseBackup.configPrefs.getBoolean(
                    "MD2_ITEMUPDATE_ANTAR", false));
        }

        if (DatabaseBackup.configPrefs.contains("MD2_ITEMUPDATE_KONFIRMASIEDITABLE")) {
            _sm2_iupdkonfedit_cb.setChecked(DatabaseBackup.configPrefs.getBoolean(
                    "MD2_ITEMUPDATE_KONFIRMASIEDITABLE", false));
        }

        if (DatabaseBackup.configPrefs.contains("MD2_ITEMHIDE_BATAL")) {
            _sm2_ihbatal_cb.setChecked(DatabaseBackup.configPrefs.getBoolean(
                    "MD2_ITEMHIDE_BATAL", false));
        }

        if (DatabaseBackup.configPrefs.contains("MD2_ITEMHIDE_PERSIAPAN")) {
            _sm2_ihpersiapan_cb.setChecked(DatabaseBackup.configPrefs.getBoolean(
                    "MD2_ITEMHIDE_PERSIAPAN", false));
        }

        if (DatabaseBackup.configPrefs.contains("MD2_ITEMHIDE_SIAP")) {
            _sm2_ihsdhsiap_cb.setChecked(DatabaseBackup.configPrefs.getBoolean(
                    "MD2_ITEMHIDE_SIAP", false));
        }

        if (DatabaseBackup.configPrefs.contains("MD2_ITEMHIDE_ANTAR")) {
            _sm2_ihsdhantar_cb.setChecked(DatabaseBackup.configPrefs.getBoolean(
                    "MD2_ITEMHIDE_ANTAR", false));
        }

        if (DatabaseBackup.configPrefs.contains("MD2_ITEMHIDEKONDISI_OR")) {
            _sm2_ihkondisior_cb.setChecked(DatabaseBackup.configPrefs.getBoolean(
                    "MD2_ITEMHIDEKONDISI_OR", false));
        }

        if (DatabaseBackup.configPrefs.contains("MD2_ITEMSHOWONLY_PERSIAPAN")) {
            _sm2_isopersiapan_cb.setChecked(DatabaseBackup.configPrefs.getBoolean(
                    "MD2_ITEMSHOWONLY_PERSIAPAN", false));
        }

        if (DatabaseBackup.configPrefs.contains("MD2_ITEMSHOWONLY_SIAP")) {
            _sm2_isosiap_cb.setChecked(DatabaseBackup.configPrefs.getBoolean(
                    "MD2_ITEMSHOWONLY_SIAP", false));
        }

        // "hide" and "show only" options exclude each other
        _sm2_ihpersiapan_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Hiding the "persiapan" items clears both show-only boxes, since showing only those
            // states cannot be combined with hiding persiapan.
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    _sm2_isopersiapan_cb.setChecked(false);
                    _sm2_isosiap_cb.setChecked(false);
                }
            }
        });

        // Hiding the "siap" items clears only the show-only siap box; show-only persiapan stays as
        // it is.
        _sm2_ihsdhsiap_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    _sm2_isosiap_cb.setChecked(false);
                }
            }
        });

        // Show-only persiapan clears hide-persiapan and the other show-only box, so at most one
        // show-only option is ever checked.
        _sm2_isopersiapan_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    _sm2_ihpersiapan_cb.setChecked(false);
                    _sm2_isosiap_cb.setChecked(false);
                }
            }
        });

        // Show-only siap clears hide-persiapan, hide-siap and show-only persiapan. These four
        // listeners are set after the stored states are restored, so restoring does not trigger
        // the clearing.
        _sm2_isosiap_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    _sm2_ihpersiapan_cb.setChecked(false);
                    _sm2_ihsdhsiap_cb.setChecked(false);
                    _sm2_isopersiapan_cb.setChecked(false);
                }
            }
        });

        if (DatabaseBackup.configPrefs.contains("MD2_LISTSUBTOTAL_ITEM")) {
            _sm2_listSubtotal_cb.setChecked(DatabaseBackup.configPrefs.getBoolean(
                    "MD2_LISTSUBTOTAL_ITEM", false));
        }

        if (DatabaseBackup.configPrefs.contains("MD2_AKTIFKANPILIHSEMUA_MULTICHOICELIST")) {
            _sm2_selectAll_cb.setChecked(DatabaseBackup.configPrefs.getBoolean(
                    "MD2_AKTIFKANPILIHSEMUA_MULTICHOICELIST", false));
        }

        Button _simpan = (Button) activeDialog.findViewById(R.id.gfmk_simpan);
        Button _tutup = (Button) activeDialog.findViewById(R.id.gfmk_tutup);
        // Checks run in order: the PIN must be empty or exactly 4 characters, then the refresh
        // delay must fit its range; each failure shows a warning and saves nothing. Passing both
        // still needs a Yes in the confirmation prompt.
        _simpan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Empty text counts as 0, which then fails the 10 to 300 range and shows the delay
                // warning.
                final int refsec = Integer.parseInt(_refsec_et.getText().toString().trim().equals("") ? "0" : _refsec_et.getText().toString().trim());
                // Only the exact text "5000" skips the range check, and in that case 5 is saved.
                // For example, "45" saves 45, "5" is rejected, and "5000" stores 5.
                final boolean proceed = !_refsec_et.getText().toString().trim().equals("5000");
                if (_pin_et.length() == 0 || _pin_et.length() == 4) {
                    if (!proceed || (10 <= refsec && refsec <= 300)) {
                        DialogInterface.OnClickListener onSimpanKonfigurasiListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                SharedPreferences.Editor _e = DatabaseBackup.configPrefs
                                        .edit();
                                _e.putInt("BAHASA", _bhs_sp.getSelectedItemPosition());
                                _e.putString("PIN", _pin_et.getText().toString());
                                _e.putBoolean("BACK_PRESS", _backpress_cb
                                        .isChecked());
                                _e.putBoolean("USER_LOGOFF", _userlogout_cb
                                        .isChecked());
                                _e.putBoolean("IMP_GAMBAR", _impgambar_cb
                                        .isChecked());
                                // Radio 1 gives 1, radio 2 gives 2, and none checked also gives 1,
                                // matching the default.
                                int listItemMode = _listitem1_rd.isChecked() ? 1
                                        : _listitem2_rd.isChecked() ? 2
                                        : 1;
                                _e.putInt("LISTITEM_MODETAMPILAN", listItemMode);
                                _e.putInt("LISTVIEW_TINGGI", _LVTinggi_sb.getProgress());
                                _e.putInt("LISTVIEW_FONTSIZE", _LVFSize_sb.getProgress());
                                _e.putBoolean("SCREEN_ON", _screenon_cb.isChecked());
                                _e.putBoolean("NOTIFSUARA_JIKAADAPERUBAHANITEM", _notifsuara_cb.isChecked());
                                _e.putBoolean("NOTIFSUARA_BYMEDIASOUND", _notifsuarabymedia_cb.isChecked());
                                _e.putInt("DELAY_IMPORT_MYSQL", proceed ? refsec : 5);
                                _e.putInt("WAITINGTIME_FIELD", _waittimefield_sp.getSelectedItemPosition() + 1);
                                // Switching between mode 1 and mode 2 resets the last-update
                                // timestamp to its sentinel before the new mode is written; an
                                // unchanged mode leaves it alone.
                                int servedMode = _servemode1_rd.isChecked() ? 1 :
                                        2;
                                if (servedMode != DatabaseBackup.configPrefs.getInt("SERVED_MODE", 2))
                                    DatabaseBackup.cachePrefs.edit().putString("Tanggal Last Update", "0000-00-00 00:00:00").commit();
                                _e.putInt("SERVED_MODE", servedMode);
                                _e.putBoolean("SERVED_MODE_LANDSCAPE", _smislandscape_cb.isChecked());
                                _e.putBoolean("OUTSTANDING_LANDSCAPE", _outsislandscape_cb.isChecked());
                                _e.putBoolean("MD_ITEMHIDE_NONSTOCK", _sm_ihnonstock_cb.isChecked());
                                _e.putInt("MD1_UNTUK_BAGIAN", _sm1_bagian_sp.getSelectedItemPosition());
                                _e.putString("MD1_UNTUK_BAGIAN_GRP1_ID", mode1GroupJson);
                                _e.putBoolean("MD2_ITEMUPDATE_PERSIAPAN", _sm2_iupdpersiapan_cb.isChecked());
                                _e.putBoolean("MD2_ITEMUPDATE_SIAP", _sm2_iupdsdhsiap_cb.isChecked());
                                _e.putBoolean("MD2_ITEMUPDATE_ANTAR", _sm2_iupdsdhantar_cb.isChecked());
                                _e.putBoolean("MD2_ITEMUPDATE_KONFIRMASIEDITABLE", _sm2_iupdkonfedit_cb.isChecked());
                                _e.putBoolean("MD2_ITEMHIDE_BATAL", _sm2_ihbatal_cb.isChecked());
                                _e.putBoolean("MD2_ITEMHIDE_PERSIAPAN", _sm2_ihpersiapan_cb.isChecked());
                                _e.putBoolean("MD2_ITEMHIDE_SIAP", _sm2_ihsdhsiap_cb.isChecked());
                                _e.putBoolean("MD2_ITEMHIDE_ANTAR", _sm2_ihsdhantar_cb.isChecked());
                                _e.putBoolean("MD2_ITEMHIDEKONDISI_OR", _sm2_ihkondisior_cb.isChecked());
                                _e.putBoolean("MD2_ITEMSHOWONLY_PERSIAPAN", _sm2_isopersiapan_cb.isChecked());
                                _e.putBoolean("MD2_ITEMSHOWONLY_SIAP", _sm2_isosiap_cb.isChecked());
                                _e.putBoolean("MD2_LISTSUBTOTAL_ITEM", _sm2_listSubtotal_cb.isChecked());
                                _e.putBoolean("MD2_AKTIFKANPILIHSEMUA_MULTICHOICELIST", _sm2_selectAll_cb.isChecked());
                                String s;

                                // The commit must come before recreate so the recreated activity,
                                // and buildMainMenu in it, read the new values such as SERVED_MODE
                                // and USER_LOGOFF.
                                _e.commit();
                                s = getResources().getString(
                                        R.string.m_SimpanKonfigurasi);
                                Toast.makeText(GFMain.this, s, Toast.LENGTH_LONG)
                                        .show();
                                activeDialog.dismiss();
                                // The saved language is applied before recreate, so the rebuilt
                                // screen loads its strings with the new setting.
                                AppHelper.applyLanguage(GFMain.this);
                                recreate();
                            }
                        };
                        AppHelper.askYesNo(
                                GFMain.this,
                                getResources()
                                        .getString(
                                                R.string.m_SimpanKonfigurasitsb),
                                onSimpanKonfigurasiListener, null);
                    } else
                        AppHelper.showWarning(GFMain.this, getResources().getString(R.string.kf_ImpMySQLdelay), null);
                } else
                    AppHelper.showWarning(GFMain.this, getResources().getString(R.string.m_pin4dg), null);
            }
        });
        _tutup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                activeDialog.dismiss();
            }
        });
        activeDialog.show();
    }

    /**
     * Opens the location and login dialog. Its four fields replace the activity's edit-field
     * references, so Reloader and saveLocationSettings read what is typed here. Fields are
     * pre-filled from DatabaseBackup, and the title switches to the login text in loginMode.
     */
    public void showLocationDialog() {
        activeDialog = AppHelper.createDialog(this,
                getResources().getString(
                        (loginMode ? R.string.dlg_login : R.string.dlg_setlokasi)),
                R.layout.gf_main_setlokasi, false);
        locationEdit = (EditText) activeDialog
                .findViewById(R.id.gfms_lokasi);
        webLocationEdit = (EditText) activeDialog
                .findViewById(R.id.gfms_lokasi2);
        userEdit = (EditText) activeDialog
                .findViewById(R.id.gfms_user);
        passEdit = (EditText) activeDialog
                .findViewById(R.id.gfms_pass);
        locationEdit.setText(DatabaseBackup.location);
        webLocationEdit.setText(DatabaseBackup.webLocation);
        userEdit.setText(DatabaseBackup.username);
        passEdit.setText(DatabaseBackup.password);
        // the location fields stay locked while a re-login is required
        if (loginMode) {
            locationEdit.setEnabled(false);
            webLocationEdit.setEnabled(false);
            locationEdit.setBackgroundResource(R.drawable.c_edittext_disable);
            webLocationEdit.setBackgroundResource(R.drawable.c_edittext_disable);
        } else {
            locationEdit.setEnabled(true);
            webLocationEdit.setEnabled(true);
            locationEdit.setBackgroundResource(R.drawable.c_edittext);
            webLocationEdit.setBackgroundResource(R.drawable.c_edittext);
        }
        Button saveButton = (Button) activeDialog
                .findViewById(R.id.gfms_simpan);
        Button closeButton = (Button) activeDialog
                .findViewById(R.id.gfms_tutup);
        // Save requires at least one location. Any change to the four values triggers validation
        // through Reloader. When nothing changed, the dialog closes, except in loginMode, where it
        // stays open. The grid is rebuilt after every Save press that has a location.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String lokasitemp = locationEdit.getText().toString(),
                        lokasitemp2 = webLocationEdit.getText().toString(),
                        usertemp = userEdit.getText().toString(),
                        passtemp = passEdit.getText().toString(),
                        lokasiold = DatabaseBackup.location,
                        lokasi2old = DatabaseBackup.webLocation,
                        userold = DatabaseBackup.username,
                        passold = DatabaseBackup.password;
                if (lokasitemp.trim().equals("") && lokasitemp2.trim().equals(""))
                    Toast.makeText(GFMain.this, getResources().getString(R.string.m_isilokasi), Toast.LENGTH_SHORT).show();
                else {
                    // Typed values are trimmed before being compared with the stored ones. For
                    // example, typing a trailing space after an unchanged password still counts as
                    // unchanged.
                    if (!lokasitemp.trim().equals(lokasiold) || !lokasitemp2.trim().equals(lokasi2old) || !usertemp.trim().equals(userold) || !passtemp.trim().equals(passold)) {
                        // When no user name or password is stored yet there is nothing to lose, so
                        // validation starts without the confirmation that guards an existing
                        // login.
                        if (DatabaseBackup.username.isEmpty() || DatabaseBackup.password.isEmpty())
                            new Reloader().execute();
                        else {
                            DialogInterface.OnClickListener resetMasterListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int whichButton) {
                                    new Reloader().execute();
                                }
                            };
                            AppHelper.askYesNo(GFMain.this,
                                    getResources().getString(R.string.m_telahubahseting),
                                    resetMasterListener, null);
                        }
                    } else if (!loginMode)
                        activeDialog.dismiss();
                    buildMainMenu();
                }
            }
        });
        // In loginMode the user may not leave without logging in, so Close finishes the activity;
        // otherwise it only closes the dialog and rebuilds the grid.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activeDialog.dismiss();
                if (!loginMode) {
                    buildMainMenu();
                } else {
                    GFMain.this.finish();
                }
            }
        });
        activeDialog.show();
    }

    public void startSettingsImport() {
    }

    /**
     * Collects the admin PIN and hands its check to SyncStarter with connectAction 3. SyncStarter
     * then opens the dialog chosen by pinTarget if adminPinValid is true, or shows a wrong-PIN
     * error.
     */
    public final void showPinAdminDialog() {
        activeDialog = new Dialog(this);
        activeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activeDialog.setContentView(R.layout.gf_pinadmin);
        final EditText _pinet = (EditText) activeDialog.findViewById(R.id.pinadmin_et);
        final Button _pinok = (Button) activeDialog.findViewById(R.id.pinadmin_ok);
        _pinet.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                // The keyboard's Done action runs the same code as tapping OK.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    _pinok.callOnClick();
                    handled = true;
                }
                return handled;
            }
        });
        _pinok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                adminPin = _pinet.getText().toString().trim();
                connectAction = 3;

                // The PIN dialog is dismissed right after the task starts; the target dialog
                // opened later takes over activeDialog.
                new SyncStarter().execute();
                activeDialog.dismiss();
            }
        });
        activeDialog.show();
    }

    /**
     * Stores the values typed into the location dialog. Each location and its DataID are saved
     * only if validation of that location had no error, while the user name and password are
     * always saved. It then reloads the session and closes the location dialog held in
     * activeDialog.
     */
    public void saveLocationSettings() {
        String mlocation, mlocation2, musername, mpassword;
        mlocation = locationEdit.getText().toString();
        mlocation2 = webLocationEdit.getText().toString();
        musername = userEdit.getText().toString();
        mpassword = passEdit.getText().toString();
        SharedPreferences.Editor locationEditor = DatabaseBackup.locationPrefs.edit(),
                sessionEditor = DatabaseBackup.sessionPrefs.edit();

        // errorFromFirst and dataIdFirst belong to the first (local) location from the last
        // validateLogin; errorFromSecond and dataIdSecond belong to the web location.
        if (errorFromFirst.isEmpty()) {
            locationEditor.putString("lokasi", mlocation);
            sessionEditor.putString("DataID Local", dataIdFirst);
        }
        if (errorFromSecond.isEmpty()) {
            locationEditor.putString("lokasiweb", mlocation2);
            sessionEditor.putString("DataID Web", dataIdSecond);
        }
        locationEditor.putString("username", musername);
        locationEditor.putString("password", mpassword);
        locationEditor.commit();
        sessionEditor.commit();
        // loadSession must run after both commits so that DatabaseBackup.location and the other
        // session values reflect what was just saved before SyncStarter reads them.
        DatabaseBackup.loadSession(database);
        activeDialog.dismiss();
    }

    /**
     * Returns true when either location is set. Otherwise it shows a warning whose OK opens the
     * location dialog in editable mode and returns false, so callers stop.
     */
    public boolean checkLocationSet() {
        if (DatabaseBackup.location == "" && DatabaseBackup.webLocation == "") {
            DialogInterface.OnClickListener reconfigListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int whichButton) {
                    loginMode = false;
                    showLocationDialog();
                }
            };
            AppHelper.showWarning(this, getResources().getString(R.string.m_lokasibelumisi), reconfigListener);
            return false;
        }
        return true;
    }

    public boolean checkNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, so both no network
        // and a network that is not yet connected show the no-connection message and return false.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
            return true;
        AppHelper.showMessage(GFMain.this,
                getResources().getString(R.string.m_tdkadakoneksi));
        return false;
    }

    /**
     * Rebuilds the group check list from T_GroupStk1 rows with HIDE_TAKING_ORDER = 0, ordered by
     * NAMA_GROUP1. A row starts checked when its _ID is in datajson's grpstk array. purge, an
     * empty string, or JSON that fails to parse leaves every row unchecked. For example,
     * {"grpstk":[3,7]} over rows 3, 5 and 7 checks rows 3 and 7.
     */
    public void loadGroupList(ListView listview, boolean purge, String datajson) {
        groupRows = new ArrayList<MenuOption>();

        Cursor cursor = database.query("T_GroupStk1", null, "HIDE_TAKING_ORDER= 0",
                null, null, null, "NAMA_GROUP1");
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    int groupCode = cursor.getInt(cursor.getColumnIndex("_ID"));
                    String label = cursor.getString(cursor
                            .getColumnIndex("NAMA_GROUP1"));

                    boolean found = false;
                    if (!purge) {
                        if (!datajson.equals("")) {
                            try {
                                // The JSON is parsed again for each row; a parse failure is only
                                // logged, and that row stays unchecked.
                                JSONObject jsonObject = new JSONObject(datajson);
                                JSONArray grparray = jsonObject.getJSONArray("grpstk");
                                for (int j = 0; j < grparray.length(); j++) {
                                    if (groupCode == grparray.getInt(j)) {
                                        found = true;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    groupRows.add(new MenuOption(groupCode, label, found));
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        // Both groupRows and the adapter are replaced, so the Pick button always reads the list
        // shown by the last load.
        groupAdapter = new GroupListAdapter(this, R.layout.list_row_cb, groupRows);
        listview.setAdapter(groupAdapter);
    }

    @Override
    public void onBackPressed() {
        // Two Back presses within 3000 ms close the activity; a single press only shows the hint.
        if (backPressedOnce)
            finish();
        else {
            Toast.makeText(this, "Press Back again to Exit.", Toast.LENGTH_SHORT).show();
            backPressedOnce = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 3000);
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gfmain_menu, menu);
        return true;
    }

    /**
     * Builds the grid from two parallel lists, titles and imageIds, which must stay the same
     * length and order. Import is always shown; Outstanding and the entry for the current served
     * mode appear only when a location is set; then Exit, and Logout when USER_LOGOFF is on. For
     * example, a set location, SERVED_MODE 2 and USER_LOGOFF false give Import, Outstanding,
     * served mode 2, Exit.
     */
    public final void buildMainMenu() {
        menuAdapter = new GridButtonAdapter(this);
        menuAdapter.titles = new ArrayList<>();
        menuAdapter.imageIds = new ArrayList<>();

        menuAdapter.titles.add(getResources().getString(
                R.string.b_import));
        menuAdapter.imageIds.add(R.drawable.igf_expimp);

        if (!DatabaseBackup.location.trim().equals("") || !DatabaseBackup.webLocation.trim().equals("")) {
            menuAdapter.titles.add(getResources().getString(
                    R.string.b_outstanding));
            menuAdapter.imageIds.add(R.drawable.igf_outstanding);
            // Only the entry for the current mode is added; a value other than 1 or 2 adds no
            // served-mode entry.
            int servedMode = DatabaseBackup.configPrefs.getInt("SERVED_MODE", 2);
            if (servedMode == 1) {
                menuAdapter.titles.add(getResources().getString(
                        R.string.b_servedmode1));
                menuAdapter.imageIds.add(R.drawable.igf_servedmode);
            }
            if (servedMode == 2) {
                menuAdapter.titles.add(getResources().getString(
                        R.string.b_servedmode2));
                menuAdapter.imageIds.add(R.drawable.igf_servedmode);
            }
        }

        menuAdapter.titles.add(getResources().getString(
                R.string.b_exit));
        menuAdapter.imageIds.add(R.drawable.igf_exit);

        if (DatabaseBackup.configPrefs.getBoolean("USER_LOGOFF", false)) {
            menuAdapter.titles.add(getResources().getString(
                    R.string.b_logout));
            menuAdapter.imageIds.add(R.drawable.igf_logoff);
        }

        menuGrid.setAdapter(menuAdapter);

        // A tap passes the tapped title, not its position, to handleMenuAction, so handling does
        // not depend on which optional entries are present.
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                handleMenuAction(GFMain.this, menuAdapter.titles.get(position));
            }
        });
        TextView companyNameText = (TextView) findViewById(R.id.namaperusahaan);
        TextView userText = (TextView) findViewById(R.id.main_user);
        companyNameText.setText(DatabaseBackup.ownerName);
        // The header date uses the full weekday and month names in the device's default locale.
        SimpleDateFormat dft = new SimpleDateFormat("EEEE, dd-MMMM-yyyy");
        userText.setText("User : " + DatabaseBackup.username + " ("
                + dft.format(Calendar.getInstance().getTime()) + ")");
    }

    public void updateToday() {
        // The format yyyy-MM-dd yields one value per calendar day, so checkDeviceDate sees a
        // change exactly once each day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        today = sdf.format(Calendar.getInstance().getTime());
    }

    public void onConnectionReady() {
    }

    // Ten taps within five seconds on the main layout open the developer passcode dialog
    public void setupPasscodeTrigger() {
        FrameLayout mainLayout = (FrameLayout) this.findViewById(R.id.mainLL);
        mainLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Every tap posts its own reset 5000 ms later. The reset from the first tap
                // therefore clears the count 5 s after that tap, so all ten taps must land within
                // 5 s of the first one.
                tapCount++;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tapCount = 0;
                    }
                }, 5000);
                // On the tenth tap the count is cleared and a non-cancelable passcode dialog
                // opens; it closes only through its OK button.
                if (tapCount == 10) {

                    tapCount = 0;
                    activeDialog = new Dialog(GFMain.this);
                    activeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    activeDialog.setContentView(R.layout.dev_passcode);
                    activeDialog.setCancelable(false);

                    final EditText _pw = (EditText) activeDialog
                            .findViewById(R.id.devpsscd_et);
                    final Button _ok = (Button) activeDialog.findViewById(R.id.devpsscd_ok);

                    _pw.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                        @Override
                        public boolean onEditorAction(TextView textView, int actionId, KeyEvent events) {
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                _ok.callOnClick();
                                return true;
                            }
                            return false;
                        }
                    });
                    // One code backs up the database as "GF-Android Served.db" and, if the backup
                    // succeeds, offers DatabaseBackup.backupFile through an ACTION_SEND chooser.
                    // Another copies the installed APK and shares the same file field. Any other
                    // text only closes the dialog.
                    _ok.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View buttonView) {
                            if (_pw.getText().toString().equals("1234567890")) {
                                if (DatabaseBackup.backupDatabase(GFMain.this,
                                        1, getAppInfo(3), "GF-Android Served.db")) {
                                    Intent sendIntent = new Intent(
                                            Intent.ACTION_SEND);
                                    sendIntent
                                            .setType("application/octet-stream");
                                    sendIntent
                                            .putExtra(
                                                    Intent.EXTRA_STREAM,
                                                    Uri.fromFile(DatabaseBackup.backupFile));

                                    startActivity(Intent.createChooser(
                                            sendIntent, "Send e-mail"));
                                }
                            }
                            if (_pw.getText().toString().equals("2755")) {
                                if (DatabaseBackup.copyInstalledApk(GFMain.this)) {
                                    Intent sendIntent = new Intent(
                                            Intent.ACTION_SEND);
                                    sendIntent
                                            .setType("application/octet-stream");
                                    sendIntent
                                            .putExtra(
                                                    Intent.EXTRA_STREAM,
                                                    Uri.fromFile(DatabaseBackup.backupFile));

                                    startActivity(Intent.createChooser(
                                            sendIntent, "Send e-mail"));
                                }
                            }

                            activeDialog.dismiss();
                        }
                    });
                    activeDialog.show();

                }
            }
        });
    }

    /**
     * Order matters: saveLocationSettings must store the new locations and reload the session
     * before SyncStarter reads DatabaseBackup.location. connectAction 2 then makes SyncStarter
     * start SyncTask.
     */
    public void onLoginSuccess() {
        Toast.makeText(getBaseContext(), getResources().getString(R.string.m_berhasilkoneksi), Toast.LENGTH_LONG).show();
        saveLocationSettings();
        connectAction = 2;
        new SyncStarter().execute();
    }

    /**
     * When the stored device date differs from today, "Is Import" is cleared and the last-update
     * timestamp is reset. On first run the stored "" never matches, so a reset happens then too.
     * The commit runs even when nothing changed.
     */
    public void checkDeviceDate() {
        updateToday();
        SharedPreferences.Editor s = DatabaseBackup.cachePrefs.edit();
        String today_device = DatabaseBackup.cachePrefs.getString("Tanggal Device",
                "");
        if (!today.equals(today_device)) {
            s.putBoolean("Is Import", false);
            s.putString("Tanggal Device", today);
            s.putString("Tanggal Last Update", "0000-00-00 00:00:00");
        }
        s.commit();
    }

    /**
     * Compares canonical paths so that names such as "../x" that resolve outside the folder return
     * false. The appended separator stops a sibling folder with the same prefix, such as gambar2,
     * from matching. Any IOException also returns false.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Check list adapter for group rows. It keeps its own list of the same MenuOption objects, so
     * a check box click updates the entry that groupRows also holds, and the Pick button sees it.
     */
    public class GroupListAdapter extends ArrayAdapter<MenuOption> {
        public ArrayList<MenuOption> items = new ArrayList<>();

        public GroupListAdapter(Context context, int resource, ArrayList<MenuOption> options) {
            super(context, resource, options);
            items.addAll(options);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder;

            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) GFMain.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.list_row_cb, null);
                holder = new ViewHolder();
                holder.label = (TextView) row.findViewById(R.id.lcror_tv);
                holder.checkBox = (CheckBox) row.findViewById(R.id.lcror_cb);
                row.setTag(holder);
                // The click listener is attached only when a row is first inflated. It writes into
                // whatever MenuOption the box is tagged with, and the tag is refreshed on every
                // bind, so a recycled row updates the option it shows now.
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CheckBox cb = (CheckBox) view;
                        ((MenuOption) cb.getTag()).selected = cb.isChecked();
                    }
                });
            } else
                holder = (ViewHolder) row.getTag();

            MenuOption option = items.get(position);
            // The text view shows the group ID, and the group name is the check box's own label.
            holder.label.setText(" ( ID = " + option.groupCode + ")");
            holder.checkBox.setText(option.label);
            holder.checkBox.setChecked(option.selected);
            holder.checkBox.setTag(option);

            return row;
        }

        public class ViewHolder {
            public TextView label;
            public CheckBox checkBox;
        }
    }

    // Downloads the master data of the current location into the local tables
    public class SyncTask extends AsyncTask<Void, String, Void> {
        public final GFMain outer = GFMain.this;
        public String kontroPath = "/androidphp/getkontro.php",
                eceranGrp1Path = "/androidphp/getlistecrlstgroup.php",
                eceranGrp2Path = "/androidphp/getlistecrlstgroup2.php",
                eceranListPath = "/androidphp/getlistecrlst.php",
                grp1Path = "/androidphp/getlistgrpstk.php",
                grp2Path = "/androidphp/getlistgrpst2.php",
                grp3Path = "/androidphp/getlistgrpst3.php",
                itemsPath = "/androidphp/getlistitemtakingorder.php",
                picturesPath = "/androidphp/getlistgambar.php",
                targetDir = "/gambar/";
        /**
         * totalRec and imported compare the item count the server announced with the count
         * actually processed; onPostExecute shows both when they differ.
         */
        public int totalRec = 0, imported = 0;
        /**
         * Titles are set through runOnUiThread because doInBackground runs off the main thread;
         * each list switches the dialog title before its records are counted.
         */
        public Runnable showEceranGrp1Title = new Runnable() {

            @Override
            public void run() {
                progressDialog.setTitle(getResources().getString(
                        R.string.m_imp_eceranlistgrp1));
            }
        };
        public Runnable showEceranGrp2Title = new Runnable() {

            @Override
            public void run() {
                progressDialog.setTitle(getResources().getString(
                        R.string.m_imp_eceranlistgrp2));
            }
        };
        public Runnable showEceranListTitle = new Runnable() {

            @Override
            public void run() {
                progressDialog.setTitle(getResources().getString(
                        R.string.m_imp_eceranlist));
            }
        };
        public Runnable showGrp1Title = new Runnable() {

            @Override
            public void run() {
                progressDialog.setTitle(getResources().getString(R.string.m_imp_itemgrp1));
            }
        };
        public Runnable showGrp2Title = new Runnable() {

            @Override
            public void run() {
                progressDialog.setTitle(getResources().getString(R.string.m_imp_itemgrp2));
            }
        };
        public Runnable showGrp3Title = new Runnable() {

            @Override
            public void run() {
                progressDialog.setTitle(getResources().getString(R.string.m_imp_itemgrp3));
            }
        };
        public Runnable showItemsTitle = new Runnable() {

            @Override
            public void run() {
                progressDialog.setTitle(getResources().getString(R.string.m_imp_item));
            }
        };
        public Runnable showPicturesTitle = new Runnable() {

            @Override
            public void run() {
                progressDialog.setTitle(getResources().getString(R.string.m_imp_gambar));
            }
        };

        /**
         * Posts the saved credentials to each endpoint in a fixed order: kontro, the three eceran
         * lists, three group levels, paged items, then pictures. Every response is parsed into
         * rows for its table. A missing or unparseable response clears that list's flag, while a
         * list whose TotalRecords is missing or 0 inserts nothing but still counts as fine.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("login_user",
                    DatabaseBackup.username));
            nameValuePairs.add(new BasicNameValuePair("login_pass",
                    DatabaseBackup.password));

            isEceranGrp1Ok = true;
            isEceranGrp2Ok = true;
            isEceranListOk = true;
            isItemGrp1Ok = true;
            isItemGrp2Ok = true;
            isItemGrp3Ok = true;
            isItemsOk = true;
            isPicturesOk = true;
            // mustImportPictures is read before any download, and a true result forces IMP_GAMBAR
            // on later, before the picture step is checked.
            boolean imgGambar = AppHelper.mustImportPictures();
            dbHelper.createStockTables(database);
            HttpRequester request = new HttpRequester();
            String url;
            JSONObject resultObject;
            JSONArray jsonData;
            JsonWrapper json;
            ContentValues itemValues;

            url = "http://"
                    + DatabaseBackup.lastDir + kontroPath;
            String response = request.request(url, 2, nameValuePairs);
            json = new JsonWrapper(response);

            // A kontro response that fails to load sets no flag; the import goes on with whatever
            // T_Kontro and session values already exist.
            if (json.isLoaded()) {
                itemValues = new ContentValues();
                itemValues.put("SystemState",
                        Integer.parseInt(json.getString("SystemState")));
                itemValues.put("DataFolder",
                        json.getString("DataFolder"));
                itemValues.put("DataID",
                        Integer.parseInt(json.getString("DataID")));
                itemValues.put("WebFolder",
                        json.getString("WebFolder"));
                itemValues.put("UserName",
                        json.getString("UserName"));
                itemValues.put("UserActive",
                        Integer.parseInt(json.getString("UserActive")));
                itemValues.put("UserLevel",
                        Integer.parseInt(json.getString("UserLevel")));
                itemValues.put("IS_UTF8", Integer.parseInt(json.getString("IsUTF8")));
                itemValues.put("IsUserValid",
                        Integer.parseInt(json.getString("IsUserValid")));
                itemValues.put("UserSales",
                        Integer.parseInt(json.getString("UserSales")));
                itemValues.put("UserPelanggan",
                        Integer.parseInt(json.getString("UserPelanggan")));
                itemValues.put("UserEceranList",
                        Integer.parseInt(json.getString("UserEceranList")));
                itemValues.put("UserEceranListGroup1",
                        Integer.parseInt(json.getString("UserEcrLstGroup")));
                itemValues.put("UserProtect",
                        Integer.parseInt(json.getString("UserProtect")));
                itemValues.put("IsUserSisaStock",
                        Integer.parseInt(json.getString("IsUserSisaStock")));
                itemValues.put("IsUserStockOpname",
                        Integer.parseInt(json.getString("IsUserStockOpname")));
                itemValues.put("IsUserTotalJualTanggal",
                        Integer.parseInt(json.getString("IsUserTotalJualTanggal")));
                itemValues.put("IsUserTotalJualTglSales",
                        Integer.parseInt(json.getString("IsUserTotalJualTglSales")));
                itemValues.put("IsUserTotalJualTglPelang",
                        Integer.parseInt(json.getString("IsUserTotalJualTglPelang")));
                itemValues.put("IsUserTotalJualBulan",
                        Integer.parseInt(json.getString("IsUserTotalJualBulan")));
                itemValues.put("IsUserTotalJualBlnSales",
                        Integer.parseInt(json.getString("IsUserTotalJualBlnSales")));
                itemValues.put("IsUserTotalJualBlnPelang",
                        Integer.parseInt(json.getString("IsUserTotalJualBlnPelang")));
                itemValues.put("IsUserTakingOrder",
                        Integer.parseInt(json.getString("IsUserTakingOrder")));
                itemValues.put("IsUserSalesOrder",
                        Integer.parseInt(json.getString("IsUserSalesOrder")));
                itemValues.put("IsUserDaftarHarga",
                        Integer.parseInt(json.getString("IsUserDaftarHarga")));
                itemValues.put("IsUserBelowHargaBeli",
                        Integer.parseInt(json.getString("IsUserBelowHargaBeli")));
                itemValues.put("IsUserBelowMinHarga",
                        Integer.parseInt(json.getString("IsUserBelowMinHarga")));
                itemValues.put("IsHideHargaBeli",
                        Integer.parseInt(json.getString("IsHideHargaBeli")));
                itemValues.put("IsHideHargaJual1",
                        Integer.parseInt(json.getString("IsHideHargaJual1")));
                itemValues.put("IsHideHargaJual2",
                        Integer.parseInt(json.getString("IsHideHargaJual2")));
                itemValues.put("IsHideHargaJual3",
                        Integer.parseInt(json.getString("IsHideHargaJual3")));
                itemValues.put("IsHideHargaJual4",
                        Integer.parseInt(json.getString("IsHideHargaJual4")));
                itemValues.put("IsHideHargaJual5",
                        Integer.parseInt(json.getString("IsHideHargaJual5")));
                itemValues.put("IsHideHargaMin",
                        Integer.parseInt(json.getString("IsHideHargaMin")));
                itemValues.put("CompSing", json.getString("CompSing"));
                itemValues.put("IsOutputEnglish", Integer.parseInt(json.getString("IsOutputEnglish")));
                itemValues.put("Versi", Integer.parseInt(json.getString("Versi")));
                itemValues.put("AtasNama", json.getString("AtasNama"));
                itemValues.put("DateAktifMulai", json.getString("DateAktifMulai"));
                itemValues.put("DateTutupHari", json.getString("DateTutupHari"));
                itemValues.put("DateTutupHari2", json.getString("DateTutupHari2"));
                itemValues.put("DateTutupPoint", json.getString("DateTutupPoint"));
                itemValues.put("DateHapusData", json.getString("DateHapusData"));
                itemValues.put("DateGLTutup", json.getString("DateGLTutup"));
                itemValues.put("IsItemKode2",
                        Integer.parseInt(json.getString("IsItemKode2")));
                itemValues.put("IsItemNamaEx1",
                        Integer.parseInt(json.getString("IsItemNamaEx1")));
                itemValues.put("IsItemNamaEx2",
                        Integer.parseInt(json.getString("IsItemNamaEx2")));
                itemValues.put("IsItemNama2",
                        Integer.parseInt(json.getString("IsItemNama2")));
                itemValues.put("IsGroupItem",
                        Integer.parseInt(json.getString("IsGroupItem")));
                itemValues.put("IsGroupItem1",
                        Integer.parseInt(json.getString("IsGroupItem1")));
                itemValues.put("IsGroupItem2",
                        Integer.parseInt(json.getString("IsGroupItem2")));
                itemValues.put("IsGroupItem3",
                        Integer.parseInt(json.getString("IsGroupItem3")));
                itemValues.put("IsGroupItemII",
                        Integer.parseInt(json.getString("IsGroupItemII")));
                itemValues.put("IsVendorItem",
                        Integer.parseInt(json.getString("IsVendorItem")));
                itemValues.put("IsPelangganKode",
                        Integer.parseInt(json.getString("IsPelangganKode")));
                itemValues.put("ItemExtraInfo1", json.getString("ItemExtraInfo1"));
                itemValues.put("ItemExtraInfo2", json.getString("ItemExtraInfo2"));
                itemValues.put("ItemExtraInfo3", json.getString("ItemExtraInfo3"));
                itemValues.put("TakingOrderHideGrp2", Integer.parseInt(json.getString("TakingOrderHideGrp2")));
                itemValues.put("TakingOrderHideGrp3", Integer.parseInt(json.getString("TakingOrderHideGrp3")));
                itemValues.put("PembelianHargaEx1", json.getString("PembelianHargaEx1"));
                itemValues.put("PembelianHargaEx2", json.getString("PembelianHargaEx2"));
                itemValues.put("PenjualanHargaEx1", json.getString("PenjualanHargaEx1"));
                itemValues.put("PenjualanHargaEx2", json.getString("PenjualanHargaEx2"));
                itemValues.put("PembAdjustCaption1", json.getString("PembAdjustCaption1"));
                itemValues.put("PembAdjustCaption2", json.getString("PembAdjustCaption2"));
                itemValues.put("PembAdjustCaption3", json.getString("PembAdjustCaption3"));
                itemValues.put("PembAdjustCaption4", json.getString("PembAdjustCaption4"));
                itemValues.put("PembAdjustCaption5", json.getString("PembAdjustCaption5"));
                itemValues.put("PenjAdjustCaption1", json.getString("PenjAdjustCaption1"));
                itemValues.put("PenjAdjustCaption2", json.getString("PenjAdjustCaption2"));
                itemValues.put("PenjAdjustCaption3", json.getString("PenjAdjustCaption3"));
                itemValues.put("PenjAdjustCaption4", json.getString("PenjAdjustCaption4"));
                itemValues.put("PenjAdjustCaption5", json.getString("PenjAdjustCaption5"));
                itemValues.put("PenjualanBarangSama", json.getString("PenjualanBarangSama"));
                itemValues.put("PenjualanBarangSamaWarn", json.getString("PenjualanBarangSamaWarn"));
                itemValues.put("PenjualanDiscount2", json.getString("PenjualanDiscount2"));
                itemValues.put("PenjualanDiscount3", json.getString("PenjualanDiscount3"));
                itemValues.put("PenjualanDisc23Independ", json.getString("PenjualanDisc23Independ"));
                itemValues.put("PenjualanDisc23Without1", json.getString("PenjualanDisc23Without1"));
                itemValues.put("PenjualanDiscBulat", json.getString("PenjualanDiscBulat"));
                itemValues.put("PenjualanDiscPersAfterDiscN", json.getString("PenjualanDiscPersAfterDiscN"));
                itemValues.put("Parameter1",
                        Integer.parseInt(json.getString("Parameter1")));
                itemValues.put("Parameter2",
                        Integer.parseInt(json.getString("Parameter2")));
                itemValues.put("TotalGudang",
                        Integer.parseInt(json.getString("TotalGudang")));
                itemValues.put("Gudang", json.getString("Gudang"));

                // A row with the same DataID is updated in place. Otherwise the table is dropped
                // and recreated, so T_Kontro only ever holds the row for the newest DataID.
                String dataId = json.getString("DataID");
                Cursor cursor = database.query("T_Kontro", null,
                        "DataID=" + dataId, null, null, null, null);

                if (cursor.getCount() != 0) {
                    if (cursor.moveToFirst()) {
                        database.update("T_Kontro",
                                itemValues, "DataID=" + dataId, null);
                    }
                } else {
                    database.execSQL("drop table IF EXISTS  T_Kontro");
                    dbHelper.createKontroTable(database);
                    database.insert("T_Kontro",
                            "SystemState",
                            itemValues);
                }
                cursor.close();
                SharedPreferences.Editor e = DatabaseBackup.sessionPrefs
                        .edit();
                // "Data ID Database" is what SyncStarter and Reloader compare against a location's
                // DataID to detect a switch to other data.
                e.putString("Data ID Database", dataId);
                e.commit();
            }

            // The session is reloaded so the values just written to T_Kontro and the session store
            // apply to the remaining steps.
            DatabaseBackup.loadSession(database);

            // Same pattern for each list: request, parse, set the title, reset progress, read
            // TotalRecords, then insert each entry of Records. Entries that fail to read leave the
            // empty JsonWrapper in place. SQLiteDatabase.insert returns -1 on a conflict instead
            // of throwing, so a duplicate _ID is skipped without changing the flag.
            url = "http://"
                    + DatabaseBackup.lastDir + eceranGrp1Path;
            response = request.request(url, 2, nameValuePairs);
            resultObject = null;
            if (response != null) {
                try {
                    resultObject = new JSONObject(response);
                } catch (JSONException e) {
                    resultObject = null;
                }
            }

            if (resultObject != null) {
                runOnUiThread(showEceranGrp1Title);
                progressDialog.setProgress(0);
                progressDialog.setMax(0);
                int total;
                try {
                    total = resultObject.getInt("TotalRecords");
                } catch (JSONException e) {
                    total = 0;
                }
                if (total > 0) {
                    try {
                        jsonData = resultObject
                                .getJSONArray("Records");
                    } catch (JSONException e) {
                        jsonData = null;
                    }
                    for (int i = 0; i < (jsonData != null ? jsonData
                            .length() : 0); i++) {
                        progressDialog.setMax(total);
                        progressDialog.incrementProgressBy(1);

                        json = new JsonWrapper("");
                        try {
                            json.json = jsonData.getJSONObject(i);
                        } catch (JSONException e) {
                        }

                        itemValues = new ContentValues();
                        itemValues.put("_ID", Integer.parseInt(json
                                .getString("ID")));
                        itemValues.put("TIPE", Integer
                                .parseInt(json.getString("Tipe")));
                        itemValues.put("NAMA",
                                json.getString("Nama"));
                        itemValues.put("PICTURE",
                                json.getString("Picture"));
                        itemValues.put("PICTURE_EXIST", Integer
                                .parseInt(json
                                        .getString("PictureExist")));
                        database.insert("T_EceranListGroup1", "_ID",
                                itemValues);
                    }
                }
            } else {
                isEceranGrp1Ok = false;
            }

            url = "http://"
                    + DatabaseBackup.lastDir + eceranGrp2Path;
            response = request.request(url, 2, nameValuePairs);
            resultObject = null;
            if (response != null) {
                try {
                    resultObject = new JSONObject(response);
                } catch (JSONException e) {
                    resultObject = null;
                }
            }

            if (resultObject != null) {
                runOnUiThread(showEceranGrp2Title);
                progressDialog.setProgress(0);
                progressDialog.setMax(0);
                int total;
                try {
                    total = resultObject.getInt("TotalRecords");
                } catch (JSONException e) {
                    total = 0;
                }
                if (total > 0) {
                    try {
                        jsonData = resultObject
                                .getJSONArray("Records");
                    } catch (JSONException e) {
                        jsonData = null;
                    }
                    for (int i = 0; i < (jsonData != null ? jsonData
                            .length() : 0); i++) {
                        progressDialog.setMax(total);
                        progressDialog.incrementProgressBy(1);

                        json = new JsonWrapper("");
                        try {
                            json.json = jsonData.getJSONObject(i);
                        } catch (JSONException e) {
                        }

                        itemValues = new ContentValues();
                        itemValues.put("_ID", Integer.parseInt(json
                                .getString("ID")));
                        itemValues.put("TIPE", Integer
                                .parseInt(json.getString("Tipe")));
                        itemValues.put("NAMA",
                                json.getString("Nama"));
                        itemValues.put("PICTURE",
                                json.getString("Picture"));
                        itemValues.put("PICTURE_EXIST", Integer
                                .parseInt(json
                                        .getString("PictureExist")));
                        database.insert("T_EceranListGroup2", "_ID",
                                itemValues);
                    }
                }
            } else {
                isEceranGrp2Ok = false;
            }

            url = "http://"
                    + DatabaseBackup.lastDir + eceranListPath;
            response = request.request(url, 2, nameValuePairs);
            resultObject = null;
            if (response != null) {
                try {
                    resultObject = new JSONObject(response);
                } catch (JSONException e) {
                    resultObject = null;
                }
            }

            if (resultObject != null) {
                runOnUiThread(showEceranListTitle);
                progressDialog.setProgress(0);
                progressDialog.setMax(0);
                int total;
                try {
                    total = resultObject.getInt("TotalRecords");
                } catch (JSONException e) {
                    total = 0;
                }
                if (total > 0) {
                    try {
                        jsonData = resultObject
                                .getJSONArray("Records");
                    } catch (JSONException e) {
                        jsonData = null;
                    }
                    for (int i = 0; i < (jsonData != null ? jsonData
                            .length() : 0); i++) {
                        progressDialog.setMax(total);
                        progressDialog.incrementProgressBy(1);

                        json = new JsonWrapper("");
                        try {
                            json.json = jsonData.getJSONObject(i);
                        } catch (JSONException e) {
                        }

                        itemValues = new ContentValues();
                        itemValues.put("_ID", Integer.parseInt(json
                                .getString("ID")));
                        itemValues.put("ECERANLIST",
                                json.getString("List"));
                        // Eceran list rows carry both group IDs, linking them to the rows inserted
                        // into T_EceranListGroup1 and T_EceranListGroup2 just before.
                        itemValues.put("GROUP1_ID", Integer
                                .parseInt(json.getString("GrpEcrID")));
                        itemValues.put("GROUP2_ID", Integer
                                .parseInt(json.getString("GrpEc2ID")));
                        itemValues.put("HIDE", Integer
                                .parseInt(json.getString("Hide")));
                        database.insert("T_EceranList", "_ID",
                                itemValues);
                    }
                }
            } else {
                isEceranListOk = false;
            }

            url = "http://"
                    + DatabaseBackup.lastDir + grp1Path;
            response = request.request(url, 2, nameValuePairs);
            resultObject = null;
            if (response != null) {
                try {
                    resultObject = new JSONObject(response);
                } catch (JSONException e) {
                    resultObject = null;
                }
            }

            if (resultObject != null) {
                runOnUiThread(showGrp1Title);
                progressDialog.setProgress(0);
                progressDialog.setMax(0);
                int total;
                try {
                    total = resultObject.getInt("TotalRecords");
                } catch (JSONException e) {
                    total = 0;
                }
                if (total > 0) {
                    try {
                        jsonData = resultObject
                                .getJSONArray("Records");
                    } catch (JSONException e) {
                        jsonData = null;
                    }
                    for (int i = 0; i < (jsonData != null ? jsonData
                            .length() : 0); i++) {
                        progressDialog.setMax(total);
                        progressDialog.incrementProgressBy(1);

                        json = new JsonWrapper("");
                        try {
                            json.json = jsonData.getJSONObject(i);
                        } catch (JSONException e) {
                        }

                        itemValues = new ContentValues();
                        itemValues.put("_ID", Integer.parseInt(json
                                .getString("ID")));
                        itemValues.put("NAMA_GROUP1",
                                json.getString("Nama"));
                        itemValues.put("HIDE_JUAL", Integer
                                .parseInt(json.getString("HideJual")));
                        // HIDE_TAKING_ORDER is the column loadGroupList filters on; only rows with
                        // 0 appear in the mode 1 group picker.
                        itemValues.put("HIDE_TAKING_ORDER", Integer
                                .parseInt(json.getString("HideTakingOrder")));
                        itemValues.put("PICTURE", json.getString("Picture"));
                        itemValues.put("PICTURE_EXIST", Integer.parseInt(json.getString("PictureExist")));
                        database.insert("T_GroupStk1", "_ID",
                                itemValues);
                    }
                }
            } else {
                isItemGrp1Ok = false;
            }

            url = "http://" + DatabaseBackup.lastDir + grp2Path;
            response = request.request(url, 2, nameValuePairs);
            resultObject = null;
            if (response != null) {
                try {
                    resultObject = new JSONObject(response);
                } catch (JSONException e) {
                    resultObject = null;
                }
            }

            if (resultObject != null) {
                runOnUiThread(showGrp2Title);
                progressDialog.setProgress(0);
                progressDialog.setMax(0);
                int total;
                try {
                    total = resultObject.getInt("TotalRecords");
                } catch (JSONException e) {
                    total = 0;
                }
                if (total > 0) {
                    try {
                        jsonData = resultObject
                                .getJSONArray("Records");
                    } catch (JSONException e) {
                        jsonData = null;
                    }
                    for (int i = 0; i < (jsonData != null ? jsonData
                            .length() : 0); i++) {
                        progressDialog
                                .setMax(total);
                        progressDialog
                                .incrementProgressBy(1);

                        json = new JsonWrapper("");
                        try {
                            json.json = jsonData.getJSONObject(i);
                        } catch (JSONException e) {
                        }

                        itemValues = new ContentValues();
                        itemValues.put("_ID", Integer.parseInt(json
                                .getString("ID")));
                        itemValues.put("NAMA_GROUP2",
                                json.getString("Nama"));
                        // Each second-level group stores its parent first-level ID, and each
                        // third-level group stores its second-level parent.
                        itemValues.put("GROUPSTK1_ID", Integer
                                .parseInt(json.getString("GroupStk")));
                        itemValues.put("HIDE_JUAL", Integer
                                .parseInt(json.getString("HideJual")));
                        itemValues.put("HIDE_TAKING_ORDER", Integer
                                .parseInt(json.getString("HideTakingOrder")));
                        itemValues.put("PICTURE", json.getString("Picture"));
                        itemValues.put("PICTURE_EXIST", Integer.parseInt(json.getString("PictureExist")));
                        database.insert("T_GroupStk2", "_ID",
                                itemValues);
                    }
                }
            } else {
                isItemGrp2Ok = false;
            }

            url = "http://" + DatabaseBackup.lastDir + grp3Path;
            response = request.request(url, 2, nameValuePairs);
            resultObject = null;
            if (response != null) {
                try {
                    resultObject = new JSONObject(response);
                } catch (JSONException e) {
                    resultObject = null;
                }
            }

            if (resultObject != null) {
                runOnUiThread(showGrp3Title);
                progressDialog.setProgress(0);
                progressDialog.setMax(0);
                int total;
                try {
                    total = resultObject.getInt("TotalRecords");
                } catch (JSONException e) {
                    total = 0;
                }
                if (total > 0) {
                    try {
                        jsonData = resultObject
                                .getJSONArray("Records");
                    } catch (JSONException e) {
                        jsonData = null;
                    }
                    for (int i = 0; i < (jsonData != null ? jsonData
                            .length() : 0); i++) {
                        progressDialog.setMax(total);
                        progressDialog.incrementProgressBy(1);

                        json = new JsonWrapper("");
                        try {
                            json.json = jsonData.getJSONObject(i);
                        } catch (JSONException e) {
                        }

                        itemValues = new ContentValues();
                        itemValues.put("_ID", Integer.parseInt(json
                                .getString("ID")));
                        itemValues.put("NAMA_GROUP3",
                                json.getString("Nama"));
                        itemValues.put("GROUPSTK2_ID", Integer
                                .parseInt(json.getString("GroupSt2")));
                        itemValues.put("HIDE_JUAL", Integer
                                .parseInt(json.getString("HideJual")));
                        itemValues.put("HIDE_TAKING_ORDER", Integer
                                .parseInt(json.getString("HideTakingOrder")));
                        itemValues.put("PICTURE", json.getString("Picture"));
                        itemValues.put("PICTURE_EXIST", Integer
                                .parseInt(json
                                        .getString("PictureExist")));
                        database.insert("T_GroupStk3", "_ID",
                                itemValues);
                    }
                }
            } else {
                isItemGrp3Ok = false;
            }

            // items are fetched page by page
            nameValuePairs.add(new BasicNameValuePair("page", "999999"));
            // This first request is sent only to read TotalRecords and TotalPages; its Records are
            // not inserted.
            url = "http://" + DatabaseBackup.lastDir
                    + itemsPath;
            response = request.request(url, 2, nameValuePairs);
            resultObject = null;
            if (response != null) {
                try {
                    resultObject = new JSONObject(response);
                } catch (JSONException e) {
                    resultObject = null;
                }
            }

            if (resultObject != null) {
                try {
                    totalRec = resultObject.getInt("TotalRecords");
                } catch (JSONException e) {
                    totalRec = 0;
                }
                imported = 0;
                int totalPage;
                try {
                    totalPage = resultObject.getInt("TotalPages");
                } catch (JSONException e) {
                    totalPage = 0;
                }
                runOnUiThread(showItemsTitle);
                progressDialog.setProgress(0);
                // Unlike the other lists, the maximum is set once from the announced total, so the
                // bar tracks items across all pages.
                progressDialog.setMax(totalRec);
                int lastID = 0;
                // Pages run from 1 to TotalPages. Each request also sends the LastRec value from
                // the previous page, starting at 0, and each response's LastRec feeds the next
                // request. A page that fails or lacks LastRec resets it to 0.
                for (int curPage = 1; curPage <= totalPage; curPage++) {
                    nameValuePairs.add(new BasicNameValuePair("page",
                            Integer.toString(curPage)));
                    nameValuePairs.add(new BasicNameValuePair("lastrec",
                            Integer.toString(lastID)));
                    url = "http://"
                            + DatabaseBackup.lastDir
                            + itemsPath;
                    response = request.request(url, 2, nameValuePairs);
                    JSONObject pageObject = null;
                    if (response != null) {
                        try {
                            pageObject = new JSONObject(response);
                        } catch (JSONException e) {
                            pageObject = null;
                        }
                    }
                    if (pageObject != null) {
                        int pageTotal;
                        try {
                            pageTotal = pageObject
                                    .getInt("TotalRecords");
                        } catch (JSONException e) {
                            pageTotal = 0;
                        }
                        try {
                            lastID = pageObject
                                    .getInt("LastRec");
                        } catch (JSONException e) {
                            lastID = 0;
                        }

                        if (pageTotal > 0) {
                            try {
                                jsonData = pageObject
                                        .getJSONArray("Records");
                            } catch (JSONException e) {
                                jsonData = null;
                            }
                            int length = jsonData != null ? jsonData.length() : 0;
                            for (int i = 0; i < length; i++) {

                                progressDialog
                                        .incrementProgressBy(1);

                                json = new JsonWrapper("");
                                try {
                                    json.json = jsonData.getJSONObject(i);
                                } catch (JSONException e) {
                                }

                                itemValues = new ContentValues();
                                itemValues.put("_ID", Integer
                                        .parseInt(json.getString("ID")));
                                itemValues.put("JENIS",
                                        json.getString("Jenis"));
                                itemValues.put("KODE_ITEM",
                                        json.getString("Kode"));
                                itemValues.put("KODE_ITEM2",
                                        json.getString("KodeC2"));
                                itemValues.put("KODE_ITEM3",
                                        json.getString("KodeC3"));
                                itemValues.put("KODE_ITEM4",
                                        json.getString("KodeC4"));
                                itemValues.put("KODE_ITEM5",
                                        json.getString("KodeC5"));
                                itemValues.put("NAMA_ITEM",
                                        json.getString("Nama"));
                                itemValues.put("NAMAEX1_ITEM",
                                        json.getString("NamaEx1"));
                                itemValues.put("NAMAEX2_ITEM",
                                        json.getString("NamaEx2"));
                                itemValues.put("GROUP1_ID",
                                        Integer.parseInt(json
                                                .getString("GrpStkID")));
                                itemValues.put("GROUP1_NAMA",
                                        json.getString("GroupStk"));
                                itemValues.put("GROUP2_ID",
                                        Integer.parseInt(json
                                                .getString("GrpSt2ID")));
                                itemValues.put("GROUP2_NAMA",
                                        json.getString("GroupSt2"));
                                itemValues.put("GROUP3_ID",
                                        Integer.parseInt(json
                                                .getString("GrpSt3ID")));
                                itemValues.put("GROUP3_NAMA",
                                        json.getString("GroupSt3"));
                                itemValues.put("EXTRAINFO1",
                                        json.getString("ExtInfo1"));
                                itemValues.put("EXTRAINFO2",
                                        json.getString("ExtInfo2"));
                                itemValues.put("EXTRAINFO3",
                                        json.getString("ExtInfo3"));
                                itemValues.put("SATUAN_01",
                                        json.getString("Sat_01"));
                                // A unit value of "###" is stored as an empty string; real values
                                // are stored untrimmed. The same applies to units 02 through 10.
                                if (!json.getString("Sat_02").trim()
                                        .equals("###"))
                                    itemValues.put("SATUAN_02",
                                            json.getString("Sat_02"));
                                else
                                    itemValues.put("SATUAN_02", "");
                                if (!json.getString("Sat_03").trim()
                                        .equals("###"))
                                    itemValues.put("SATUAN_03",
                                            json.getString("Sat_03"));
                                else
                                    itemValues.put("SATUAN_03", "");
                                if (!json.getString("Sat_04").trim()
                                        .equals("###"))
                                    itemValues.put("SATUAN_04",
                                            json.getString("Sat_04"));
                                else
                                    itemValues.put("SATUAN_04", "");
                                if (!json.getString("Sat_05").trim()
                                        .equals("###"))
                                    itemValues.put("SATUAN_05",
                                            json.getString("Sat_05"));
                                else
                                    itemValues.put("SATUAN_05", "");
                                if (!json.getString("Sat_06").trim()
                                        .equals("###"))
                                    itemValues.put("SATUAN_06",
                                            json.getString("Sat_06"));
                                else
                                    itemValues.put("SATUAN_06", "");
                                if (!json.getString("Sat_07").trim()
                                        .equals("###"))
                                    itemValues.put("SATUAN_07",
                                            json.getString("Sat_07"));
                                else
                                    itemValues.put("SATUAN_07", "");
                                if (!json.getString("Sat_08").trim()
                                        .equals("###"))
                                    itemValues.put("SATUAN_08",
                                            json.getString("Sat_08"));
                                else
                                    itemValues.put("SATUAN_08", "");
                                if (!json.getString("Sat_09").trim()
                                        .equals("###"))
                                    itemValues.put("SATUAN_09",
                                            json.getString("Sat_09"));
                                else
                                    itemValues.put("SATUAN_09", "");
                                if (!json.getString("Sat_10").trim()
                                        .equals("###"))
                                    itemValues.put("SATUAN_10",
                                            json.getString("Sat_10"));
                                else
                                    itemValues.put("SATUAN_10", "");

                                itemValues.put("SAT_K_01",
                                        json.getString("Sat_K_01"));
                                itemValues.put("SAT_K_02",
                                        json.getString("Sat_K_02"));
                                itemValues.put("SAT_K_03",
                                        json.getString("Sat_K_03"));
                                itemValues.put("SAT_K_04",
                                        json.getString("Sat_K_04"));
                                itemValues.put("SAT_K_05",
                                        json.getString("Sat_K_05"));
                                itemValues.put("SAT_K_06",
                                        json.getString("Sat_K_06"));
                                itemValues.put("SAT_K_07",
                                        json.getString("Sat_K_07"));
                                itemValues.put("SAT_K_08",
                                        json.getString("Sat_K_08"));
                                itemValues.put("SAT_K_09",
                                        json.getString("Sat_K_09"));
                                itemValues.put("SAT_K_10",
                                        json.getString("Sat_K_10"));
                                itemValues.put("PICTURE",
                                        json.getString("Picture"));
                                itemValues.put("PIC_EXIST", Integer
                                        .parseInt(json
                                                .getString("PictureExist")));
                                itemValues.put("SAT_LIST",
                                        json.getString("SatuanList"));
                                itemValues.put("NOT_AVAILABLE",
                                        json.getString("NotAvailable"));
                                // Line breaks in SubInfo1 are stored as semicolons; the other
                                // sub-info fields are stored as received.
                                itemValues.put("SUB_INFO1",
                                        json.getString("SubInfo1")
                                                .replace("<br>", ";"));
                                itemValues.put("SUB_INFO2",
                                        json.getString("SubInfo2"));
                                itemValues.put("SUB_INFO3",
                                        json.getString("SubInfo3"));
                                itemValues.put("SUB_INFO4",
                                        json.getString("SubInfo4"));

                                database.insert("T_Stock", "_ID",
                                        itemValues);

                                // imported counts every record processed, whether or not the
                                // insert succeeded.
                                imported += 1;
                            }
                        }
                    }
                }

                // Items pass only when the processed count equals the announced total. For
                // example, 1150 processed out of 1200 clears the flag and the report shows
                // (1150/1200). An announced total of 0 with nothing processed still passes.
                if (totalRec == imported) {
                    isItemsOk = true;
                } else {
                    isItemsOk = false;
                }

            } else {
                isItemsOk = false;
            }
            if (imgGambar) {
                SharedPreferences.Editor e = DatabaseBackup.configPrefs
                        .edit();
                e.putBoolean("IMP_GAMBAR", true);
                e.commit();
            }
            // The picture list uses the keys "total" and "gambar", unlike the other lists, and its
            // entries are plain file names rather than objects.
            if (DatabaseBackup.configPrefs.contains("IMP_GAMBAR")
                    && DatabaseBackup.configPrefs.getBoolean("IMP_GAMBAR", false)) {
                url = "http://"
                        + DatabaseBackup.lastDir
                        + picturesPath;
                response = request.request(url, 2, nameValuePairs);
                resultObject = null;
                if (response != null) {
                    try {
                        resultObject = new JSONObject(response);
                    } catch (JSONException e) {
                        resultObject = null;
                    }
                }

                if (resultObject != null) {
                    runOnUiThread(showPicturesTitle);
                    progressDialog.setProgress(0);
                    progressDialog.setMax(0);
                    int total;
                    try {
                        total = resultObject.getInt("total");
                    } catch (JSONException e) {
                        total = 0;
                    }
                    if (total > 0) {
                        try {
                            jsonData = resultObject
                                    .getJSONArray("gambar");
                        } catch (JSONException e) {
                            jsonData = null;
                        }

                        File pictureDir = new File(
                                Environment.getExternalStorageDirectory()
                                        .toString(), "Android/data/"
                                + getPackageName() + "/gambar");
                        if (pictureDir.exists()) {
                            pictureDir.delete();
                        }
                        if (!pictureDir.exists()) {
                            pictureDir.mkdirs();
                        }

                        progressDialog.setMax(total);
                        List<Thread> downloads = new ArrayList<Thread>();

                        for (int i = 0; i < (jsonData != null ? jsonData
                                .length() : 0); i++) {
                            progressDialog
                                    .incrementProgressBy(1);

                            String fileName;
                            try {
                                fileName = jsonData.getString(i);
                            } catch (JSONException e) {
                                fileName = null;
                            }

                            // Missing names and names that would resolve outside the picture
                            // folder are skipped without clearing any flag.
                            if (fileName == null || !isInsideFolder(pictureDir, new File(pictureDir, fileName))) {
                                continue;
                            }

                            // remove an old copy (also the .jpeg variant of a .jpg) before downloading
                            boolean exist = true;
                            File oldFile = new File(pictureDir, fileName);

                            // An existing file is deleted first. If only a .jpeg twin of a .jpg
                            // name exists, that twin is deleted instead. For example, "a.jpg"
                            // missing with "a.jpeg" present deletes a.jpeg. A failed delete skips
                            // the download.
                            if (oldFile.exists()) {
                                exist = oldFile.delete();
                            } else {
                                String path = oldFile.getPath();
                                int pos = path.lastIndexOf(".");
                                String extension = path.substring(pos + 1,
                                        path.length()).toUpperCase(Locale.ENGLISH);
                                if (extension.equals("JPG")) {
                                    oldFile = new File(
                                            path.substring(0, pos)
                                                    + ".jpeg");
                                    if (oldFile.exists()) {
                                        exist = oldFile.delete();
                                    }
                                }
                            }

                            if (exist) {
                                String encodedName = Uri.encode(fileName, "UTF-8");
                                // Each picture downloads on its own FileDownloadThread, started at
                                // once, so downloads run in parallel and are all joined below.
                                Thread download = new FileDownloadThread(this, encodedName, pictureDir, fileName);
                                download.start();
                                downloads.add(download);
                            }
                        }
                        // the result waits for the pictures, so a failed download is reported
                        for (Thread download : downloads) {
                            try {
                                download.join();
                            } catch (InterruptedException e) {
                                isPicturesOk = false;
                            }
                        }
                    }
                } else {
                    isPicturesOk = false;
                }
            }
            return null;
        }

        /**
         * Rebuilds the grid, closes the progress dialog and reports the result. Full success shows
         * a message whose OK goes to ImportConfirmListener; otherwise one line is listed per
         * failed part, in import order.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            buildMainMenu();

            if (progressDialog.isShowing())
                progressDialog.dismiss();

            String s = "";

            if (isEceranGrp1Ok && isEceranGrp2Ok && isEceranListOk && isItemGrp1Ok && isItemGrp2Ok && isItemGrp3Ok && isItemsOk && isPicturesOk) {

                s = GFMain.this.getResources().getString(R.string.m_impberhasil);
                DialogInterface.OnClickListener importListener = new ImportConfirmListener(this);
                AppHelper.showMessage(GFMain.this, s, importListener);
            } else {
                if (!isEceranGrp1Ok)
                    s = s
                            + GFMain.this.getResources()
                            .getString(R.string.m_impgagal_eceranlistgrp1) + "\n";
                if (!isEceranGrp2Ok)
                    s = s
                            + GFMain.this.getResources()
                            .getString(R.string.m_impgagal_eceranlistgrp2) + "\n";
                if (!isEceranListOk)
                    s = s
                            + GFMain.this.getResources()
                            .getString(R.string.m_impgagal_eceranlist) + "\n";
                if (!isItemGrp1Ok)
                    s = s
                            + GFMain.this.getResources()
                            .getString(R.string.m_impgagal_itemgrp1) + "\n";
                if (!isItemGrp2Ok)
                    s = s
                            + GFMain.this.getResources()
                            .getString(R.string.m_impgagal_itemgrp2) + "\n";
                if (!isItemGrp3Ok)
                    s = s
                            + GFMain.this.getResources()
                            .getString(R.string.m_impgagal_itemgrp3) + "\n";
                if (!isItemsOk)
                    s = s
                            + GFMain.this.getResources()
                            .getString(R.string.m_impgagal_item)
                            + "("
                            + imported
                            + "/"
                            + totalRec
                            + ")"
                            + "\n";
                if (!isPicturesOk)
                    s = s
                            + GFMain.this.getResources()
                            .getString(R.string.m_impgagal_gambar) + "\n";
                AppHelper.showMessage(GFMain.this, s);
            }
            // Cleared after every import, so the next DataID mismatch in SyncStarter asks again
            // unless Reloader confirms the location first.
            locationConfirmed = false;
        }

        /**
         * The dialog must exist before doInBackground starts, since the background work sets its
         * progress and maximum. It is not cancelable, so it closes only in onPostExecute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(GFMain.this);
            progressDialog.setTitle("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
        }
    }

    // Checks the saved location and then runs the action chosen in connectAction
    public class SyncStarter extends AsyncTask<String, Integer, String> {
        public final GFMain outer = GFMain.this;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppHelper.createProgressDialog(GFMain.this);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // lastDir is set to the local location here, and SyncTask builds every URL from it
            // afterwards.
            DatabaseBackup.lastDir = DatabaseBackup.location;
            return validateLogin(DatabaseBackup.lastDir, "", DatabaseBackup.username, DatabaseBackup.password);
        }

        /**
         * Checked in order: a validation error shows its text; a missing or "Object not found"
         * version answer gives a warning; a web version below the resource minimum asks for an
         * update; an app version answer other than "1" offers the update listener. Only after
         * these does the DataID comparison pick the action.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            if (errorFromFirst.isEmpty()) {
                if (webAksesVersion.contains("Object not found") || webAksesVersion.trim().equals("")) {
                    AppHelper.showWarning(
                            GFMain.this,
                            GFMain.this.getResources().getString(
                                    R.string.m_getvs_no)
                                    + "\n"
                                    + GFMain.this.getResources().getString(
                                    R.string.m_upd_webakses),
                            null);
                } else if (appVersionCurrent.contains("Object not found") || appVersionCurrent.trim().equals("")) {
                    AppHelper.showWarning(GFMain.this,
                            GFMain.this.getResources().getString(
                                    R.string.m_cekvs_no)
                                    + "\n"
                                    + GFMain.this.getResources().getString(
                                    R.string.m_upd_webakses),
                            null);
                } else {
                    // Both values are parsed as integers. For example, a web answer of 7 against a
                    // minimum of 5 passes, while 4 shows the update warning.
                    if (Integer.parseInt(webAksesVersion.trim()) >= Integer.parseInt(getResources().getString(R.string.gfwebakes_getversion_minimal))) {
                        if (!appVersionCurrent.trim().equals("1")) {
                            DialogInterface.OnClickListener updateListener = new UpdateClickListener(this);
                            AppHelper.showWarning(
                                    GFMain.this,
                                    GFMain.this.getResources().getString(
                                            R.string.m_upd_gfserved), updateListener);
                        } else {
                            // A mismatch counts only when a stored DataID exists; with no stored
                            // ID or matching IDs the action runs without asking. For example,
                            // stored "12" against server "15" with connectAction 2 and
                            // locationConfirmed false asks first through RetryClickListener.
                            if (!dataIdFirst.trim().equals(dataIdDatabase.trim())
                                    && dataIdDatabase.length() > 0) {
                                // The PIN check is handled the same way on both sides of the
                                // DataID test, so a mismatch never blocks opening the protected
                                // dialogs.
                                if (connectAction == 3) {
                                    if (adminPinValid) {
                                        if (pinTarget == 1) {
                                            loginMode = false;
                                            showLocationDialog();
                                        }
                                        if (pinTarget == 2)
                                            showConfigDialog();
                                    } else {
                                        AppHelper.showError(GFMain.this, getResources().getString(R.string.m_pinADMslh));
                                    }
                                } else if (!DatabaseBackup.kontroMissing) {
                                    // When Reloader has just validated this location,
                                    // locationConfirmed is true and the import runs without asking
                                    // again.
                                    if (!locationConfirmed) {
                                        DialogInterface.OnClickListener retryListener = new RetryClickListener(this);
                                        AppHelper.askYesNo(GFMain.this,
                                                GFMain.this.getResources().getString(R.string.m_dataidtdksama1),
                                                retryListener, null);
                                    } else {
                                        if (connectAction == 1)
                                            onConnectionReady();
                                        if (connectAction == 2) {
                                            new SyncTask().execute();
                                        }
                                    }
                                } else {
                                    if (connectAction == 1)
                                        onConnectionReady();
                                    if (connectAction == 2) {
                                        new SyncTask().execute();
                                    }
                                }
                            } else {
                                if (connectAction == 3) {
                                    if (adminPinValid) {
                                        if (pinTarget == 1) {
                                            loginMode = false;
                                            showLocationDialog();
                                        }
                                        if (pinTarget == 2)
                                            showConfigDialog();
                                    } else {
                                        AppHelper.showError(GFMain.this, getResources().getString(R.string.m_pinADMslh));
                                    }
                                } else if (connectAction == 1) {
                                    onConnectionReady();
                                } else if (connectAction == 2) {
                                    new SyncTask().execute();
                                    // The import toast is shown only on this matching-DataID path.
                                    Toast.makeText(getApplicationContext(), GFMain.this.getResources().getString(R.string.m_importdata), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } else {
                        AppHelper.showWarning(
                                GFMain.this,
                                GFMain.this.getResources().getString(
                                        R.string.m_upd_webakses), null);
                    }
                }
            } else {
                AppHelper.showMessage(GFMain.this,
                        errorFromFirst);
            }
        }
    }

    // Validates the locations typed into the location dialog
    public class Reloader extends AsyncTask<String, Integer, String> {
        public final GFMain outer = GFMain.this;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppHelper.createProgressDialog(GFMain.this);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String lokasi = locationEdit.getText().toString(),
                    lokasi2 = webLocationEdit.getText().toString(),
                    username = userEdit.getText().toString(),
                    password = passEdit.getText().toString();
            return validateLogin(lokasi, lokasi2, username, password);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // Set before any prompt, so the SyncStarter that onLoginSuccess starts treats the
            // location as confirmed and does not ask about the DataID again.
            locationConfirmed = true;
            // When both locations return a DataID, only matching IDs go on, and only the local
            // check runs; differing IDs show a message and nothing is saved.
            if (!dataIdFirst.trim().equals("") && !dataIdSecond.trim().equals("")) {
                // both locations answered: they must belong to the same data
                if (dataIdFirst.trim().equals(dataIdSecond)) {
                    checkLocalLocation();
                } else {
                    AppHelper.showMessage(GFMain.this, GFMain.this.getResources().getString(
                            R.string.m_2dataidtdksama));
                }
            } else {
                // With at most one DataID, the local check runs first, then the web location is
                // checked the same way: a DataID mismatch asks through ReloadClickListener, a
                // match or missing kontro data calls onLoginSuccess, and an error is shown under
                // the web-location label.
                checkLocalLocation();
                if (errorFromSecond.isEmpty()) {
                    if (!dataIdSecond.trim().equals("")) {
                        if (!dataIdSecond.trim().equals(dataIdDatabase.trim()) && !DatabaseBackup.kontroMissing) {
                            DialogInterface.OnClickListener mTaskSyncListener = new ReloadClickListener(this);
                            AppHelper.askYesNo(GFMain.this, GFMain.this
                                    .getResources().getString(R.string.m_dataidtdksama1), mTaskSyncListener, null);
                        } else {
                            onLoginSuccess();
                        }
                    }
                } else {
                    AppHelper.showMessage(GFMain.this,
                            GFMain.this.getResources().getString(
                                    R.string.lokasi_web)
                                    + "\n" + errorFromSecond);
                }
            }
        }

        /**
         * No error and a local DataID equal to the stored one, or missing kontro data, call
         * onLoginSuccess at once; a different DataID asks first. No error with an empty DataID
         * does nothing, and an error is shown under the local-location label.
         */
        public final void checkLocalLocation() {
            if (errorFromFirst.isEmpty()) {
                if (!dataIdFirst.trim().equals("")) {
                    if (!dataIdFirst.trim().equals(dataIdDatabase.trim()) && !DatabaseBackup.kontroMissing) {
                        // Yes here logs in and imports; No leaves the stored locations and data
                        // unchanged.
                        DialogInterface.OnClickListener mTaskSyncListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {
                                onLoginSuccess();
                            }
                        };
                        AppHelper.askYesNo(GFMain.this, GFMain.this
                                        .getResources().getString(
                                                R.string.m_dataidtdksama1),
                                mTaskSyncListener, null);
                    } else {
                        onLoginSuccess();
                    }
                }
            } else {
                AppHelper.showMessage(
                        GFMain.this,
                        GFMain.this.getResources().getString(
                                R.string.lokasi_local) + "\n"
                                + errorFromFirst);
            }
        }
    }
}
