package com.zenravel.client.android.mobyk.view.module.header;

/** Tags the footer module among the modules (adds nothing to IModule). */
public interface IFooterModule extends IModule {
}
