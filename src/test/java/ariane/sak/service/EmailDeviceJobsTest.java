/*
 * Runs the guest SDK's e-mail and device jobs against the stub hotel server through HotelApiJobs.
 * The e-mail test adds an address, has it verified through the link the server mails, then removes
 * it; it also checks the error for an address another account already holds. The device tests
 * remove the other device, and show that logout clears the device list.
 */
package ariane.sak.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telnodex.ana.model.IApiMobile;
import com.telnodex.ana.model.IEmail;
import com.telnodex.ana.model.enums.EmailState;

import org.junit.Test;

/** Add, verify, confirm and remove an e-mail; remove a device. */
public class EmailDeviceJobsTest extends HotelApiJobs {

    @Test
    public void addVerifyConfirmAndRemoveAnEmail() {
        signIn("bruno@example.com", "bruno-pass");

        Result<IEmail> added = new Result<>();
        sdk.postEmail("bruno.travel@example.com", added);
        assertEquals(EmailState.PENDING, added.get().getStatus());
        assertEquals(EmailState.PENDING, email("bruno.travel@example.com").getStatus());
        // Indexes as used here: [0] is the mail's kind, and [1] and [2] are what postEmailSuccess
        // needs; [2] differs between the added mail and the verification mail.
        String[] first = server.lastMail("bruno.travel@example.com");

        Result<Void> verify = new Result<>();
        sdk.postEmailConfirmation("bruno.travel@example.com", verify);
        verify.get();
        String[] link = server.lastMail("bruno.travel@example.com");
        assertEquals("email", link[0]);
        assertFalse(first[2].equals(link[2]));

        Result<Void> confirmed = new Result<>();
        sdk.postEmailSuccess("bruno.travel@example.com", link[1], link[2], confirmed);
        confirmed.get();
        refresh();
        assertEquals(EmailState.CONFIRMED, email("bruno.travel@example.com").getStatus());

        Result<IEmail> taken = new Result<>();
        sdk.postEmail("alice@example.com", taken);
        // 10094 is the error for adding an address that alice's account already holds.
        assertEquals(10094, taken.error().getErrorCode());

        Result<Void> removed = new Result<>();
        sdk.deleteEmail("bruno.travel@example.com", removed);
        removed.get();
        assertNull(email("bruno.travel@example.com"));
        // After the refresh, only one e-mail is left on the account.
        refresh();
        assertEquals(1, sdk.getEmails().size());
    }

    @Test
    public void removeAnotherDevice() {
        signIn("alice@example.com", "alice-pass");
        assertEquals(2, sdk.getMobiles().size());

        Result<Void> unknown = new Result<>();
        sdk.deleteMobile("M999", unknown);
        // An unknown mobile id is refused with 10000.
        assertEquals(10000, unknown.error().getErrorCode());

        Result<Void> removed = new Result<>();
        sdk.deleteMobile("M1", removed);
        removed.get();
        refresh();
        assertEquals(1, sdk.getMobiles().size());
        IApiMobile left = sdk.getMobiles().get(0);
        // The device left after removing M1 is the current one, and its device id ends in ".U1".
        assertEquals(sdk.getCurrentMobile().getMobileId(), left.getMobileId());
        assertTrue(left.getDeviceId().endsWith(".U1"));
    }

    @Test
    public void signOutForgetsTheDevices() {
        signIn("alice@example.com", "alice-pass");
        assertEquals(2, sdk.getMobiles().size());

        Result<Void> out = new Result<>();
        sdk.logout(out);
        out.get();
        // After logout, both the device list and the current device read null, not empty.
        assertNull(sdk.getMobiles());
        assertNull(sdk.getCurrentMobile());
    }
}
