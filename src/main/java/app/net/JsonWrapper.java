/*
 * Parses a JSON object string once and offers lenient lookups: null or invalid input leaves json
 * null, and a missing or unreadable key reads as an empty string.
 */
package app.net;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonWrapper
{
	public JSONObject json = null;

	public JsonWrapper(final String json_string)
	{
		if (json_string != null)
		{
			try
			{
				this.json = new JSONObject(json_string);
			}
			catch (JSONException e) {}
		}
	}

	public String getString(final String name)
	{
		String value = "";

		if (this.json != null)
		{
			try { value = this.json.getString(name); } catch (JSONException e) {}
		}

		return value;
	}

	public boolean isLoaded()
	{
		return this.json != null;
	}
}
