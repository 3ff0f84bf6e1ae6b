/*
 * Drives the engine demo page and checks context variables, the labels bound to them and the
 * requests that reach a PlatformApiServer stub. Each test opens the page with EngineHost.openDemo
 * and taps elements by tag. It reads values through EngineHost.value and reads on-screen text
 * through AppHost.texts or the text helper. Work that ends with a network answer is waited for
 * with await, which polls the main looper. The server test starts the stub on port 8089 and stops
 * it in finally, so a failing assertion does not leave the port bound.
 */
package com.telnodex.mykey.engine;

import static com.telnodex.mykey.engine.EngineHost.openDemo;
import static com.telnodex.mykey.engine.EngineHost.tap;
import static com.telnodex.mykey.engine.EngineHost.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.stubs.platform.PlatformApiServer;
import com.zenravel.client.android.mobyk.object.action.RequestTypeEnum;
import com.zenravel.client.android.mobyk.object.action.filter.FormActionVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.client.android.mobyk.object.mobyt.RequestParamsVo;
import com.zenravel.client.android.mobyk.object.mobyt.RequestVo;
import com.zenravel.client.android.mobyk.services.mobyts.EntityBuilder;
import com.zenravel.client.android.mobyk.services.mobyts.MobytsHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Context instructions of module_engine_demo.json (variables demo_* of context.json). */
@RunWith(RobolectricTestRunner.class)
public class EngineContextTest {

    @Test
    public void putClearAndItems() throws Exception {
        MyKeyActivity activity = openDemo();

        // Put comes before clear because the clear step checks two things: that the variable
        // becomes null and that the text put earlier is gone from the screen.
        tap(activity, "btn_put");
        assertEquals("Hello", value("demo_text"));
        assertTrue(AppHost.texts(activity.getWindow().getDecorView()).contains("Hello"));
        tap(activity, "btn_clear");
        assertNull(value("demo_text"));
        assertFalse(AppHost.texts(activity.getWindow().getDecorView()).contains("Hello"));

        tap(activity, "btn_additem");
        assertEquals(Arrays.asList("a", "b"), value("demo_list"));
        // The label joins the list's items with ", ", so ["a", "b"] shows as "a, b" and a single
        // item shows on its own.
        assertEquals("a, b", text(activity, "lbl_list"));
        tap(activity, "btn_removeitem");
        assertEquals(Arrays.asList("b"), value("demo_list"));
        assertEquals("b", text(activity, "lbl_list"));

        // no platform answered the page's load of demo_entities, nor the request: each says so
        tap(activity, "btn_updateitem");
        assertEquals("no item to update", text(activity, "lbl_result"));
        tap(activity, "btn_getitem");
        assertTrue(AppHost.texts(activity.getWindow().getDecorView()).contains("item not found"));
        // The get step left "item not found" in lbl_result, so a change of that text is the sign
        // that the request's failure has been reported.
        tap(activity, "btn_request");
        await(() -> !"item not found".equals(text(activity, "lbl_result")));
        assertEquals("request failed: 0", text(activity, "lbl_result"));
    }

    @Test
    public void persistentValueSurvivesARestart() {
        MyKeyActivity activity = openDemo();
        tap(activity, "btn_save");
        assertTrue(AppHost.texts(activity.getWindow().getDecorView()).contains("kept"));

        MyKeyActivity restarted = openDemo();
        List<String> texts = AppHost.texts(restarted.getWindow().getDecorView());
        assertTrue(texts.contains("kept"));
    }

    /**
     * request "get": the platform's family #10 (seed.json), most expensive first, into an Entity<#10>
     * variable; request "post": that entity collected into the family. Get item and Update item work on
     * the family the page loads into demo_entities.
     */
    @Test
    public void requestGetsAnEntityFromThePlatformAndSendsItBack() throws Exception {
        PlatformApiServer server = new PlatformApiServer();
        // The page's requests go to this port; without the server the same tap ends in the failure
        // text seen in putClearAndItems.
        server.start(8089);
        try {
            MyKeyActivity activity = openDemo();
            tap(activity, "btn_request");
            // The answer arrives after the tap's idle has returned, so the test polls until it is
            // stored in demo_hotel.
            await(() -> value("demo_hotel") != null);
            assertTrue(server.requests().contains("POST search/execute"));
            assertEquals("Laval", ((MobytVo) value("demo_hotel")).getStringContentByFieldId(1));
            assertEquals("25", String.valueOf(value("demo_result")));

            // any other method sends the variable's entity back to its family (collect/send)
            tap(activity, "btn_request_send");
            await(() -> !"25".equals(String.valueOf(value("demo_result"))));
            assertEquals("sent", value("demo_result"));
            // The family grows to 26 entries, and the entry at index 25, the last one, holds
            // "Laval", so the send appended the fetched entity.
            assertEquals(26, server.family(10).size());
            assertTrue(server.family(10).get(25).toString().contains("Laval"));

            // the page loaded family #10 into demo_entities, keyed by field #1: Get item takes Lyon
            await(() -> value("demo_entities") != null);
            tap(activity, "btn_getitem");
            assertEquals("Lyon", text(activity, "lbl_entity"));
            assertEquals("4", text(activity, "lbl_entity_stars"));
            tap(activity, "btn_updateitem");
            assertEquals("updated", text(activity, "lbl_entity_stars"));
        } finally {
            server.stop();
        }
    }

    /** A form over two fields keeps an entity whose second field matches, though its first does not. */
    @Test
    public void formKeepsAnEntityMatchingAnyOfItsFields() throws Exception {
        MyKeyActivity activity = openDemo();
        // The form's value is set after construction, and the form is then attached to a CONTEXT
        // request that the filter receives.
        FormActionVo form = new FormActionVo(new JSONObject("{\"form\":{\"operator\":1,\"fields\":[1,2]}}"));
        form.value = "Lyon";
        RequestVo request = new RequestVo(RequestTypeEnum.CONTEXT);
        request.setForms(Arrays.asList(form));
        // e1 has "Lyon" only in field #2 and e2 has it in neither field, so exactly one entity,
        // e1, is kept.
        List<MobytVo> kept = MobytsHelper.filterMobytsArray(Arrays.asList(entity("e1", "Paris", "Lyon"), entity("e2", "Paris", "Nice")),
                new RequestParamsVo(0, request), activity.getFacadeAccessor());
        assertEquals(1, kept.size());
        assertEquals("e1", kept.get(0).getUid());
    }

    /**
     * Field paths "./#1" and "./#2" match the field ids 1 and 2 that the form names.
     */
    private static MobytVo entity(String uid, String first, String second) throws Exception {
        EntityBuilder builder = new EntityBuilder();
        builder.addUid(uid);
        builder.addField("./#1", first);
        builder.addField("./#2", second);
        return new MobytVo(builder.generateJson());
    }

    /** Runs the main looper until the platform's answer has been taken in (at most 10 s). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of a 50 ms sleep bound the wait at about 10 s, and each round idles the main
        // looper so that answers posted to it are taken in. On timeout the loop ends silently, and
        // the caller's next assertion reports the failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            AppHost.idle();
        }
    }

    private static String text(MyKeyActivity activity, String uid) {
        // The cast means the tag must name a text element.
        return ((TextView) EngineHost.view(activity, uid)).getText().toString();
    }
}
