package com.telnodex.mykey.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.zenravel.client.android.mobyk.object.endpoint.EndpointVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.client.android.mobyk.services.mobyts.EntityBuilder;
import com.zenravel.plugin.popmobytcontext.PopMobytContextProxy;
import com.zenravel.plugin.proxy.CustomContextApiFacade;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Deep links (deeplink.json, the manifest's mykey: filter) and the PopMobytContextProxy joined at the start. */
@RunWith(RobolectricTestRunner.class)
public class EngineEndpointTest {

    @Test
    public void deepLinkIntentRunsItsRoute() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mykey://demo/abc123"));
        List<ResolveInfo> handlers = org.robolectric.RuntimeEnvironment.getApplication()
                .getPackageManager().queryIntentActivities(intent, 0);
        // The first handler resolved for this intent must be MyKeyActivity.
        assertEquals(MyKeyActivity.class.getName(), handlers.get(0).activityInfo.name);

        AppHost.freshProcess();
        // The link is the launch intent, so its route runs during setup.
        MyKeyActivity activity = Robolectric.buildActivity(MyKeyActivity.class, intent).setup().get();
        AppHost.idle();
        assertEquals("engine_demo", activity.getBodyModuleId());
        // The link's last path segment, "abc123", is what lands in demo_code.
        assertEquals("abc123", EngineHost.value("demo_code"));
        assertTrue(AppHost.texts(activity.getWindow().getDecorView()).contains("abc123"));

        // a link the app handles, opened by action_openWebsite, runs the route instead of a browser
        EngineHost.tap(activity, "btn_inapp");
        // No started activity means no browser intent went out; the route ran in its place and set
        // demo_code.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("inapp7", EngineHost.value("demo_code"));
    }

    @Test
    public void deepLinkDeliveredToTheRunningApp() {
        AppHost.freshProcess();
        ActivityController<MyKeyActivity> controller = Robolectric.buildActivity(MyKeyActivity.class).setup();
        AppHost.idle();
        // Started without a link, the app shows amk_signin, so only the later newIntent can bring
        // up the engine page.
        assertEquals("amk_signin", controller.get().getBodyModuleId());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mykey://demo/late9")));
        AppHost.idle();
        assertEquals("engine_demo", controller.get().getBodyModuleId());
        assertEquals("late9", EngineHost.value("demo_code"));
    }

    @Test
    public void popMobytProxyPushPopClear() throws Exception {
        AppHost.freshProcess();
        MyKeyActivity activity = AppHost.launch();
        CustomContextApiFacade facade = CustomContextApiFacade.getInstance();
        PopMobytContextProxy proxy = (PopMobytContextProxy) facade.retrieveProxy(PopMobytContextProxy.NAME);
        // Each command id is this prefix followed by push, pop or clear.
        String prefix = "com.zenravel.plugin.popmobycontext.proxy.command.";
        MobytVo first = mobyt("m1");
        MobytVo second = mobyt("m2");

        facade.executeCommand(activity, PopMobytContextProxy.NAME, prefix + "push", first);
        facade.executeCommand(activity, PopMobytContextProxy.NAME, prefix + "push", second);
        // The last mobyt pushed is the actual one, and pop brings back the one beneath it;
        // assertSame checks identity, not equality.
        assertSame(second, proxy.getActualMobyt());
        facade.executeCommand(activity, PopMobytContextProxy.NAME, prefix + "pop", second);
        assertSame(first, proxy.getActualMobyt());
        facade.executeCommand(activity, PopMobytContextProxy.NAME, prefix + "clear", null);
        assertNull(proxy.getActualMobyt());
    }

    /** An entry without its pattern is left out; the others still route. */
    @Test
    public void entryWithoutPatternIsLeftOut() throws Exception {
        String macros = "\"macros\":[{\"macro\":{\"uid\":\"m\",\"label\":\"m\",\"instructions\":[]}}]";
        // Both entries share the same macros and host, so the missing pattern is the only
        // difference between them.
        EndpointVo endpoint = new EndpointVo(new JSONObject("{\"entries\":["
                + "{\"uid\":\"broken\",\"label\":\"broken\",\"host_id\":[\"app\"]," + macros + "},"
                + "{\"uid\":\"demo\",\"label\":\"demo\",\"pattern\":\"demo/{code}\",\"host_id\":[\"app\"]," + macros + "}]}"));
        assertNull(endpoint.getRouteByUid("broken"));
        assertEquals("demo", endpoint.getRouteByHostUri(Uri.parse("mykey://demo/abc123")).getUid());
    }

    private static MobytVo mobyt(String uid) throws Exception {
        EntityBuilder builder = new EntityBuilder();
        builder.addUid(uid);
        // A mobyt with only a uid is enough here, since the stack is checked by identity.
        return new MobytVo(builder.generateJson());
    }
}
