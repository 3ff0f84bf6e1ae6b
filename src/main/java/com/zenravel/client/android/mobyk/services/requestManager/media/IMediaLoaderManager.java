/*
 * Contract shared by media loaders: callers lock the loader or size its cache, then queue image
 * requests for an ImageView by media id and size, optionally passing a MediaCallback with a single
 * finish method.
 */
package com.zenravel.client.android.mobyk.services.requestManager.media;

import android.content.Context;
import android.widget.ImageView;

/**
 * <b>Interface</b> : IMediaLoaderManager<br/>
 * Interface for all media loaders
 */
public interface IMediaLoaderManager {
    void setLocked(boolean pLocked);
    void setMaxCache(int pCache);

    void addRequest(Context pContext, String pMediaId, int pWidth, int pHeight, ImageView pImageView);

    void addRequest(Context pContext, String pMediaId, int pWidth, int pHeight, ImageView pImageView, MediaCallback pMediaCallback);

    void removeWaitingView(ImageView pImageView);

    @Deprecated
    void clearCache();

    @Deprecated
    void clearLoader();

    public interface MediaCallback{
        void finish();
    }
}
