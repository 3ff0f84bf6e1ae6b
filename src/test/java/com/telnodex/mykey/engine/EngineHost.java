/*
 * Helpers shared by the engine tests. openDemo launches the app and taps the footer's engine item.
 * tap and view find elements by their view tag. value reads a context variable through the
 * ContextProxy held by CustomContextApiFacade.
 */
package com.telnodex.mykey.engine;

import android.view.View;

import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.zenravel.plugin.context.ContextProxy;
import com.zenravel.plugin.context.model.VariableDefinitionVo;
import com.zenravel.plugin.proxy.CustomContextApiFacade;

/** Starts the app, opens the footer's "Engine" item (module_engine_demo.json) and taps its elements. */
final class EngineHost {

    private EngineHost() {
    }

    static MyKeyActivity openDemo() {
        MyKeyActivity activity = AppHost.launch();
        tap(activity, "nav_engine_demo");
        return activity;
    }

    static void tap(MyKeyActivity activity, String uid) {
        View view = activity.getWindow().getDecorView().findViewWithTag(uid);
        // The idle after the click lets work posted by the element run before the caller asserts.
        // findViewWithTag returns null for an unknown tag, so tapping a missing tag throws here.
        view.performClick();
        AppHost.idle();
    }

    static View view(MyKeyActivity activity, String uid) {
        return activity.getWindow().getDecorView().findViewWithTag(uid);
    }

    static ContextProxy contextProxy() {
        return (ContextProxy) CustomContextApiFacade.getInstance().retrieveProxy(ContextProxy.NAME);
    }

    /** The value the context holds for a variable of context.json. */
    static Object value(String name) {
        VariableDefinitionVo definition = contextProxy().getVariableDefinitionByName(name);
        // Returns null when the variable holds nothing, as it does after a clear.
        return contextProxy().getApplicationContext().getValueInVariable(definition);
    }
}
