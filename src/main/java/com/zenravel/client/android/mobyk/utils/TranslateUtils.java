/*
 * Picks the content language from the device locale and reads localized strings out of JSON arrays
 * of locale entries. getCodeLanguage resolves the code against the static LANGS list and falls
 * back to APP_DEFAULT_LANG or "all". The getters match entries against that code, use an "all"
 * entry as a fallback, and return an empty string when nothing matches.
 */
package com.zenravel.client.android.mobyk.utils;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TranslateUtils {
	private final static String DEFAULT = "all";
	public static String APP_DEFAULT_LANG = DEFAULT;
	public static List<String> LANGS = null;

	public static String getCodeLanguage() {
		String l = Locale.getDefault().getLanguage();
		// Builds a tag such as "fr-ca"; if LANGS holds "fr" but not "fr-ca", the bare "fr" is
		// returned instead.
		String s = l + "-" + Locale.getDefault().getCountry().toLowerCase(Locale.getDefault());
		String result = "";
		if (LANGS != null) {
			if (LANGS.contains(s)) {
				return s;
			} else {
				if (LANGS.contains(l)) {
					return l;
				}
			}
		}
		// Reached when LANGS is null or holds neither form of the code.
		if (APP_DEFAULT_LANG != null) {
			result = APP_DEFAULT_LANG;
		} else {
			result = DEFAULT;
		}
		return result;
	}

	public static String getDefaultLocalizedContent(JSONArray locales) {
		String result = "";
		String DEFAULT = "all";
		if (locales != null) {
			try {
				for (int i = 0; i < locales.length(); i++) {
					JSONObject item = locales.getJSONObject(i);
					if (!item.isNull("id")) {
						if (DEFAULT.equals(item.getString("id"))) {
							result = item.getString("value");
							break;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static String getTranslatedContent(JSONArray locales) {
		String lang = getCodeLanguage();
		String result = "";
		if (locales != null) {
			try {
				for (int i = 0; i < locales.length(); i++) {
					JSONObject item = locales.getJSONObject(i);
					if (!item.isNull("id")) {
						// An exact language match ends the search, while an "all" entry is only
						// remembered, so a later exact match still wins over it.
						if (lang.equals(item.getString("id"))) {
							result = item.getString("value");
							break;
						} else if (DEFAULT.equals(item.getString("id"))) {
							result = item.getString("value");
						}
					}
				}
			} catch (JSONException e) {
				// A malformed entry stops the scan, keeping whatever value was found before it.
				e.printStackTrace();
			}
		}
		return result;
	}

	public static String getRefLocalizedContent(JSONArray locales) {
		String lang = getCodeLanguage();
		String result = "";
		if (locales != null) {
			try {
				for (int i = 0; i < locales.length(); i++) {
					JSONObject item = locales.getJSONObject(i);
					// Entries here nest both the language code and the text inside a "lang"
					// object.
					if (!item.isNull("lang") && !item.getJSONObject("lang").isNull("language")) {
						if (lang.equals(item.getJSONObject("lang").getString("language"))) {
							result = item.getJSONObject("lang").getString("value");
							break;
						} else if (DEFAULT.equals(item.getJSONObject("lang").getString("language"))) {
							result = item.getJSONObject("lang").getString("value");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

}
