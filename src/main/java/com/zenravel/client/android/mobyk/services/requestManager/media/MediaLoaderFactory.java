/*
 * Chooses the media loader class once, using a custom MEDIA service if one is configured and the
 * given default otherwise. It then builds a new loader instance by reflection each time an
 * activity asks for one.
 */
package com.zenravel.client.android.mobyk.services.requestManager.media;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Log;

import com.zenravel.client.android.mobyk.enums.ServiceType;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.utils.CustomProperties;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class MediaLoaderFactory {

    /*
	 *	CONSTANTES
	 */
    private static final String TAG = "MediaLoaderFactory";
    /*
     * PARAMS
     */
	private static Class<IMediaLoaderManager> sMediaLoaderClass;
    /*
     * METHOD
     */

    public static void initializeMediaLoader(@NonNull String pDefaultClass) throws MobyKException{
		String s = pDefaultClass;
		CustomProperties customProperties = CustomProperties.getInstance();
		String custom = customProperties.getService(ServiceType.MEDIA);
		if(custom != null){
			// Redefine new Loader
			s = custom;
		}

		try {
			sMediaLoaderClass = (Class<IMediaLoaderManager>) Class.forName(s);
			// Looking up the Activity constructor here means a missing class or a missing public
			// Activity constructor raises a MobyKException at initialization rather than at first
			// use.
			sMediaLoaderClass.getConstructor(Activity.class);
		} catch (ClassNotFoundException pE) {
			throw new MobyKException("Media loader class not found : " + s);
		} catch (NoSuchMethodException pE){
			throw new MobyKException("Media loader class bad constructor : " + s, pE);
		}
	}

    public static IMediaLoaderManager getMediaLoader(Activity mContext) {
		return loadDefaultMediaLoader(mContext);
	}

	private static IMediaLoaderManager loadDefaultMediaLoader(Activity pContext) {
		AbstractMediaLoaderManager loader = null;
		try {
			// This requires initializeMediaLoader to have run first, since sMediaLoaderClass is
			// null until then. Reflection failures are logged and return null, while a class that
			// is not an AbstractMediaLoaderManager throws an uncaught ClassCastException from the
			// cast.
			Constructor<?> c = sMediaLoaderClass.getConstructor(Activity.class);
			loader = (AbstractMediaLoaderManager) c.newInstance(pContext);
		} catch (NoSuchMethodException | InvocationTargetException | InstantiationException | IllegalAccessException pE) {
            Log.e(TAG, pE.getMessage(), pE);
		}

		return loader;
	}
}
