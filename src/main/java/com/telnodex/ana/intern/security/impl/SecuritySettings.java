/*
 * Implements the security settings contract by reading each value from an injected ISettings under
 * a fixed preference key, so these keys must match the keys the settings store was written with.
 */
package com.telnodex.ana.intern.security.impl;

import com.telnodex.ana.intern.security.ISecuritySettings;
import com.telnodex.commons.exception.SakErrorException;
import com.telnodex.commons.utils.ISettings;

public class SecuritySettings implements ISecuritySettings {

    /**
     * Set once by the constructor and used by every getter; nothing here checks it for null.
     */
    private ISettings mSettings;

    public SecuritySettings(ISettings settings) {
        mSettings = settings;
    }

    @Override
    public String getSecurityUrl() throws SakErrorException {
        // Keys are literal strings such as "url" and "grant", and renaming one changes which
        // preference is read.
        return mSettings.getStringPreference("url");
    }

    @Override
    public String getSecurityClientId() throws SakErrorException {
        return mSettings.getStringPreference("clientId");
    }

    @Override
    public String getSecurityClientSecret() throws SakErrorException {
        return mSettings.getStringPreference("clientSecret");
    }

    @Override
    public String getSecurityScope() throws SakErrorException {
        return mSettings.getStringPreference("scope");
    }

    @Override
    public String getSecurityGrantType() throws SakErrorException {
        return mSettings.getStringPreference("grant");
    }
}
