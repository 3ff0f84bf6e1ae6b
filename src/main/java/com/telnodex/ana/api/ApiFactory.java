/*
 * Builds the profile API manager by passing the base URL, token service and connectivity manager
 * to ProfileApiManager, returning it only through its interface.
 */
package com.telnodex.ana.api;

import android.net.ConnectivityManager;

import com.telnodex.ana.api.impl.ProfileApiManager;
import com.telnodex.ana.security.ISecurityApi;
import com.telnodex.commons.exception.SakErrorException;

public class ApiFactory {

    public static IProfileApiManager generateApiProfile(String apiUrl, ISecurityApi tokenService, ConnectivityManager connectivityManager) throws SakErrorException {
        return new ProfileApiManager(apiUrl, tokenService, connectivityManager);
    }
}
