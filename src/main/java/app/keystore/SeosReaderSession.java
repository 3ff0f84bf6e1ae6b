/*
 * Adapts a SecureElementConnection to ReaderSession. The constructor selects the given instance,
 * and the session counts as open only if that select does not throw. process forwards APDUs while
 * the session and connection are both open. close can be called repeatedly.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeosReaderSession implements ReaderSession {

    private static final Logger LOG = LoggerFactory.getLogger(SeosReaderSession.class);
    private final SecureElementConnection secureElementConnection;
    private boolean sessionOpen = false;

    public SeosReaderSession(SecureElementConnection secureElementConnection, byte[] instanceId, boolean selectOption) throws IOException {
        this.secureElementConnection = secureElementConnection;
        this.secureElementConnection.select(instanceId, selectOption);
        this.sessionOpen = true;
    }

    @Override
    public ApduResult process(ApduCommand apduCommand) {
        this.checkSessionOpen();
        ApduResult result;
        try {
            result = this.secureElementConnection.send(apduCommand);
        } catch (Exception e) {
            LOG.warn("Failed to process APDU command", e);
            result = new ApduResult(StatusWord.UNKNOWN.toBytes());
        }
        return result;
    }

    @Override
    public void close() {
        // The flag makes repeated calls harmless. The connection is closed only if it is still
        // open, and the flag is cleared either way.
        if (this.sessionOpen) {
            if (this.secureElementConnection.isConnectionOpen()) {
                this.secureElementConnection.close();
            }

            this.sessionOpen = false;
        }

    }

    @Override
    public boolean isSessionOpen() {
        // Both checks are needed because the connection can close independently of this session.
        return this.sessionOpen && this.secureElementConnection.isConnectionOpen();
    }

    private void checkSessionOpen() {
        if (!this.isSessionOpen()) {
            LOG.warn("Verify session inactive: Secure element session is not open, throwing API exception");
            throw new IllegalStateException("Session is closed!");
        }
    }

}
