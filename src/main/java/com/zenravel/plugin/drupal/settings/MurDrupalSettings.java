/*
 * Reads connector configuration values by fixed argument names through an ArgumentHelper that is
 * built once from the given Settings. Each getter looks up one name. The language methods treat
 * the "languages" argument as a comma-separated list, and its presence switches multi-language on.
 */
package com.zenravel.plugin.drupal.settings;

import com.zenravel.connector.helper.ArgumentHelper;
import com.zenravel.connector.model.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MurDrupalSettings implements IMurSettings {
	// Instance
	private ArgumentHelper _argumentHelper;

	// Constructors
	public MurDrupalSettings(Settings settings) {
		this._argumentHelper = new ArgumentHelper(settings);
	}

	@Override
	public String getUrlEndpoint() {
		return this._argumentHelper.getStringByName("urlEndpoint");
	}

	@Override
	public String getUserMethod() {
		return this._argumentHelper.getStringByName("userMethod");
	}

	@Override
	public String getAuthentification() {
		return this._argumentHelper.getStringByName("authentification");
	}

	@Override
	public String getVersionService() {
		return this._argumentHelper.getStringByName("versionService");
	}

	@Override
	public String getLogin() {
		return this._argumentHelper.getStringByName("login");
	}

	@Override
	public String getPassword() {
		return this._argumentHelper.getStringByName("password");
	}

	@Override
	public String getPushMethod() {
		return this._argumentHelper.getStringByName("push");
	}

	public String getConnectorProfil() {
		return this._argumentHelper.getStringByName("_profil_");
	}

	@Override
	public String getMediaMethod() {
		return this._argumentHelper.getStringByName("file");
	}

	@Override
	public String getDefaultLanguage() {
		return this._argumentHelper.getStringByName("defaultLanguage");
	}

	@Override
	public boolean isMultiLanguageEnabled() {
		// Checks only whether the argument exists rather than parsing its value, unlike
		// getLanguageAvailable.
		return this._argumentHelper.hasArgumentByName("languages");
	}

	@Override
	public List<String> getLanguageAvailable() {
		// Each call builds a new list, so a missing or empty value gives an empty list rather than
		// null.
		List<String> langs = new ArrayList<>();

		String values = this._argumentHelper.getStringByName("languages");
		// The value is split on commas. "fr,en" gives [fr, en], and a lone "fr" gives [fr].
		// Parts are not trimmed, so "fr, en" gives "fr" and " en".
		if (values != null && values.length() > 0) {
			String[] languages = values.split(",");
			langs.addAll(Arrays.asList(languages));
		}

		return langs;
	}
}
