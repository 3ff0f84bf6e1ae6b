/*
 * Turns media identifiers into loadable URLs and passes each URL, with its ImageView and an
 * optional callback, to the subclass's four-argument addRequest, which does the loading. The
 * constructor reads the image proxy settings from properties, so they stay fixed for the instance.
 * The sized addRequest overloads skip views the user has edited and clear the waiting state for
 * empty ids. The activity is held weakly, so getContext can return null once it is collected.
 */
package com.zenravel.client.android.mobyk.services.requestManager.media;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.enums.PropertiesEnum;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.utils.PathGeneratorUtil;
import com.zenravel.client.android.mobyk.utils.PropertiesUtil;
import com.zenravel.client.android.mobyk.view.element.IImageElementView;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

/**
 * <b>Class</b> : AbstractMediaLoaderManager<br/>
 * Generic class that load a picture resource
 */
public abstract class AbstractMediaLoaderManager implements IMediaLoaderManager {
	private final String TAG = "AbstractMediaLoaderManager";

	protected WeakReference<Activity> contextRef;
	private boolean locked  = false; // Is this loader locked
    private int maxCache;
    private boolean useProxy = false; // Is a proxy used
    private String proxyAddress; // The proxy address

	public AbstractMediaLoaderManager(Activity pContext) {
        contextRef = new WeakReference<Activity>(pContext);
        useProxy = PropertiesUtil.isProxyImageUsed(pContext);
        proxyAddress = PropertiesUtil.getProperties(pContext, PropertiesEnum.PROXY_IMAGE_HOST);
	}

	public Activity getContext() {
		return contextRef.get();
	}

	@Override
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isLocked() {
		return locked;
	}

    @Override
    public void setMaxCache(int pMaxCache) {
        maxCache = pMaxCache;
    }

    public int getMaxCache() {
        return maxCache;
    }

    /**
     * Generate the resized media url for mediaId
     * @param pContext
     * @param pMediaId
     * @param width
     * @param height
     * @return
     */
    public static String getMediaUrl(Context pContext, String pMediaId, int width, int height) {
        // Static variant: an id starting with "http" is returned unchanged, and any other id
        // becomes a cropped media path for the current application. Unlike the instance method, it
        // neither escapes spaces nor uses the proxy.
        String url = pMediaId;
        if (!pMediaId.startsWith("http")) {
            url = PathGeneratorUtil.buildCroppedMediaPath(RequestTask.getMediasUrl(pContext), MobyKActivity.currentApplicationId, pMediaId, width, height);
        }
        return url;
    }
    public String getMediaUrl(String pPath, int width, int height) {
        String fileUrl = pPath;
        if (pPath.startsWith("file://")) {
            // LOCAL
            // do nothing
        } else if (pPath.startsWith("http")) {
            // SERVER
            fileUrl = pPath.replace(" ", "%20");
            if(useProxy){
                fileUrl = translateUrlProxy(fileUrl, width, height);
            }
        } else {
            fileUrl = PathGeneratorUtil.buildCroppedMediaPath(RequestTask.getMediasUrl(getContext()), MobyKActivity.currentApplicationId, pPath, width, height);
        }
        return fileUrl;
    }
    /**
     * Generate a proxy url from a image link.
     * @param pMediaId
     * @param width
     * @param height
     * @return
     */
    private String translateUrlProxy(String pMediaId, int width, int height){
        String mediaID = "";
        try {
            // The URL is encoded twice, so ':' becomes "%3A" after the first pass and "%253A"
            // after the second. The whole source URL then stands in the proxy path where a media
            // id would go.
            mediaID = URLEncoder.encode(pMediaId, "UTF-8");
            mediaID = URLEncoder.encode(mediaID, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = PathGeneratorUtil.buildCroppedMediaPath(proxyAddress, MobyKActivity.currentApplicationId, mediaID, width, height);
        return url;
    }

    @Override
    public void addRequest(Context pContext, String pMediaId, int pWidth, int pHeight, ImageView pImageView) {
        // Generate the request and load the key
        addRequest(pContext, pMediaId, pWidth, pHeight, pImageView, null);
    }
    @Override
    public void addRequest(Context pContext, String pMediaId, int pWidth, int pHeight, ImageView pImageView, final MediaCallback pMediaCallback) {
        // NOT if the view is a ImageElementView and user edited the image
        if(!((pImageView instanceof IImageElementView
        && ((IImageElementView) pImageView).isUserEdited()))){
            // A null or empty id loads nothing. The view goes to removeWaitingView instead, and
            // the callback is not invoked.
            if (pMediaId == null || pMediaId.isEmpty()) {
                removeWaitingView(pImageView);
            } else {
                String mediaUrl = getMediaUrl(pMediaId, pWidth, pHeight);
                addRequest(pContext, mediaUrl, pImageView, pMediaCallback);
            }
        }
    }

    /**
     * Each concrete loader implements this. It receives an already resolved URL, and the callback
     * may be null.
     */
    public abstract void addRequest(Context pContext, String pUrl, ImageView pImageView, MediaCallback callback) ;
}
