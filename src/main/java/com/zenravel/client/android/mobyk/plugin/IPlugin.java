package com.zenravel.client.android.mobyk.plugin;

/** A plugin: names the class of its activity delegate (null when it has none). */
public interface IPlugin {

    Class getActivityDelegate();
}
