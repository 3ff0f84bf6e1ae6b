package com.zenravel.client.android.mobyk.services.requestManager;

import android.graphics.Bitmap;

/**
 * Hears the outcome of a MediaRequestTask: the image fetched for a url, or the status code.
 */
public interface MediaRequestTaskDelegate {

    void receiveResult(String url, Bitmap result);

    void receiveError(String url, int statusCode);
}
