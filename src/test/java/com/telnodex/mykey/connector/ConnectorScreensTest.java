/*
 * Runs the app's drawn screens under Robolectric against a local catalogue stub on port 8092. It
 * checks that the JSON and XML catalogue lists, the contact form and the Drupal offers list are
 * filled or sent through REST connectors. Each test starts on the home screen opened in start()
 * and taps tagged views through the AppHost helpers. It then polls with await until an expected
 * text shows, and asserts on both the screen and what the stub servers recorded. The stub is
 * started before the activity launches and stopped after the app closes.
 */
package com.telnodex.mykey.connector;

import static com.telnodex.mykey.AppHost.texts;
import static com.telnodex.mykey.AppHost.type;
import static com.telnodex.mykey.AppHost.tap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.stubs.connector.CatalogueServer;
import com.telnodex.stubs.drupal.DrupalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Lists fed by REST connectors from the drawn screens (Screens > Catalogue): qualifier mcc997 puts the
 * connectors in PROD mode, so the settings, families and credentials come from assets/app/connectors
 * and the catalogue from the replacement API on 8092.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc997")
public class ConnectorScreensTest {

    /**
     * Catalogue stub; its refused count and collected list are checked after the screen actions.
     */
    private CatalogueServer api;
    private MyKeyActivity activity;

    @Before
    public void start() throws Exception {
        // Started before the launch so the connectors can reach it as soon as a screen loads.
        api = new CatalogueServer().start(8092);
        activity = AppHost.launch();
        // Every test begins from the home screen, so each test's first tap opens a screen from
        // there.
        tap("nav_ui_home");
    }

    @After
    public void stop() {
        // Teardown runs in the reverse order of start(): first the app, then the stub.
        AppHost.close();
        api.stop();
    }

    private View screen() {
        return activity.getWindow().getDecorView();
    }

    /**
     * Polls for at most 10 seconds and idles the main looper between checks, so results posted by
     * background requests reach the views. It returns quietly on timeout, so the assertion that
     * follows is what reports the failure. If the check already holds, it returns without idling.
     */
    private static void await(BooleanSupplier check) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!check.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void jsonCatalogueWithBasicSecurityListed() throws Exception {
        tap("ui_go_catalogue");
        await(() -> texts().contains("Vineyard lodge"));
        assertTrue(texts().containsAll(List.of("Harbour view room", "Nantes", "Loft & terrace", "Paris", "Vineyard lodge", "Beaune")));
        // The stub's refused count stays 0, so each catalogue request passed its security check.
        assertEquals(0, api.refused);
    }
    @Test
    public void xmlCatalogueWithWsseSecurityListed() throws Exception {
        tap("ui_go_catalogue_xml");
        await(() -> texts().contains("Vineyard lodge"));
        assertTrue(texts().containsAll(List.of("Harbour view room", "Nantes", "Loft & terrace", "Paris", "Vineyard lodge", "Beaune")));
        assertEquals(0, api.refused);
    }
    @Test
    public void contactFormSentThroughTheCollectConnector() throws Exception {
        tap("ui_go_contact");
        type("contact_name", "Lena Hart");
        type("contact_email", "lena.hart");
        type("contact_message", "Late arrival, around 23:00");
        tap("contact_send");
        // The email has no @, so the screen shows 422 and the stub's collected list stays empty.
        await(() -> texts().contains("422"));
        assertTrue(api.collected.isEmpty());

        // Only the email is retyped; the name and message keep their earlier values, which the
        // first collected entry must then carry.
        type("contact_email", "lena.hart@drupal.test");
        tap("contact_send");
        await(() -> texts().contains("Message sent"));
        assertFalse(texts().contains("422"));
        assertEquals("Late arrival, around 23:00", api.collected.get(0).get("message"));
        assertEquals("lena.hart@drupal.test", api.collected.get(0).get("email"));
    }
    @Test
    public void drupalOffersListedWithTheAnonymousSessionThenWithTheSignedInUser() throws Exception {
        // Started inside the test and stopped in finally, so a failed assertion does not leave
        // port 8093 held for the next test.
        DrupalServer drupal = new DrupalServer().start(8093);
        try {
            tap("ui_go_offers");
            await(() -> texts().contains("Breakfast included"));
            assertTrue(texts().containsAll(List.of("Spa weekend", "Evian")));
            // One node read so far, made as reader "2" before anyone signs in.
            assertEquals(List.of("2"), drupal.nodeReaders);

            tap("nav_ui_home");
            tap("ui_go_drupal");
            type("drupal_login", "lena");
            type("drupal_password", "Lena#2026");
            tap("drupal_submit");
            await(() -> texts().contains("Signed in to Drupal"));
            tap("nav_ui_home");
            tap("ui_go_offers");
            // Waiting on the read count as well as the text keeps the check from passing on the
            // first list before the second read is recorded.
            await(() -> drupal.nodeReaders.size() == 2 && texts().contains("Breakfast included"));
            // The second read is made as "7", the user signed in through the Drupal screen.
            assertEquals(List.of("2", "7"), drupal.nodeReaders);
        } finally {
            drupal.stop();
        }
    }
}
