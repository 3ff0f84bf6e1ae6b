/*
 * Runs the demo page's macros: one condition tapped before and after a flag is set, and an action
 * whose failure is handled by its onFail. Each outcome is read from demo_result, and for the
 * condition also from the page's text.
 */
package com.telnodex.mykey.engine;

import static com.telnodex.mykey.engine.EngineHost.openDemo;
import static com.telnodex.mykey.engine.EngineHost.tap;
import static com.telnodex.mykey.engine.EngineHost.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.activity.MyKeyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Macros of module_engine_demo.json: a condition false then true (onFailed, instructions), an action's onFail. */
@RunWith(RobolectricTestRunner.class)
public class EngineScriptTest {

    @Test
    public void conditionChoosesInstructionsOrOnFailedAndOnFailCarriesTheError() {
        MyKeyActivity activity = openDemo();

        tap(activity, "btn_cond");
        assertEquals("flag off", value("demo_result"));
        assertTrue(AppHost.texts(activity.getWindow().getDecorView()).contains("flag off"));

        // The flag is set between the two condition taps, so the same button then takes the
        // instructions branch instead of onFailed.
        tap(activity, "btn_flag");
        tap(activity, "btn_cond");
        assertEquals("flag on", value("demo_result"));
        assertTrue(AppHost.texts(activity.getWindow().getDecorView()).contains("flag on"));

        // internal_error reaches demo_result through the failing action's onFail.
        tap(activity, "btn_fail");
        assertEquals("internal_error", value("demo_result"));
    }
}
