/*
 * Runs registration against the stub hotel server. A new account stays DISABLE until a
 * confirmation link is followed, and a resend makes the first mailed link stale. Registering an
 * existing address is refused. After confirming, a refresh shows the account enabled with a
 * current device and the first reservation RES-3001.
 */
package ariane.sak.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.telnodex.ana.model.IUser;
import com.telnodex.ana.model.enums.UserState;

import org.junit.Test;

/** Register, then confirm the registration e-mail (after a resent link). */
public class RegisterJobsTest extends HotelApiJobs {

    @Test
    public void registerStaysPendingUntilTheResentLinkIsFollowed() {
        Result<IUser> registered = new Result<>();
        sdk.registerUser("carla@example.com", "carla-pass", "Carla", "Rossi", "it", "Test phone", "", registered);
        IUser pending = registered.get();
        assertEquals("carla@example.com", pending.getEmail());
        // The new account reads DISABLE until its e-mail is confirmed.
        assertEquals(UserState.DISABLE, pending.getUserState());
        String[] first = server.lastMail("carla@example.com");
        assertEquals("register", first[0]);

        Result<Void> resent = new Result<>();
        sdk.resendConfirmation(resent);
        resent.get();
        String[] link = server.lastMail("carla@example.com");
        // The resent mail carries a new [2] value, so the first link no longer matches.
        assertNotEquals(first[2], link[2]);

        Result<Void> stale = new Result<>();
        sdk.registerEmailSuccess(first[1], first[2], stale);
        // The first, now stale link is refused with 10080.
        assertEquals(10080, stale.error().getErrorCode());

        Result<Void> confirmed = new Result<>();
        sdk.registerEmailSuccess(link[1], link[2], confirmed);
        confirmed.get();

        IUser user = refresh();
        assertEquals(UserState.ENABLE, user.getUserState());
        // The link's [1] value is the user's id.
        assertEquals(link[1], user.getUserId());
        assertNotNull(sdk.getCurrentMobile().getMobileId());
        assertEquals("RES-3001", sdk.getReservations().get(0).getReservationNumber());
    }

    @Test
    public void registeringAnExistingAccountIsRefused() {
        Result<IUser> registered = new Result<>();
        sdk.registerUser("bruno@example.com", "another-pass", "Bruno", "Keller", "de", "Test phone", "", registered);
        assertEquals(10088, registered.error().getErrorCode());
    }
}
