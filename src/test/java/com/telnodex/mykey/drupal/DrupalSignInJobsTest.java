/*
 * Runs the Drupal sign-in jobs directly against a Drupal stub on a free port, without going
 * through the screens. start() builds the config from the stub's URL and installs the Drupal
 * service into the launched activity. signIn drives DrupalAuthenticateCommand and waits until the
 * command fails or the service reports a login. The other tests call the request tasks one by one,
 * with DrupalHost.Result as delegate. They check results, error codes and the stub's users,
 * sessions, outbox, reset tokens and push tokens.
 */
package com.telnodex.mykey.drupal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.stubs.drupal.DrupalServer;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.action.auth.MurAuthenticateActionVo;
import com.zenravel.client.android.mobyk.factory.impl.MurFactory;
import com.zenravel.client.android.mobyk.object.auth.DrupalConfigVo;
import com.zenravel.client.android.mobyk.services.abstr.CommandListener;
import com.zenravel.client.android.mobyk.services.auth.DrupalUserSessionManager;
import com.zenravel.client.android.mobyk.services.auth.MurAuthentificationAdapter;
import com.zenravel.client.android.mobyk.services.auth.command.drupal.DrupalAuthenticateCommand;
import com.zenravel.client.android.mobyk.services.auth.command.drupal.DrupalLogoutCommand;
import com.zenravel.client.android.mobyk.services.requestManager.auth.drupal.DrupalCreateUserRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.auth.drupal.DrupalForgotPasswordRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.auth.drupal.DrupalLogoutRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.auth.drupal.DrupalUpdatePasswordRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.auth.drupal.DrupalUpdatePasswordTokenRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.auth.drupal.DrupalUpdateProfileRequestTask;
import com.zenravel.client.android.mobyk.object.action.collect.CollectMappingItemVo;
import com.zenravel.client.android.mobyk.utils.PreferenceUtils;
import com.zenravel.plugin.drupal.vo.DrupalSession;
import com.zenravel.plugin.drupal.vo.DrupalUpdatePasswordToken;
import com.zenravel.plugin.drupal.vo.DrupalUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;

/** Drupal sign-in jobs (settings.sourceMur DRUPAL) against the replacement Drupal server. */
@RunWith(RobolectricTestRunner.class)
public class DrupalSignInJobsTest {

    private DrupalServer server;
    private MyKeyActivity activity;
    private DrupalConfigVo config;
    private MurAuthentificationAdapter mur;
    /**
     * Written by the command listener on another thread and read by the polling wait.
     */
    private volatile Integer failed;

    @Before
    public void start() throws Exception {
        server = new DrupalServer().start(0);
        activity = AppHost.launch();
        config = DrupalHost.config(server.url());
        // Replaces the app's own service, so the commands below talk to this test's stub.
        mur = DrupalHost.install(activity, config);
    }

    @After
    public void stop() {
        AppHost.close();
        server.stop();
    }

    /** The user_authenticate action as the launcher runs it, with typed login and password. */
    private void signIn(String login, String password) throws Exception {
        // The command is prepared with the action first; the login and password are set on that
        // action after prepareToExecute and before execute.
        DrupalAuthenticateCommand command = new DrupalAuthenticateCommand(config);
        MurAuthenticateActionVo action = new MurAuthenticateActionVo(new JSONObject("{\"@attributes\":{\"uid\":\"drupal_login\",\"type\":\"user_authenticate\"}}"));
        command.setListener(new CommandListener() {
            public void commandIsCompleted(String n) { }
            public void commandIsCanceled(String n) { }
            public void commandHasFailed(int code) { failed = code; }
            public void commandHasSucceeded(Object r) { }
        });
        command.prepareToExecute(activity, action);
        action.setLogin(login);
        action.setPassword(password);
        // Cleared before execute, so a code left by an earlier call does not end this wait.
        failed = null;
        command.execute();
        // Ends on a failure code or a login; after a timeout neither holds, and the caller's
        // assertions fail.
        DrupalHost.await(() -> failed != null || mur.isLogged());
    }

