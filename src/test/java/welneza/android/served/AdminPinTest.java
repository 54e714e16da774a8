/*
 * Checks the admin PIN gate on two menu entries after kontroRow(context, 7301). PIN 2468 opens the
 * configuration dialog. PIN 1111 on the location entry gives the wrong-PIN message and leaves no
 * dialog showing.
 */
package welneza.android.served;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AdminPinTest extends ServedTestCase {
    @Test
    public void rightPinOpensTheDialogWrongPinIsRefused() {
        serveAndLogin("ADMIN", "admin");
        kontroRow(context, 7301);
        GFMain main = startMain();
        shadowOf(main).clickMenuItem(R.id.menu_gfkonfig);
        enterPin(main, "2468");
        // The PIN check answers asynchronously, so the test waits. The configuration dialog is
        // recognised by its save button.
        until(() -> main.activeDialog.isShowing() && main.activeDialog.findViewById(R.id.gfmk_simpan) != null);
        main.activeDialog.dismiss();

        shadowOf(main).clickMenuItem(R.id.menu_gfsetlokasi);
        enterPin(main, "1111");
        until(() -> alertMessage() != null);
        assertEquals(main.getString(R.string.m_pinADMslh), alertMessage());
        assertFalse(main.activeDialog.isShowing());
    }
}
