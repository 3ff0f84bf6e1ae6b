package com.telnodex.commons.service;

/**
 * Operation executed with a callback receiving its result
 */
public interface IInternalOperation<T> {

    /**
     * The result or error is handed to callback instead of being returned.
     */
    void execute(ICallback<T> callback);
}
