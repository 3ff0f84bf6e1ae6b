/*
 * Lets callers fetch a session token and session headers; both calls may throw OAuthException.
 */
package com.telnodex.ana.security;

import com.telnodex.ana.intern.oauth2.Exception.OAuthException;

import java.util.Map;

public interface ISecurityApi {


    String getTokenSession() throws OAuthException;

    Map<String, String> getSessionHeaders() throws OAuthException;

}
