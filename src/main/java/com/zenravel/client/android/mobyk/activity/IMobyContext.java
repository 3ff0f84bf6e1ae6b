package com.zenravel.client.android.mobyk.activity;

import android.content.Context;

import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.plugin.IPluginSettings;
import com.zenravel.client.android.mobyk.plugin.IResolverClass;
import com.zenravel.plugin.context.accessor.IContentAccessor;

/** What commands, views and value objects need from the running engine. */
public interface IMobyContext {
    Context getContext();

    int getApplicationId();

    String getSnapshotUid();

    boolean useLocalPackage();

    IResolverClass getResolverCustomClass();

    IResourcesResolver getResourcesResolver();

    IContentAccessor getContentAccessor();

    /** The content accessor; throws when the engine has none (activity destroyed). */
    IContentAccessor getNotNullContentAccessor() throws MobyKException;

    IPluginSettings getSettingsAccessor();
}
