/*
 * Reads one-time-password data for a single mobile key from a Seos secure element. Each public
 * method opens its own session through the injected SeosSessionManager, runs one get-object
 * command and closes the session in a finally block. The session selects the key's ADF by its OID,
 * with privacy keying disabled on key 0. No session state is kept between calls, so the two reads
 * may be called in any order.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.seos.access.Select;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.auth.DisabledPrivacyKeyset;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.commands.SeosObjects;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.OtpCounter;
import com.assaabloy.seos.access.domain.OtpValue;

public class OtpReader {
    private final SeosSessionManager sessionOpener;
    private final MobileKey mobileKey;

    public OtpReader(SeosSessionManager sessionOpener, MobileKey mobileKey) {
        this.sessionOpener = sessionOpener;
        this.mobileKey = mobileKey;
    }

    public String generateOtp() throws SessionException {
        // Stays null until openSession returns, so the finally block skips close when opening the
        // session itself fails.
        Session session = null;
        try {
            SessionParameters.Builder sessionParametersBuilder = new SessionParameters.Builder()
                    .setSelection(Select.extendedSelectAdf(this.mobileKey.getIdentifier().oid()))
                    .setPrivacyKeyset(new DisabledPrivacyKeyset(KeyNumber.KEY_0));
            session = this.sessionOpener.openSession(sessionParametersBuilder.build());
            CommandResult response = session.execute(Commands.getSeosObject(SeosObjects.OTP_VALUE));
            // The result goes through CommandResultChecker before any response data is read.
            CommandResultChecker.checkResult(response, "");
            if (response.hasResponseData()) {
                OtpValue data = (OtpValue) response.responseData();
                return data.formatted();
            }
            // Reached when the command passes the check but returns no data; the finally block
            // still closes the session.
            throw new SecureElementException("Permission denied for generating OTP for key " + this.mobileKey);
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    public long readOtpCounter() throws SessionException {
        Session session = null;
        try {
            SessionParameters.Builder sessionParametersBuilder = new SessionParameters.Builder()
                    .setSelection(Select.extendedSelectAdf(this.mobileKey.getIdentifier().oid()))
                    .setPrivacyKeyset(new DisabledPrivacyKeyset(KeyNumber.KEY_0));
            session = this.sessionOpener.openSession(sessionParametersBuilder.build());

            // Same session setup as generateOtp, but this requests the OTP counter object and
            // returns its raw counter value.
            CommandResult response = session.execute(Commands.getSeosObject(SeosObjects.OTP_COUNTER_VALUE));
            CommandResultChecker.checkResult(response, "");
            if (response.hasResponseData()) {
                OtpCounter data = (OtpCounter) response.responseData();
                return data.counter();
            }
            throw new SecureElementException("Permission denied for generating OTP for key " + this.mobileKey);
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }
}
