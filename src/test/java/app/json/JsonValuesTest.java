/*
 * Robolectric tests that pin down how the JsonValues helpers behave. putParsedInt stores the given
 * default in the ContentValues and returns the value parsed from JSON. When the key is absent it
 * throws NumberFormatException, but only after the default is stored. putJsonString stores the
 * first key's value and returns the fallback key's value, with "" when keys are absent. The second
 * test checks that the text helpers append to the caller's StringBuilder and return its text.
 */
package app.json;

import android.content.ContentValues;
import android.util.Xml;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import app.net.JsonWrapper;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class JsonValuesTest {
    @Test
    public void jsonLookupsStoreAndReturnWhatTheCommentsSay() {
        JsonWrapper json = new JsonWrapper("{\"Qty\":\"12\",\"Nama\":\"Kopi\",\"Lama\":\"Teh\"}");
        ContentValues cv = new ContentValues();
        // Returns 12, parsed from Qty, yet stores 5, the default, under JUMLAH.
        assertEquals(Integer.valueOf(12), JsonValues.putParsedInt(cv, "JUMLAH", 5, json, "Qty"));
        assertEquals(Integer.valueOf(5), cv.getAsInteger("JUMLAH"));
        try {
            // Tidak is not a key of the JSON, so parsing fails. The catch then shows the default 1
            // was already stored.
            JsonValues.putParsedInt(cv, "SIAP", 1, json, "Tidak");
            fail();
        } catch (NumberFormatException expected) {
            assertEquals(Integer.valueOf(1), cv.getAsInteger("SIAP"));
        }
        // Stores the Nama value under NAMA_ITEM but returns the value of the last key, Lama.
        assertEquals("Teh", JsonValues.putJsonString(json, "Nama", cv, "NAMA_ITEM", "Lama"));
        assertEquals("Kopi", cv.getAsString("NAMA_ITEM"));
        // Neither key exists, so both the returned text and the stored text are "".
        assertEquals("", JsonValues.putJsonString(json, "Tidak", cv, "CATATAN", "Juga"));
        assertEquals("", cv.getAsString("CATATAN"));
    }

    @Test
    public void textHelpersAppendToTheCallersBuilder() throws Exception {
        RecyclerView view = new RecyclerView(RuntimeEnvironment.getApplication());
        view.setLayoutManager(new LinearLayoutManager(view.getContext()));
        StringBuilder label = JsonValues.newStringBuilder("Gagal");
        // The expected text is built from the same view objects, so the test checks only the
        // label's layout and not what each part's toString prints.
        String expected = "Gagal " + view + ", adapter:" + view.getAdapter() + ", layout:" + view.getLayoutManager() + ", context:" + view.getContext();
        assertEquals(expected, JsonValues.appendExceptionLabel(view, label));
        // The builder holds the same text, which shows the helper appended to it rather than to a
        // copy.
        assertEquals(expected, label.toString());

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<a><b/></a>"));
        // Advances the parser to the first start tag before its position is described.
        parser.next();
        StringBuilder position = new StringBuilder("at ");
        String described = "at " + parser.getPositionDescription() + ": x";
        assertEquals(described, JsonValues.appendPositionDescription(parser, position, ": x"));
        assertEquals(described, position.toString());

        Fragment fragment = new Fragment();
        // The fragment goes between the two strings, in argument order.
        assertEquals("<" + fragment + ">", JsonValues.concatWithFragment("<", fragment, ">"));
        assertEquals("ab", JsonValues.concat("a", "b"));
        assertEquals("abc", JsonValues.concatThree("a", "b", "c"));
    }
}
