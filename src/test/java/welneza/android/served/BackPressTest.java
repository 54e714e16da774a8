/*
 * Tests back-key handling. On GFMain the first press only shows a toast, and a second press exits
 * only if it comes within three seconds. Other screens, such as Outstanding, ignore back unless
 * GFKonfig BACK_PRESS is true.
 */
package welneza.android.served;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import welneza.android.served.Modul.Outstanding;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BackPressTest extends ServedTestCase {
    private static void back(Activity activity) {
        // Both the down and the up event are sent, since back is handled when the key is released.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void mainClosesOnASecondPressWithinThreeSeconds() {
        GFMain main = startMain();
        back(main);
        assertEquals("Press Back again to Exit.", ShadowToast.getTextOfLatestToast());
        // Exactly three seconds later is too late: that press only starts a new waiting window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        back(main);
        assertFalse(main.isFinishing());
        // 2.9 seconds after the previous press falls inside the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void otherScreensCloseOnlyWithBackPressOn() {
        Outstanding screen = Robolectric.buildActivity(Outstanding.class, new Intent(context, Outstanding.class)).setup().get();
        back(screen);
        assertFalse(screen.isFinishing());
        // The preference is read again on the next press, so it takes effect without restarting
        // the screen.
        prefs("GFKonfig").edit().putBoolean("BACK_PRESS", true).commit();
        back(screen);
        assertTrue(screen.isFinishing());
    }
}
