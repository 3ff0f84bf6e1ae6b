/*
 * Drives the SDK's account calls through the sdk and context fields and the signIn and refresh
 * helpers inherited from HotelApiJobs. The scenarios are a sign-in that loads the user with the
 * current mobile, mobile list, emails and reservations; refused sign-ins; a refresh of a second
 * account; sign-out; and a second enable of the helper. Callback-style SDK calls hand their
 * outcome to a Result, and each test checks its value or its error code. Several tests end by
 * signing in again, which shows that a refused or closed state does not block a later session.
 */
package ariane.sak.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telnodex.ana.model.IApiMobile;
import com.telnodex.ana.model.IUser;
import com.telnodex.ana.model.enums.MobileStatus;
import com.telnodex.ana.model.enums.UserState;
import com.telnodex.profile.event.UserEvent;
import com.telnodex.profile.model.impl.IReservation;
import com.telnodex.commons.utils.SettingsJson;
import com.telnodex.mykey.R;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;

/** Sign in (and a wrong password), refresh, sign out. */
public class SignInJobsTest extends HotelApiJobs {

    /**
     * Maps reservations to their numbers in list order, so the order-sensitive checks on the
     * reservation list compare plain string lists.
     */
    private static List<String> numbers(List<? extends IReservation> reservations) {
        List<String> numbers = new ArrayList<>();
        for (IReservation r : reservations) numbers.add(r.getReservationNumber());
        return numbers;
    }

    @Test
    public void signInLoadsUserDeviceReservationsEmailsAndDevices() {
        IUser user = signIn("alice@example.com", "alice-pass");

        assertEquals("U1", user.getUserId());
        assertEquals(UserState.ENABLE, user.getUserState());
        IApiMobile mobile = sdk.getCurrentMobile();
        // Only the suffix is fixed: the device id ends with the package name followed by the user
        // id U1, whatever comes before it.
        assertTrue(mobile.getDeviceId().endsWith(".com.telnodex.mykey.U1"));
        assertEquals(MobileStatus.ACTIVATED, mobile.getMobileStatus());
        assertEquals("Test phone", mobile.getMobileName());
        assertEquals(2, sdk.getMobiles().size());
        assertEquals(2, sdk.getEmails().size());
        assertEquals(List.of("RES-1001", "RES-1002"), numbers(sdk.getReservations()));
        assertEquals("Nice", sdk.getReservations().get(0).getResort().getAddress().getCity());
        // The session state is read from EventBus's sticky UserEvent, so it reflects the latest
        // UserEvent posted rather than any callback.
        UserEvent event = EventBus.getDefault().getStickyEvent(UserEvent.class);
        assertEquals(UserEvent.SessionState.CONNECTED, event.getCurrentSessionState());
    }

    @Test
    public void wrongPasswordOrEmptyFieldIsRefused() {
        Result<IUser> wrong = new Result<>();
        // Neither refused attempt may leave a session open, so isConnected is checked after each
        // one.
        sdk.connectUser("alice@example.com", "not-her-password", "Test phone", "", wrong);
        assertEquals(10084, wrong.error().getErrorCode());
        assertFalse(sdk.isConnected());

        Result<IUser> empty = new Result<>();
        // An empty password is refused with a different error code from a wrong password.
        sdk.connectUser("alice@example.com", "", "Test phone", "", empty);
        assertEquals(10000, empty.error().getErrorCode());
        assertFalse(sdk.isConnected());
    }

    @Test
    public void refreshReloadsTheSecondGuestsAccount() {
        signIn("bruno@example.com", "bruno-pass");

        IUser user = refresh();
        assertEquals("Bruno", user.getFirstname());
        assertEquals("Keller", user.getLastname());
        assertEquals(List.of("RES-2001"), numbers(sdk.getReservations()));
        assertEquals(1, sdk.getMobiles().size());
        // With a single mobile on the account, the only listed mobile must be the current one.
        assertEquals(sdk.getCurrentMobile().getMobileId(), sdk.getMobiles().get(0).getMobileId());

        Result<List<? extends IReservation>> reservations = new Result<>();
        sdk.refreshReservations(reservations);
        assertEquals(List.of("RES-2001"), numbers(reservations.get()));
    }

    @Test
    public void signOutDropsTheSession() {
        signIn("alice@example.com", "alice-pass");

        Result<Void> out = new Result<>();
        sdk.logout(out);
        out.get();
        // After logout the cached reservations and emails are null rather than empty lists, and
        // the sticky event turns to DISCONNECTED.
        assertFalse(sdk.isConnected());
        assertNull(sdk.getReservations());
        assertNull(sdk.getEmails());
        assertEquals(UserEvent.SessionState.DISCONNECTED,
                EventBus.getDefault().getStickyEvent(UserEvent.class).getCurrentSessionState());

        Result<IUser> refresh = new Result<>();
        sdk.refreshUser(refresh);
        // Refreshing with no session is refused with its own error code, and a later sign-in still
        // succeeds.
        assertEquals(8001, refresh.error().getErrorCode());
        assertNotNull(signIn("alice@example.com", "alice-pass"));
    }

    @Test
    public void startingTheStartedSdkAgainIsRefused() throws Exception {
        Result<Void> again = new Result<>();
        try (InputStream in = context.getResources().openRawResource(R.raw.settings)) {
            // The helper is enabled a second time with the same raw settings resource parsed as
            // JSON. The already started SDK reports an error code instead, and a sign-in
            // afterwards still works.
            sdk.enableHelper(context, new SettingsJson(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))), again);
        }
        assertEquals(8005, again.error().getErrorCode());
        assertNotNull(signIn("alice@example.com", "alice-pass"));
    }
}
