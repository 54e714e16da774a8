/*
 * Checks the PIN lock that GFMain shows through PinDialog's static dialog. setPin clears the
 * static entered PIN and lock flag left by earlier tests and stores 2468 in GFKonfig. A right PIN
 * closes the dialog, and leaving for a launcher brings up a new one. Wrong PINs lock input for a
 * while, and the third wrong one sends the user home.
 */
package welneza.android.served;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.net.PinDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PinLockTest extends ServedTestCase {
    @Before
    public void setPin() {
        PinDialog.enteredPin = "";
        PinDialog.inputLocked = false;
        prefs("GFKonfig").edit().putString("PIN", "2468").commit();
    }

    private static void type(String digits) {
        for (char c : digits.toCharArray())
            PinDialog.pinDialog.findViewById(PinDialog.pinDialog.getContext().getResources()
                    .getIdentifier("button" + c, "id", "welneza.android.served")).performClick();
    }

    @Test
    public void rightPinUnlocksAndLeavingTheAppLocksAgain() {
        ActivityController<GFMain> controller = Robolectric.buildActivity(GFMain.class).setup();
        Dialog atStart = PinDialog.pinDialog;
        assertTrue(atStart.isShowing());
        type("2468");
        assertFalse(atStart.isShowing());
        ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
        launcher.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        // With a launcher as the only running task, pausing is expected to show a new PIN dialog.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(launcher));
        controller.pause();
        assertNotSame(atStart, PinDialog.pinDialog);
        assertTrue(PinDialog.pinDialog.isShowing());
    }

    @Test
    public void wrongPinLocksASecondAndThreeWrongGoHome() {
        GFMain main = startMain();
        type("1111");
        assertEquals(main.getString(R.string.m_pinsalah), PinDialog.statusMessage.getText().toString());
        // While input is locked after a wrong PIN, even the right digits leave the dialog open.
        type("2468");
        assertTrue(PinDialog.pinDialog.isShowing());
        until(() -> !PinDialog.inputLocked);
        assertEquals("", PinDialog.statusMessage.getText().toString());
        type("1357");
        assertNull(shadowOf(main).getNextStartedActivity());
        until(() -> !PinDialog.inputLocked);
        type("9999");
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        until(() -> !PinDialog.inputLocked);
    }
}
