/*
 * Shows a splash layout, makes sure the read and write external storage permissions are held, and
 * only then opens GFMain after a short delay. checkPermissionsAndProceed is the single gate:
 * onCreate, the permission result callback, the retry dialog and onRestart all route back through
 * it. The permissionRequested flag keeps at most one system prompt pending and is cleared when a
 * result or dialog answer comes back. permissionsMissing records what the last check found, so
 * onRestart knows whether to check again.
 */
package welneza.android.served;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.locale.LocaleContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivitySplashScreenWallpaper extends AppCompatActivity {

    // Permission Management
    public List<String>    permissionsMissing = new ArrayList<>();
    /**
     * Set just before the system prompt is shown and cleared on each answer path; while it is
     * true, repeated checks skip requesting again.
     */
    public boolean               permissionRequested = false;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means no saved view state is restored when
        // the activity is recreated.
        super.onCreate(null);
        setContentView(R.layout.act_splashscreen);

        checkPermissionsAndProceed();
    }

    @Override
    public void onRequestPermissionsResult(int requestcode, String[] permission, int[] grantresult)
    {
        // Only the storage request issued by checkPermissionsAndProceed uses code 1; results with
        // other codes are ignored.
        if(requestcode==1)
        {
            Map<String, Integer> perms = new HashMap<>();
            // Both entries start as granted so that a permission left out of the request, because
            // it was already held, still passes the check below; for example, if only WRITE was
            // missing, READ keeps this granted value.
            perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

            // An empty result array means the prompt was cancelled: the flag is cleared, so the
            // next check (onRestart) asks again.
            if(grantresult.length == 0)
                permissionRequested = false;
            if(grantresult.length > 0)
            {
                // Overwrite the defaults with the actual answers for the permissions that were
                // requested.
                for(int i=0;i<permission.length;i++)
                    perms.put(permission[i], grantresult[i]);

                if( perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                {
                    permissionRequested = false;
                    // Running the check again now finds nothing missing and schedules the move to
                    // the main screen.
                    checkPermissionsAndProceed();
                }
                else
                {
                    perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                    perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                    Dialog confirmDialog;
                    // After a denial, no rationale for either permission usually means the system
                    // prompt will not appear again, so this branch sends the user to the app's
                    // settings page instead of requesting again.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(ActivitySplashScreenWallpaper.this, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(ActivitySplashScreenWallpaper.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        AlertDialog.Builder settingsBuilder = new  AlertDialog.Builder(this);

                        String message = getResources().getString(R.string.needallowpermission) + "\n\n"+ getResources().getString(R.string.permission_allowinappinfopermission);
                        settingsBuilder.setMessage(message);
                        settingsBuilder.setNegativeButton(getResources().getString(R.string.btn_no), new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                permissionRequested = false;
                                finish();
                            }
                        });
                        settingsBuilder.setPositiveButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                permissionRequested = false;
                                // Open the specific App Info page
                                Intent intent = new Intent();
                                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                // Leaving for settings stops this activity; on return, onRestart
                                // re-runs the check because permissionsMissing is still non-empty.
                                startActivity(intent);
                            }
                        });
                        confirmDialog = settingsBuilder.create();
                    }
                    else
                    {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cleared first so that the OK path's check actually issues a new
                                // request instead of being skipped.
                                permissionRequested = false;
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // OK button clicked
                                        checkPermissionsAndProceed();
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Cancel button clicked
                                        ActivitySplashScreenWallpaper.this.finish();
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getResources().getString(R.string.needallowpermission));
                        builder.setPositiveButton(getResources().getString(R.string.btn_ok), dialogClickListener);
                        builder.setNegativeButton(getResources().getString(R.string.btn_cancel), dialogClickListener);
                        confirmDialog = builder.create();
                    }
                    confirmDialog.show();
                }
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Back from the app's settings page: a permission granted there lets the splash go on.
        if (!permissionsMissing.isEmpty())
            checkPermissionsAndProceed();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Resource lookups in this activity, including the dialog strings, go through the context
        // returned by LocaleContextWrapper.wrap.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    /**
     * Rebuilds the list of missing storage permissions; if any are missing it requests them once
     * and returns false, otherwise it schedules the move to GFMain and returns true.
     */
    public final boolean checkPermissionsAndProceed()
    {
        permissionsMissing = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsMissing.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsMissing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // response given to permission request method is checked in method onRequestPermissionsResult
        if (!permissionsMissing.isEmpty()) {
            if(!permissionRequested)
            {
                permissionRequested = true;
                // Request code 1 is the value onRequestPermissionsResult filters on; only the
                // missing permissions are asked for.
                ActivityCompat.requestPermissions(ActivitySplashScreenWallpaper.this, permissionsMissing.toArray(new String[permissionsMissing.size()]), 1);
            }
            return false;
        }

        // After 1100 ms the splash starts GFMain, finishes itself so Back does not return here,
        // and applies the fade transition to that switch.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                Intent i = new Intent(ActivitySplashScreenWallpaper.this, GFMain.class);
                startActivity(i);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }, 1100);

        return true;
    }
}
