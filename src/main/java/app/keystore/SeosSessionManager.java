/*
 * Runs operations over one secure element connection. Each operation first opens it through
 * openConnection, which waits while another user holds it, then selects the Seos applet and starts
 * a session or reader session, or runs an offline APDU script. The session methods keep the
 * connection open on success and close it only on failure, while executeOfflineScript always
 * closes it. Uninstall and vault clearing call the connection directly without opening it.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnectionException;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.SeosConnection;
import com.assaabloy.seos.access.SeosOfflineScriptExecutor;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeosSessionManager {

    private static final Logger log = LoggerFactory.getLogger(SeosSessionManager.class);

    /**
     * These defaults apply to the open retry policy until setRetryPolicy replaces them.
     */
    private static final int defaultTimeoutMs = 2000;
    private static final int defaultRetries = 20;

    private final SeosConnection seosConnection;

    private final SecureElementConnection connection;
    private int retries = defaultRetries;
    private int timeoutMs = defaultTimeoutMs;

    public byte[] getAppletAid() {
        return SeosConstants.getSeosAppletAid();
    }

    public SeosSessionManager(SecureElementConnection connection) {
        this.connection = connection;
        // SeosConnection wraps the same connection object, so sessions it establishes use the
        // channel this manager opens.
        seosConnection = new SeosConnection(connection);
    }

    public Session openSession(SessionParameters sessionParameters) throws SessionException {
        openConnection(connection, timeoutMs, retries);
        try {
            connection.select(SeosConstants.getSeosAppletAid(), false);
            // On success the connection stays open and is handed to the GuardedSession together
            // with the established session.
            return new GuardedSession(connection, seosConnection.establishSession(sessionParameters));
        } catch (IOException e) {
            // An IOException from select or session setup is wrapped after closing, so a failed
            // open does not leave the connection held.
            connection.close();
            throw new SecureElementConnectionException("Failed to open seos session", e);
        } catch (SessionException | RuntimeException e) {
            connection.close();
            throw e;
        }
    }

    public ReaderSession openReaderSession(final byte[] serverCryptogram, final boolean keepConnected) {
        openConnection(connection, timeoutMs, retries);
        try {
            // There is no select here; SeosReaderSession receives the open connection, the server
            // cryptogram and keepConnected.
            return new SeosReaderSession(connection, serverCryptogram, keepConnected);
        } catch (IOException e) {
            connection.close();
            throw new SecureElementConnectionException("Failed to open reader session", e);
        } catch (RuntimeException e) {
            connection.close();
            throw e;
        }
    }

    public OfflineScriptResult executeOfflineScript(OfflineScript script) {
        openConnection(connection, timeoutMs, retries);
        List<ApduResult> result;
        try {
            connection.select(getAppletAid(), false);
            SeosOfflineScriptExecutor scriptExecutor = new SeosOfflineScriptExecutor(connection);
            result = scriptExecutor.execute(script.getApduCommands());
        } catch (IOException e) {
            throw new ApiException(InternalErrorCode.SECURE_ELEMENT_ERROR, e, "Failed to execute server script");
        } finally {
            // Closing in finally releases the connection after success or any failure.
            connection.close();
        }
        return new OfflineScriptResult(result);
    }

    public SecureElementConnection.UninstallResult uninstall(AsynchronousUninstallParameters uninstallParameters) {
        try {
            return connection.uninstall(uninstallParameters);
        } catch (Exception e) {
            log.error("Uninstall failed", e);
            // Any failure, checked or unchecked, is logged and reported as FAILED instead of being
            // thrown.
            return SecureElementConnection.UninstallResult.FAILED;
        }
    }

    public boolean clearVault() {
        return connection.removeVault();
    }

    /**
     * Uses retries as a total wait budget in milliseconds: each busy attempt sleeps timeoutMs and
     * subtracts it, and at least one attempt is always made. With retries 100 and timeoutMs 40,
     * three attempts run (leaving budgets of 60, 20, then -20) before SDK_BUSY is thrown.
     */
    public void openConnection(SecureElementConnection secureElementConnection, int retries, int timeoutMs) {
        do {
            // Checking and opening under the connection's lock keeps two threads from both seeing
            // it closed and both opening it.
            synchronized (secureElementConnection) {
                if (!secureElementConnection.isConnectionOpen())  {
                    secureElementConnection.open();
                    return;
                }
            }
            try {
                log.debug("openConnection failed, sleeping...");
                Thread.sleep(timeoutMs);
            } catch (InterruptedException e) {
                log.warn("Unable to sleep", e);
            }
            retries -= timeoutMs;
        } while (retries > 0);

        throw new ApiException(InternalErrorCode.SDK_BUSY, "Failed to open secure element connection");
    }

    public void setRetryPolicy(int retries, int timeout) {
        // Stored values take effect on later calls that open the connection.
        this.retries = retries;
        this.timeoutMs = timeout;
    }
}
