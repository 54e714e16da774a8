/*
 * Sends one blocking HTTP request with Apache's DefaultHttpClient and returns the response body as
 * text, also keeping it in responseBody. Method 2 posts params as a URL-encoded form body, and
 * method 1 appends them to the URI as a UTF-8 query string. Encoding, protocol and I/O errors are
 * printed and make the call return null.
 */
package app.net;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpRequester
{
	/**
	 * Overwritten by every call, so it reflects only the latest request made on this instance.
	 */
	public String responseBody = null;
	
	public String request(final String uri, final int method, final List<NameValuePair> params)
	{
		// a failed request answers null, not the previous request's body
		responseBody = null;
		try
		{
			final DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = null;
			
			if (method == 2)
			{
				final HttpPost request = new HttpPost(uri);
				
				if (params != null)
				{
					request.setEntity(new UrlEncodedFormEntity(params));
				}
				
				httpResponse = httpClient.execute(request);
			}
			else if (method == 1)
			{
				String new_uri = uri;
				
				if (params != null)
				{
					// For params a=1 and b="x y" this gives uri?a=1&b=x+y.
					new_uri = uri + "?" + URLEncodedUtils.format(params, "utf-8");
				}
				
				HttpGet request = new HttpGet(new_uri);
				
				httpResponse = httpClient.execute(request);
			}
			
			responseBody = EntityUtils.toString(httpResponse.getEntity());
		}
		catch (UnsupportedEncodingException e) { e.printStackTrace(); }
		catch (ClientProtocolException e) { e.printStackTrace(); }
		catch (IOException e) { e.printStackTrace(); }

		return responseBody;
	}
}
