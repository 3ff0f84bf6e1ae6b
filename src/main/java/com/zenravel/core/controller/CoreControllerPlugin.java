/*
 * Plugin entry for the core controller, which supplies no activity delegate and returns null.
 */
package com.zenravel.core.controller;

import com.zenravel.client.android.mobyk.plugin.Plugin;

public class CoreControllerPlugin extends Plugin
{
	@Override public Class getActivityDelegate() { return null; }
}
