package com.zenravel.client.android.mobyk.view.module.header;

/** Tags the header module among the modules (adds nothing to IModule). */
public interface IHeaderModule extends IModule {
}
