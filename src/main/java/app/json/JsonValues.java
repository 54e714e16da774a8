/*
 * Copies values from the JSONObject held by a JsonWrapper into ContentValues and joins strings for
 * messages, some built from a RecyclerView or an XmlPullParser position. The JSON readers catch
 * JSONException, so a null object or an absent key gives an empty string, and the methods that
 * take a StringBuilder append to the caller's builder and return all of its text.
 */
package app.json;

import android.content.ContentValues;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.net.JsonWrapper;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class JsonValues {

    /**
     * contentValue is stored before any parsing, so contentValues changes even when the parse
     * fails. Text such as "42" at key returns 42, while the empty-string fallback makes parseInt
     * throw NumberFormatException.
     */
    public static Integer putParsedInt(
            ContentValues contentValues,
            String contentKey, Integer contentValue,
            JsonWrapper json, String key) {
        contentValues.put(contentKey, contentValue);
        // A missing object or key reads as an empty string
        JSONObject jsonObject = json.json;
        String stringValue = "";
        if (jsonObject != null) {
            try {
                stringValue = jsonObject.getString(key);
            } catch (JSONException ignored) {}
        }
        return Integer.parseInt(stringValue);
    }

    /**
     * Reads two keys. The text at key goes into contentValues under contentKey, and oldValue is
     * used as a second key whose text is returned; each read falls back to an empty string.
     */
    public static String putJsonString(JsonWrapper json, String key, ContentValues contentValues, String contentKey, String oldValue) {
        JSONObject jsonObject = json.json;
        String contentValue = "";
        if (jsonObject != null) {
            try {
                contentValue = jsonObject.getString(key);
            } catch (JSONException ignored) {}
        }
        contentValues.put(contentKey, contentValue);
        JSONObject secondObject = json.json;
        String result = "";
        if (secondObject != null) {
            try {
                result = secondObject.getString(oldValue);
            } catch (JSONException ignored) {}
        }
        return result;
    }

    public static String appendExceptionLabel(RecyclerView recyclerView, StringBuilder key) {
        key.append(" " + recyclerView + ", adapter:" + recyclerView.getAdapter() + ", layout:" + recyclerView.getLayoutManager() + ", context:" + recyclerView.getContext());
        return key.toString();
    }

    public static String concatWithFragment(String string, Fragment fragment, String string1) {
        return string + fragment + string1;
    }

    public static String concat(String string, String string1) {
        return string + string1;
    }

    public static String concatThree(String one, String two, String three) {
        return one + two + three;
    }

    public static String appendPositionDescription(XmlPullParser xmlPullParser, StringBuilder stringBuilder, String s) {
        stringBuilder.append(xmlPullParser.getPositionDescription());
        stringBuilder.append(s);
        return stringBuilder.toString();
    }

    public static StringBuilder newStringBuilder(String string) {
        return new StringBuilder()
                .append(string);
    }
}
