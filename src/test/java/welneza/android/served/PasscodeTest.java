/*
 * Checks the hidden backup path on GFMain: ten clicks on the main layout within the counting
 * window open a passcode dialog, and the right code sends a copy of the database through a share
 * chooser. enter types a code and presses OK; tapLayout clicks mainLL the given number of times.
 */
package welneza.android.served;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.time.Duration;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PasscodeTest extends ServedTestCase {
    private static void enter(GFMain main, String code) {
        ((EditText) main.activeDialog.findViewById(R.id.devpsscd_et)).setText(code);
        main.activeDialog.findViewById(R.id.devpsscd_ok).performClick();
    }

    private static void tapLayout(GFMain main, int times) {
        View layout = main.findViewById(R.id.mainLL);
        for (int i = 0; i < times; i++) layout.performClick();
    }

    @Test
    public void tenTapsAndTheCodeShareADatabaseBackup() {
        GFMain main = startMain();
        tapLayout(main, 10);
        enter(main, "1234567890");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File backup = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The shared file must be non-empty and the same size as GF-Android Served.db, which
        // checks that the whole file was copied.
        assertTrue(backup.length() > 0);
        assertEquals(main.getDatabasePath("GF-Android Served.db").length(), backup.length());
        assertFalse(main.activeDialog.isShowing());
    }

    @Test
    public void tapsCountFiveSecondsAndAWrongCodeDoesNothing() {
        GFMain main = startMain();
        tapLayout(main, 9);
        // Idling five seconds between nine clicks and the tenth resets the count, so no dialog
        // appears; that single click plus nine more then make ten.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        tapLayout(main, 1);
        assertNull(main.activeDialog);
        tapLayout(main, 9);
        enter(main, "1111");
        assertFalse(main.activeDialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
