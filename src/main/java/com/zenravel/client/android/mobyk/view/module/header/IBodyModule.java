package com.zenravel.client.android.mobyk.view.module.header;

/**
 * Marker type that adds nothing to IModule and only tags modules as body modules.
 */
public interface IBodyModule extends IModule {
    // aucune méthode spécifique
}
