/*
 * Adds endpoint setup status and lifecycle callbacks to the reader, key and scan accessors it
 * inherits.
 */
package com.telnodex.assaabloymodule;

public interface MobileKeysApiFacade extends MobileKeysApiFactory {

    boolean isEndpointSetUpComplete();

    void endpointNotPersonalized();

    void onStartUpComplete();

    void onEndpointSetUpComplete();
}
