package com.telnodex.mykey.vendor;

import static com.telnodex.mykey.AppHost.tap;
import static com.telnodex.mykey.AppHost.type;

import static org.junit.Assert.assertTrue;

import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.stubs.hotel.HotelApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** After registering, the code screen's "Back to sign in" leaves the pending guest signed out. */
@RunWith(RobolectricTestRunner.class)
public class RegisterSignInTest {

    private HotelApiServer server;
    private MyKeyActivity activity;

    @Before
    public void start() throws Exception {
        server = new HotelApiServer();
        server.start(8090);
        activity = AppHost.launch();
    }

    @After
    public void stop() {
        AppHost.close();
        server.stop();
    }

    private boolean reach(String module) {
        return AppHost.await(() -> module.equals(activity.getBodyModuleId()), 10000);
    }

    private void signIn(String login, String password) {
        type("signin_login", login);
        type("signin_password", password);
        tap("signin_submit");
    }

    @Test
    public void backToSignInAfterRegisteringLetsTheNewGuestAndAnotherSignIn() {
        tap("signin_register");
        type("register_firstname", "Carla");
        type("register_lastname", "Mendes");
        type("register_email", "carla@example.com");
        type("register_password", "carla-pass");
        tap("register_submit");
        assertTrue(reach("amk_waiting"));
        tap("waiting_signin");
        assertTrue(reach("amk_signin"));
        // the new guest's account is not confirmed yet: her sign-in opens the code screen
        signIn("carla@example.com", "carla-pass");
        assertTrue(reach("amk_waiting"));
        tap("waiting_signin");
        assertTrue(reach("amk_signin"));
        signIn("bruno@example.com", "bruno-pass");
        assertTrue(reach("amk_account"));
    }
}
