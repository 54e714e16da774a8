/*
 * Tests the custom notification sound. The picker in GFMain's config dialog lists the files in
 * external storage's Notifications folder, plays the one tapped and saves its name. Mode2 plays
 * the saved sound only when its order lines change. Every MediaPlayer the app creates is recorded
 * in played, so each test can count plays and read a player's source and state.
 */
package welneza.android.served;

import android.app.Dialog;
import android.net.Uri;
import android.os.Environment;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.served.TextListAdapter;
import app.storage.DatabaseBackup;
import welneza.android.served.Modul.Mode2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SoundTest extends ServedTestCase {
    /**
     * Filled by the create listener in creation order, so index 0 is the first player the app
     * made.
     */
    private final List<ShadowMediaPlayer> played = new ArrayList<>();
    private File chime;

    @Before
    public void recordPlayers() throws Exception {
        // Every source gets empty media info, so preparing and starting a player succeeds instead
        // of failing on an unknown source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(shadow));
        // Two empty files are created, bell.ogg and then chime.ogg; the picker test expects three
        // rows, with chime.ogg at index 2.
        File dir = new File(Environment.getExternalStorageDirectory(), "Notifications");
        dir.mkdirs();
        new File(dir, "bell.ogg").createNewFile();
        chime = new File(dir, "chime.ogg");
        chime.createNewFile();
    }

    @Test
    public void pickerListsTheNotificationFilesPlaysAndSavesTheChoice() {
        // A login is stored, but no server is started for this test.
        storeLogin("127.0.0.1:1", "ADMIN", "admin");
        GFMain main = startMain();
        shadowOf(main).clickMenuItem(R.id.menu_gfkonfig);
        Button soundButton = main.activeDialog.findViewById(R.id.gfmk_notifsuaracustom_bt);
        assertEquals("Default", soundButton.getText().toString());
        soundButton.performClick();
        Dialog picker = latestDialog();
        ListView list = picker.findViewById(R.id.dlkfn_list_lv);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("chime.ogg", ((TextListAdapter) list.getAdapter()).items.get(2));
        list.performItemClick(null, 2, 2);
        assertEquals(Uri.fromFile(chime), played.get(0).getSourceUri());
        assertEquals(ShadowMediaPlayer.State.STARTED, played.get(0).getState());
        picker.findViewById(R.id.dlkfn_simpan_bt).performClick();
        assertEquals("chime.ogg", prefs("GFKonfig").getString("NOTIFSUARA_CUSTOMPATHSOUND", ""));
        assertEquals("//Notifications/chime.ogg", soundButton.getText().toString());
    }

    @Test
    public void mode2PlaysTheSoundWhenTheLinesChangeAndNotWhenTheyDoNot() {
        serveAndLogin("ADMIN", "admin");
        // Today's date is stored as the device date, so Mode2 asks for today's orders, the only
        // date for which the server returns rows.
        prefs("GFCekTransaksiData").edit().putString("Tanggal Device", LocalDate.now().toString()).commit();
        prefs("GFKonfig").edit().putBoolean("NOTIFSUARA_JIKAADAPERUBAHANITEM", true).putString("NOTIFSUARA_CUSTOMPATHSOUND", "chime.ogg").commit();
        Mode2 mode2 = Robolectric.buildActivity(Mode2.class).setup().get();
        // The first load of lines counts as a change, so exactly one player has been created by
        // the time the refresh ends.
        until(() -> !DatabaseBackup.kontrolActive);
        assertEquals(1, played.size());
        assertEquals(Uri.fromFile(chime), played.get(0).getSourceUri());
        assertEquals(ShadowMediaPlayer.State.STARTED, played.get(0).getState());
        // A second load finds the lines unchanged on the server, so the play count must stay at
        // one.
        mode2.processButton.performClick();
        until(() -> !DatabaseBackup.kontrolActive);
        assertEquals(1, played.size());
    }
}
