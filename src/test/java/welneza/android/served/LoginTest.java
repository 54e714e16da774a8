package welneza.android.served;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;

import static org.junit.Assert.*;

public class LoginTest extends ServedTestCase {
    @Test
    public void goodLoginSavesTheSettingsAndStartsTheImport() {
        serveAndLogin("", "");
        prefs("GFPref_Lokasi").edit().clear().commit();
        GFMain main = startMain();
        main.showLocationDialog();
        ((EditText) main.activeDialog.findViewById(R.id.gfms_lokasi)).setText("127.0.0.1:" + server.port());
        ((EditText) main.activeDialog.findViewById(R.id.gfms_user)).setText("ADMIN");
        ((EditText) main.activeDialog.findViewById(R.id.gfms_pass)).setText("admin");
        ((Button) main.activeDialog.findViewById(R.id.gfms_simpan)).performClick();
        until(() -> main.getString(R.string.m_impberhasil).equals(alertMessage()));
        assertEquals("ADMIN", prefs("GFPref_Lokasi").getString("username", ""));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs("GFCekTransaksiData").getBoolean("Is Import", false));
    }
}
