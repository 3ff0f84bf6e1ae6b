/*
 * Supplies five string settings for a security client (URL, client id, client secret, scope and
 * grant type). Each getter is declared to throw SakErrorException, so callers must handle a failed
 * read.
 */
package com.telnodex.ana.intern.security;

import com.telnodex.commons.exception.SakErrorException;

public interface ISecuritySettings {

    String getSecurityUrl() throws SakErrorException;

    String getSecurityClientId() throws SakErrorException;

    String getSecurityClientSecret() throws SakErrorException;

    String getSecurityScope() throws SakErrorException;

    String getSecurityGrantType() throws SakErrorException;
}
