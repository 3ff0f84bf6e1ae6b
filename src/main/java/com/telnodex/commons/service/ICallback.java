package com.telnodex.commons.service;

import com.telnodex.commons.exception.SakErrorException;

/**
 * User callback for the external service call
 */
public interface ICallback<T> {

    /**
     * Successful request
     * @param succeedResult result of the request
     */
    void succeed(T succeedResult);

    /**
     * Failed request
     * @param err error that occurred
     */
    void failed(SakErrorException err);
}
