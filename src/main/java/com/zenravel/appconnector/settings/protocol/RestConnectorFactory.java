package com.zenravel.appconnector.settings.protocol;

import android.content.Context;

import com.zenravel.appconnector.settings.protocol.impl.AndroidRestConnector;

import java.lang.reflect.Constructor;

/**
 * Factory to create AndroidRestConnector ( Singleton ), you have to set the class name with the "setClassName()"
 * method to use a custom AndroidRestConnector.
 * 
 */
public class RestConnectorFactory {

	private static AndroidRestConnector restConnector = null;
	private static String restClass = null;

	/**
	 * This only matters on the next build. A live cached connector is kept even after the name
	 * changes.
	 */
	public static void setClassName(final String restClassName) {
		restClass = restClassName;
	}

	/**
	 * Get an instance of custom or standard AndroidRestConnector ( Singleton ).
	 * 
	 * @param context Context
	 * @return AndroidRestConnector
	 */
	public static AndroidRestConnector getInstance(final Context context) {
		// A new connector is built when none exists or its weakly held context has been collected.
		// Otherwise the cached one is returned, even if a different context is passed.
		if (restConnector == null || restConnector.getContext() == null) {
			if (restClass != null) {
				restConnector = instantiateCustomClass(context);
			} else {
				restConnector = new AndroidRestConnector(context);
			}
		}
		return restConnector;
	}

	/**
	 * Create an instance of a subclass of AndroidRestConnector by reflection.
	 * 
	 * @param context Context
	 * @return AndroidRestConnector
	 */
	private static AndroidRestConnector instantiateCustomClass(final Context context) {
		AndroidRestConnector connector = null;
		// A null or empty name returns null here rather than the default connector.
		if (restClass != null && !"".equalsIgnoreCase(restClass)) {
			try {
				final Class<?> clazz = Class.forName(restClass);
				// The class needs a public constructor taking a single Context. A lookup failure
				// or a class that is not an AndroidRestConnector becomes IllegalStateException.
				final Constructor<?> constructor = clazz.getConstructor(Context.class);
				connector = (AndroidRestConnector) constructor.newInstance(context);
			} catch (final Exception e) {
				throw new IllegalStateException("Unable to instantiate custom AndroidRestConnector for classname "
						+ restClass);
			}
		}
		return connector;
	}

}
