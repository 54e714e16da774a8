/*
 * Builds a context whose resources use the language stored as the "BAHASA" int in the "GFKonfig"
 * preferences, and wraps it so that it can serve as a base context. On API 17 and later a fresh
 * configuration context is created. On older levels the existing Resources are updated in place
 * and the original context is wrapped.
 */
package app.locale;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper
{
	public LocaleContextWrapper(Context base)
	{
		super(base);
	}

	public static LocaleContextWrapper wrap(Context context)
	{
		String languageCode = "";

		final Configuration configuration = context.getResources().getConfiguration();
		final SharedPreferences pref = context.getSharedPreferences("GFKonfig", Context.MODE_PRIVATE);

		// Value 0 and any unknown value both pick "in", the code Java's Locale uses for
		// Indonesian; only 1 picks "en".
		switch(pref.getInt("BAHASA", 0))
		{
		case 0: languageCode = "in"; break;
		case 1: languageCode = "en"; break;
		default: languageCode="in";
		}

		final Locale locale = new Locale(languageCode);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			configuration.setLocale(locale);

			LocaleList localeList = new LocaleList(locale);
			// This also replaces the process-wide default locale list, not just this
			// configuration.
			LocaleList.setDefault(localeList);
			configuration.setLocales(localeList);
			context = context.createConfigurationContext(configuration);
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			configuration.setLocale(locale);
			context = context.createConfigurationContext(configuration);
		}
		else
		{
			// Below API 17 the shared Resources object is changed in place, so every holder of it
			// sees the new locale.
			configuration.locale = locale;
			Resources resources = context.getResources();
			resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		}

		return new LocaleContextWrapper(context);
	}
}
