/*
 * Tests ActivitySplashScreenWallpaper's storage-permission handling. When the permissions are
 * granted, it opens GFMain after its delay and finishes. When they are denied, it asks again while
 * Android would still show a rationale; once it would not, it sends the user to the app's settings
 * page. On returning with the permissions granted, it opens GFMain.
 */
package welneza.android.served;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends ServedTestCase {
    @Test
    public void grantedOpensTheMainMenuAfterTheSplash() {
        ActivitySplashScreenWallpaper splash = Robolectric.buildActivity(ActivitySplashScreenWallpaper.class).setup().get();
        // Advancing the main looper 1100 ms is enough time to run the splash's delayed start of
        // GFMain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GFMain.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedAsksAgainOrOffersTheAppSettings() {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Overrides the grant made in ServedTestCase, so setup ends with the splash's own
        // permission request, read back below.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        ActivityController<ActivitySplashScreenWallpaper> controller = Robolectric.buildActivity(ActivitySplashScreenWallpaper.class).setup();
        ActivitySplashScreenWallpaper splash = controller.get();
        ShadowActivity shadow = shadowOf(splash);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // One result per requested permission, both refused.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

        // With a rationale still to show, the splash's dialog leads to a fresh system request.
        for (String p : storage) shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertEquals(splash.getString(R.string.needallowpermission), alertMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        // A new request object proves the permissions were asked for again.
        assertNotSame(request, shadow.getLastRequestedPermission());

        // With no rationale, the system prompt will not appear again, so the longer message points
        // the user to the app's settings page.
        for (String p : storage) shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(p, false);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertEquals(splash.getString(R.string.needallowpermission) + "\n\n" + splash.getString(R.string.permission_allowinappinfopermission), alertMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + splash.getPackageName(), settings.getDataString());

        // granted on the settings page: coming back opens the main menu
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // The lifecycle is run as if the user came back from the settings page; with the
        // permissions now granted, GFMain is expected after the same delay.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(GFMain.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
