package com.telnodex.commons.service;

import com.telnodex.commons.exception.SakErrorException;

/**
 * Callback reporting progress as well as the final result
 */
public interface IProgressCallback<K, V> {

    void succeed(K resultat);

    void failed(SakErrorException t);

    /**
     * Reports intermediate progress. The final outcome goes through succeed or failed.
     */
    void progress(float progress, V value);
}