    private java.util.List<String> uidsOfSessions() {
        java.util.List<String> uids = new java.util.ArrayList<>();
        // The first entry of each session value is the user uid.
        for (String[] s : server.sessions.values()) uids.add(s[0]);
        return uids;
    }

    private DrupalSession session() {
        // The cast holds only while the service's user session is a DrupalUserSessionManager.
        return ((DrupalUserSessionManager) mur.getUserSession()).getSession();
    }

    @Test
    public void apiCredentialKeepsAPasswordHoldingAColon() throws Exception {
        String given = java.util.Base64.getEncoder().encodeToString("connector:Conn#2026".getBytes());
        String colon = java.util.Base64.getEncoder().encodeToString("connector:Conn:2026".getBytes());
        // The credential must split only at its first colon: "connector:Conn:2026" gives login
        // "connector" and password "Conn:2026". The replace works only because murConf holds the
        // given encoding verbatim.
        DrupalConfigVo c = (DrupalConfigVo) MurFactory.generateConfig(new JSONObject(DrupalHost.murConf(server.url()).replace(given, colon)));
        assertEquals("connector", c.getLogin());
        assertEquals("Conn:2026", c.getPassword());
    }

    @Test
    public void signInOnceWithWrongPasswordThenLinksThePushToken() throws Exception {
        PreferenceUtils.savePushToken(activity, "fcm-lena-1");
        signIn("lena", "lena#2026");
        // The wrong password gives code 401, and no session exists for uid "7".
        assertEquals(Integer.valueOf(401), failed);
        assertFalse(mur.isLogged());
        assertFalse(uidsOfSessions().contains("7"));

        signIn("lena", "Lena#2026");
        assertTrue(mur.isLogged());
        assertEquals("7", session().getUserUid());
        // The stub keys sessions by session id and stores the uid first, so the client's session
        // id must lead to uid "7".
        assertEquals("7", server.sessions.get(session().getSessionId())[0]);
        // Linking the push token comes after the sign-in, so it is waited for on its own.
        DrupalHost.await(() -> server.pushTokens.containsKey("fcm-lena-1"));
        assertEquals("7", server.pushTokens.get("fcm-lena-1").get("uid").getAsString());
    }

    @Test
    public void signOutEndsTheServerSessionAndUnlinksThePushToken() throws Exception {
        PreferenceUtils.savePushToken(activity, "fcm-lena-2");
        signIn("lena.hart@drupal.test", "Lena#2026");
        DrupalHost.await(() -> server.pushTokens.containsKey("fcm-lena-2"));
        assertTrue(uidsOfSessions().contains("7"));

        DrupalLogoutCommand logout = new DrupalLogoutCommand(config);
        // A bare ActionVo is enough for the logout command here.
        logout.prepareToExecute(activity, new ActionVo());
        logout.execute();
        // Waits for both the session end and the token unlink, since they reach the stub
        // separately.
        DrupalHost.await(() -> server.sessions.isEmpty() && server.pushTokens.isEmpty());
        assertFalse(mur.isLogged());
        assertFalse(uidsOfSessions().contains("7"));
        assertTrue(server.pushTokens.isEmpty());
    }

    @Test
    public void signOutOfASessionTheServerNoLongerHasReportsAnError() throws Exception {
        // A session the stub never issued; logging it out must report error 406.
        DrupalSession gone = new DrupalSession();
        gone.setSessionName("SESSgone");
        gone.setSessionId("gone");
        gone.setToken("gone");
        DrupalHost.Result r = new DrupalHost.Result();
        DrupalLogoutRequestTask task = new DrupalLogoutRequestTask();
        task.delegate = r;
        task.logout(gone, config);
        assertEquals(Integer.valueOf(406), r.await().error);
    }

