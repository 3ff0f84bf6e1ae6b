/*
 * Adds to IMobyContext what only a running screen can give: the hosting Activity, its current
 * header, body and footer modules, the contexts, and the event dispatcher. Commands and views can
 * reach both the UI and the engine through this one interface.
 */
package com.zenravel.client.android.mobyk.activity;

import android.app.Activity;

import com.zenravel.client.android.mobyk.plugin.IEventDispatcher;
import com.zenravel.client.android.mobyk.view.module.header.IBodyModule;
import com.zenravel.client.android.mobyk.view.module.header.IFooterModule;
import com.zenravel.client.android.mobyk.view.module.header.IHeaderModule;
import com.zenravel.plugin.context.IContextContainer;

/** The engine's screen: its modules, contexts and event dispatcher. */
public interface IMobyActivity extends IMobyContext {
    Activity getActivity();

    IContextContainer getActualCellContext();

    IContextContainer getBodyContext();

    IBodyModule getActualBodyModule();

    IBodyModule getPreviousBodyModule();

    IHeaderModule getActualHeaderModule();

    IFooterModule getActualFooterModule();

    IEventDispatcher getEventDispatcher();
}
