/*
 * Runs the SDK's profile jobs against the stub hotel server. Each test checks both the success
 * path and the server's error code for misuse: a wrong current password, an unknown address, a
 * reused reset link, and signing in with an old password or to a deleted account. signInError and
 * signOut are small wrappers over the Result helper from HotelApiJobs.
 */
package ariane.sak.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.telnodex.ana.model.IUser;

import org.junit.Test;

/** Update profile, change password, forgot and reset password, delete the account. */
public class ProfileJobsTest extends HotelApiJobs {

    /**
     * Expects the sign-in to fail and returns the SDK's error code; a success fails the test.
     */
    private int signInError(String login, String password) {
        Result<IUser> r = new Result<>();
        sdk.connectUser(login, password, "Test phone", "", r);
        return r.error().getErrorCode();
    }

    private void signOut() {
        Result<Void> out = new Result<>();
        sdk.logout(out);
        out.get();
    }

    @Test
    public void updateProfileIsKeptByTheServer() {
        signIn("alice@example.com", "alice-pass");

        Result<IUser> updated = new Result<>();
        sdk.updateUser("Alicia", "Martin-Dupont", updated);
        assertEquals("Alicia", updated.get().getFirstname());

        IUser user = refresh();
        assertEquals("Alicia", user.getFirstname());
        assertEquals("Martin-Dupont", user.getLastname());
    }

    @Test
    public void changePasswordNeedsTheCurrentOne() {
        signIn("bruno@example.com", "bruno-pass");

        Result<Void> wrong = new Result<>();
        sdk.updatePassword("guessed-pass", "bruno-new", wrong);
        // 10089 when the current password given is wrong.
        assertEquals(10089, wrong.error().getErrorCode());

        Result<Void> changed = new Result<>();
        sdk.updatePassword("bruno-pass", "bruno-new", changed);
        changed.get();
        // Refresh before logging out so the change has been read back in.
        refresh();
        signOut();

        // The old password now gets 10084, while the new one signs in as the same user, U2.
        assertEquals(10084, signInError("bruno@example.com", "bruno-pass"));
        assertEquals("U2", signIn("bruno@example.com", "bruno-new").getUserId());
    }

    @Test
    public void forgotPasswordMailsALinkThatResetsIt() {
        Result<Void> unknown = new Result<>();
        sdk.forgotPassword("nobody@example.com", unknown);
        // 10085 for an address with no account.
        assertEquals(10085, unknown.error().getErrorCode());

        Result<Void> forgot = new Result<>();
        sdk.forgotPassword("alice@example.com", forgot);
        forgot.get();
        String[] link = server.lastMail("alice@example.com");
        assertEquals("reset", link[0]);

        Result<Void> reset = new Result<>();
        // Passes link[2] before link[1], the reverse of their order in the mail.
        sdk.resetPassword(link[2], link[1], "alice-fresh", reset);
        reset.get();

        Result<Void> again = new Result<>();
        sdk.resetPassword(link[2], link[1], "alice-other", again);
        // A link already used is refused with 10091, and the old password no longer works.
        assertEquals(10091, again.error().getErrorCode());
        assertEquals(10084, signInError("alice@example.com", "alice-pass"));
        assertEquals("U1", signIn("alice@example.com", "alice-fresh").getUserId());
    }

    @Test
    public void deleteAccountSignsOutForGood() {
        signIn("bruno@example.com", "bruno-pass");

        Result<Void> deleted = new Result<>();
        sdk.deleteUser(deleted);
        deleted.get();
        assertFalse(sdk.isConnected());
        // Once deleted, the account's sign-in gets 10087.
        assertEquals(10087, signInError("bruno@example.com", "bruno-pass"));
    }
}
