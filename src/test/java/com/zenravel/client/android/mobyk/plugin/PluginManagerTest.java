/*
 * Loads plugin descriptions from the app's raw resources. It checks that aliases under a plugin
 * name map to classes and instances, that unknown plugins or aliases give null, and that the
 * plugins contribute activity delegates.
 */
package com.zenravel.client.android.mobyk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.zenravel.client.android.mobyk.activity.IActivityDelegate;
import com.zenravel.client.android.mobyk.view.module.FooterModuleView;
import com.zenravel.core.controller.instruction.routing.BackCommand;
import com.zenravel.core.data.CoreDataDelegate;
import com.zenravel.core.ui.CoreUiDelegate;
import com.zenravel.mobyk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {

    @Test
    public void rawPluginFilesResolveAliasesAndDelegates() {
        PluginManager manager = new PluginManager();
        manager.loadPlugins(R.raw.class, RuntimeEnvironment.getApplication());

        // An alias such as views/footer is looked up under a plugin name; getCustomClass returns
        // the mapped class and getCustomObject an instance of it.
        assertEquals(FooterModuleView.class, manager.getCustomClass("mbvcoreui", "views/footer"));
        assertEquals(BackCommand.class, manager.getCustomClass("MBVCoreController", "commands/routing_back"));
        assertTrue(manager.getCustomObject("MBVCoreController", "commands/routing_back") instanceof BackCommand);
        // An unknown alias in a known plugin, or a known alias under an unknown plugin, yields
        // null rather than an exception.
        assertNull(manager.getCustomClass("MBVCoreUi", "views/unknown"));
        assertNull(manager.getCustomClass("NoSuchPlugin", "views/footer"));

        List<Class<?>> delegates = new ArrayList<>();
        // Delegates are compared by class, since only their types are fixed by the plugin files.
        for (IActivityDelegate delegate : manager.getPluginsActivityDelegate()) {
            delegates.add(delegate.getClass());
        }
        assertTrue(delegates.contains(CoreUiDelegate.class));
        assertTrue(delegates.contains(CoreDataDelegate.class));
    }
}
