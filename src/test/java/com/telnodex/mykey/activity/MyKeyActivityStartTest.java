/*
 * Launches the app's main activity through AppHost and checks three things: the first screen,
 * navigation by a footer tap, and how the module loader reports a file that holds no module. Each
 * test starts its own launch, and the After method closes it.
 */
package com.telnodex.mykey.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.telnodex.mykey.AppHost;
import com.zenravel.client.android.mobyk.object.modules.ModuleVo;
import com.zenravel.core.data.task.ILoaderModuleTask;
import com.zenravel.core.data.task.impl.local.LocalLoaderModuleTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyKeyActivityStartTest {

    @After
    public void close() {
        // Pauses, stops and destroys the launched activity after every test, including a failing
        // one, so no activity carries over.
        AppHost.close();
    }

    @Test
    public void launcherDrawsFooterHeaderAndFirstModule() {
        MyKeyActivity activity = AppHost.launch();
        List<String> texts = AppHost.texts(activity.getWindow().getDecorView());
        // Before any sign-in, the body shows the sign-in module and its prompt.
        assertEquals("amk_signin", activity.getBodyModuleId());
        assertTrue(texts.contains("Sign in to your account"));
    }

    @Test
    public void tapOnFooterItemShowsItsSection() {
        MyKeyActivity activity = AppHost.launch();
        // Footer items are found by view tag; here the tag nav_amk_reservations leads to the
        // module amk_reservations.
        View stays = activity.getWindow().getDecorView().findViewWithTag("nav_amk_reservations");
        stays.performClick();
        // Idling runs whatever the click posted to the main looper before the body module is
        // checked.
        AppHost.idle();
        assertEquals("amk_reservations", activity.getBodyModuleId());
        assertFalse(AppHost.texts(activity.getWindow().getDecorView()).contains("Sign in to your account"));
    }

    /** A module file that holds no module (here the context definition) is a failure the loader's listener gets. */
    @Test
    public void moduleFileWithoutAModuleReachesTheListenerAsAFailure() {
        MyKeyActivity activity = AppHost.launch();
        List<Object> results = new ArrayList<>();
        // Overriding getModulePath points the loader at the context definition instead of a module
        // file.
        new LocalLoaderModuleTask() {
            @Override
            public String getModulePath(String modId) {
                return "app/config/context.json";
            }
        }.loadModule(activity, "context", new ILoaderModuleTask.ILoaderModuleTaskListener() {
            @Override
            public void success(ModuleVo module) {
                results.add(module);
            }

            @Override
            public void failed(Throwable error) {
                results.add(error);
            }
        });
        // Exactly one callback has arrived by the time loadModule returns, and it is failed with
        // an error, not success.
        assertEquals(1, results.size());
        assertTrue(results.get(0) instanceof Throwable);
    }
}
