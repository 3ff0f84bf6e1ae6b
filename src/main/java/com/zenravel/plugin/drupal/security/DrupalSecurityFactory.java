/*
 * Builds a DrupalSecurity by wrapping generic connector settings in MurDrupalSettings, returning a
 * new instance on each call.
 */
package com.zenravel.plugin.drupal.security;

import com.zenravel.connector.exception.DataException;
import com.zenravel.connector.model.Settings;
import com.zenravel.plugin.drupal.settings.MurDrupalSettings;

public class DrupalSecurityFactory {
	
	public static DrupalSecurity build(Settings pSettings) throws DataException {
		return new DrupalSecurity(new MurDrupalSettings(pSettings));
	}
    
}
