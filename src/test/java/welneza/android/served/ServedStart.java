/*
 * Grants the two storage permissions to the test application, then builds the splash activity and
 * idles the main looper for 1100 ms so its delayed start can fire. The intent the splash started
 * is passed to GFMain, so the main screen begins with whatever the splash sent. The printed lines
 * give the action bar title, the menu titles, the company name and the user line.
 */
package welneza.android.served;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric (its host here). Launches the launcher activity with
 * the storage permissions granted, lets the splash open GFMain and prints GFMain's main screen.
 * Run with: mvn -q test -Dtest=ServedStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ServedStart {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivitySplashScreenWallpaper splash = Robolectric.buildActivity(ActivitySplashScreenWallpaper.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        GFMain main = Robolectric.buildActivity(GFMain.class, next).setup().get();
        System.out.println("== " + main.getSupportActionBar().getTitle() + " ==");
        System.out.println("menu: " + main.menuAdapter.titles);
        System.out.println("company: " + ((TextView) main.findViewById(R.id.namaperusahaan)).getText());
        System.out.println(((TextView) main.findViewById(R.id.main_user)).getText());
    }
}
