/*
 * Builds ISecurityApi implementations, either from a settings source or from explicit user
 * credentials.
 */
package com.telnodex.ana.security;

import com.telnodex.ana.intern.oauth2.UserSecurityApi;
import com.telnodex.ana.intern.oauth2.impl.OAuth2Api;
import com.telnodex.ana.intern.security.impl.SecuritySettings;
import com.telnodex.commons.exception.SakErrorException;
import com.telnodex.commons.utils.ISettings;

public class SecurityFactory {

    public ISecurityApi generateApiSecurity(ISettings settings) throws SakErrorException {
        // Wraps the raw settings so the values below can be read; the SakErrorException declared
        // on this method can come from this setup.
        SecuritySettings securitySettings = new SecuritySettings(settings);

        // Arguments must stay in this order (URL, client id, secret, grant type, scope), since
        // swapped strings would still compile.
        return new OAuth2Api(
                securitySettings.getSecurityUrl(),
                securitySettings.getSecurityClientId(),
                securitySettings.getSecurityClientSecret(),
                securitySettings.getSecurityGrantType(),
                securitySettings.getSecurityScope());
    }

    public ISecurityApi generateUserSecurity(String apiUrl, String login, String password, String token) {
        // No settings lookup happens here; the four strings go straight to UserSecurityApi.
        return new UserSecurityApi(apiUrl, login, password, token);
    }

}
