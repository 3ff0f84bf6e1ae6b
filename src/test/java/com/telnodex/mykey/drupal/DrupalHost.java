/*
 * Test helper that builds the Drupal configuration the launcher would read and swaps the service
 * built from it into a running activity. murConf renders a JSON document with the endpoint, a
 * Base64 API credential and four field mappings, and config parses it with MurFactory. install
 * builds the service from that config, sets it into the activity by reflection and then enables
 * it. await and Result let a test block until a request task on a real thread reports back, while
 * the Robolectric main looper is pumped.
 */
package com.telnodex.mykey.drupal;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.factory.ComponentFactory;
import com.zenravel.client.android.mobyk.factory.impl.MurFactory;
import com.zenravel.client.android.mobyk.object.auth.DrupalConfigVo;
import com.zenravel.client.android.mobyk.services.auth.MurAuthentificationAdapter;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTaskDelegate;

import org.json.JSONObject;

import java.util.Base64;

/**
 * The MUR service the launcher would build from a murConf.json with settings.sourceMur DRUPAL
 * (MurFactory.generateConfig + ComponentFactory.getDrupalAuthService, as initMurService does),
 * pointed at the replacement Drupal server, and put in place of the running app's service.
 */
final class DrupalHost {

    /**
     * Holds only static members, so no instance is made.
     */
    private DrupalHost() {
    }

    static String murConf(String url) {
        // The Base64 of login:password. DrupalSignInJobsTest rebuilds this same encoding to find
        // and replace it, so both must change together.
        String cred = Base64.getEncoder().encodeToString("connector:Conn#2026".getBytes());
        return """
            {"settings":{"sourceMur":"DRUPAL","appId":1,"id":3,"label":"Drupal Settings","arguments":[
              {"argument":{"name":"urlEndpoint","value":"%s"}},{"argument":{"name":"userMethod","value":"user"}},
              {"argument":{"name":"push","value":"push"}},{"argument":{"name":"apiCredential","value":"%s"}}]},
             "family":{"mobytFamily":{"@attributes":{"uid":50,"titleFieldId":2},"mobytFields":[
              {"mobytField":{"@attributes":{"uid":1}}},{"mobytField":{"@attributes":{"uid":2}}},
              {"mobytField":{"@attributes":{"uid":3}}},{"mobytField":{"@attributes":{"uid":4}}}]}},
             "connectorProfil":{"common":{"appId":1,"settingId":3},"action":{"search":{"mappingFamily":
              {"@famId":50,"@entity":"","@mobytUid":1,"fields":[%s,%s,%s,%s]}}}}}
            """.formatted(url, cred, field(1, "/uid"), field(2, "/name"), field(3, "/mail"), field(4, "/field_city"));
    }

    private static String field(int fid, String name) {
        return "{\"field\":{\"@fid\":" + fid + ",\"@fidtype\":6,\"filtrable\":false,\"index\":false,\"values\":[{\"value\":{\"name\":\"" + name + "\"}}]}}";
    }

    /**
     * The cast holds only if generateConfig returns a DrupalConfigVo for sourceMur DRUPAL; any
     * other type throws ClassCastException here.
     */
    static DrupalConfigVo config(String url) throws Exception {
        return (DrupalConfigVo) MurFactory.generateConfig(new JSONObject(murConf(url)));
    }

    /** Installs the Drupal MUR service in the running activity, as RootControllerActivity.initMurService does. */
    static MurAuthentificationAdapter install(MobyKActivity activity, DrupalConfigVo config) throws Exception {
        MurAuthentificationAdapter service = ComponentFactory.getInstance().getDrupalAuthService(config);
        // getDeclaredField looks only at MobyKActivity itself, so authManager must be declared
        // there and not in a superclass; setAccessible lets the set go through whatever its
        // access.
        java.lang.reflect.Field f = MobyKActivity.class.getDeclaredField("authManager");
        f.setAccessible(true);
        f.set(activity, service);
        // Enabled only after the activity holds it, with the activity it now serves.
        service.enable(activity);
        return service;
    }

    /** Runs the main looper until the check holds (background tasks run on real threads). */
    static void await(java.util.function.BooleanSupplier check) throws InterruptedException {
        // Same 10-second poll as the screen tests; a timeout ends the loop without any exception.
        long end = System.currentTimeMillis() + 10000;
        while (!check.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after the check holds, so callbacks posted with the result that ended the
        // wait run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A request task's delegate that keeps what the task reported. */
    static final class Result implements RequestTaskDelegate {
        /**
         * Both fields are volatile because request threads write them while the test thread polls
         * them.
         */
        volatile Object result;
        volatile Integer error;

        @Override
        public void receiveResult(String method, Object r) {
            result = r;
        }

        @Override
        public void receiveError(String method, RequestTask.RequestTaskErrorType type, int code) {
            // Keeps only the code; the error type and the method name are dropped.
            error = code;
        }

        /**
         * Ends when either field is set and returns this, for chains such as r.await().error.
         * After a timeout both fields may still be null.
         */
        Result await() throws InterruptedException {
            DrupalHost.await(() -> result != null || error != null);
            return this;
        }
    }
}