    @Test
    public void signUpCreatesTheUserAndSignsIn() throws Exception {
        DrupalHost.Result r = new DrupalHost.Result();
        DrupalCreateUserRequestTask task = new DrupalCreateUserRequestTask(activity);
        task.delegate = r;
        // The arguments are the name, mail and password, in that order.
        task.createUser("noah", "noah.berg@drupal.test", "Noah#2026", config);
        JSONObject json = (JSONObject) r.await().result;
        // The new user is looked up in the stub by the mail address.
        JsonObject noah = server.userByName("noah.berg@drupal.test");
        assertNotNull(noah);
        // The result JSON carries the new uid as ssuseruid and the user name as mobyt.title.
        assertEquals(noah.get("uid").getAsString(), json.getString("ssuseruid"));
        assertEquals("noah", json.getJSONObject("mobyt").getString("title"));

        DrupalHost.Result again = new DrupalHost.Result();
        DrupalCreateUserRequestTask twice = new DrupalCreateUserRequestTask(activity);
        twice.delegate = again;
        twice.createUser("noah", "noah.berg@drupal.test", "Noah#2026", config);
        // A second sign-up with the same data must report an error and must not add a second user
        // with that name.
        assertNotNull(again.await().error);
        assertEquals(1, server.users.values().stream().filter(u -> u.get("name").getAsString().equals("noah")).count());
    }

    @Test
    public void forgotPasswordThenUpdatePasswordWithTheResetToken() throws Exception {
        DrupalHost.Result forgot = new DrupalHost.Result();
        DrupalForgotPasswordRequestTask task = new DrupalForgotPasswordRequestTask();
        task.delegate = forgot;
        task.forgotPassword("lena.hart@drupal.test", config);
        assertNull(forgot.await().error);
        JsonObject mail = server.outbox.get(0);
        assertEquals("7", mail.get("uid").getAsString());

        DrupalHost.Result token = new DrupalHost.Result();
        DrupalUpdatePasswordTokenRequestTask tokenTask = new DrupalUpdatePasswordTokenRequestTask();
        tokenTask.delegate = token;
        // The reset token is requested with the uid, timestamp and hashed_pass from the mail.
        tokenTask.requestUpdatePasswordToken("7", mail.get("timestamp").getAsString(), mail.get("hashed_pass").getAsString(), config);
        DrupalUpdatePasswordToken reset = (DrupalUpdatePasswordToken) token.await().result;

        DrupalHost.Result update = new DrupalHost.Result();
        DrupalUpdatePasswordRequestTask updateTask = new DrupalUpdatePasswordRequestTask();
        updateTask.delegate = update;
        // The password is updated with the session and token from the reset response.
        updateTask.updatePasswordWithToken(reset.auth.getSession(), "7", reset.getToken(), "Lena#2027", config);
        assertEquals("7", ((DrupalUser) update.await().result).getUid());
        assertEquals("Lena#2027", server.users.get("7").get("pass").getAsString());
        // The stub drops the reset token once it is used.
        assertTrue(server.resetTokens.isEmpty());
    }

    @Test
    public void updateProfileSendsTheMappedFields() throws Exception {
        signIn("lena", "Lena#2026");
        // Field 4 maps to /field_city in murConf, so this item sets the city. The password item
        // has no mapping and carries a map of current_pass and pass instead.
        CollectMappingItemVo city = new CollectMappingItemVo(new JSONObject("{\"mapping\":{\"field\":4}}"));
        city.value = "Nantes";
        CollectMappingItemVo pass = new CollectMappingItemVo();
        HashMap<String, String> passValues = new HashMap<>();
        passValues.put("current_pass", "Lena#2026");
        passValues.put("pass", "Lena#2028");
        pass.value = passValues;
        DrupalHost.Result r = new DrupalHost.Result();
        DrupalUpdateProfileRequestTask task = new DrupalUpdateProfileRequestTask();
        task.delegate = r;
        task.updateUser(session(), java.util.Arrays.asList(city, pass), config);
        // The result is not read; the checks look at the stub's user record.
        r.await();
        assertEquals("Nantes", server.users.get("7").get("field_city").getAsString());
        assertEquals("Lena#2028", server.users.get("7").get("pass").getAsString());
    }
}
