package com.zenravel.client.android.mobyk.plugin;

/** Resolves a plugin's class aliases to classes and instances. */
public interface IResolverClass {
    Object getCustomObject(String pluginId, String alias);

    Class getCustomClass(String pluginId, String alias);
}
