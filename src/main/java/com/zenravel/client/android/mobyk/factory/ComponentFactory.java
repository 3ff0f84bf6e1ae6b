/*
 * Holds one process-wide IComponentFactory in a static field. Each initFactory call replaces it,
 * and getInstance returns null until the first call. The constructors themselves write the static
 * field, so creating an instance also changes the shared factory.
 */
package com.zenravel.client.android.mobyk.factory;

import android.content.Context;

import com.zenravel.client.android.mobyk.factory.impl.ComponentFactoryV2;

public class ComponentFactory {
	@SuppressWarnings("unused")
	private static final String TAG = "ComponentFactory";

	private static IComponentFactory factory = null;

	private ComponentFactory(Context context) {
		// The Context variant installs a ComponentFactoryV2 and initializes its custom classes
		// with that context.
		factory = new ComponentFactoryV2();
		((ComponentFactoryV2)factory).initCustomClass(context);
	}
	
	public ComponentFactory(IComponentFactory iFactory) {
		factory = iFactory;
	}
	
	public static void initFactory(IComponentFactory iFactory) {
		new ComponentFactory(iFactory);
	}
	
	public static void initFactory(Context context) {
		new ComponentFactory(context);
	}

	public static IComponentFactory getInstance() {
		return factory;
	}
}
