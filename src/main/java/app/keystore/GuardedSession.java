/*
 * Wraps a secure element Session together with the connection it runs on, and forwards session
 * calls only while the wrapper is open. A local open flag, set at construction, is combined with
 * the inner session's own state. execute, reSelect and selectionResult throw an ApiException once
 * either of the two reports closed. Closing cannot be undone, and it shuts the session before the
 * connection.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.session.SessionBase;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.domain.SelectionResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GuardedSession implements Session, SessionBase {
	
    private final static Logger logger = LoggerFactory.getLogger(GuardedSession.class);

	private final SecureElementConnection connection;

	private final Session session;

	private boolean open;

	public GuardedSession(SecureElementConnection connection, Session session) {
		super();
		this.connection = connection;
		this.session = session;
		this.open = true;
	}

	@Override
	public <T> CommandResult<T> execute(Command<T> command) {
		checkOpen();
		return session.execute(command);
	}

	@Override
	public void reSelect(SessionParameters parameters) throws SessionException {
		checkOpen();
		session.reSelect(parameters);
	}

	@Override
	public SelectionResult selectionResult() {
		checkOpen();
		return session.selectionResult();
	}

	@Override
	public void close() {
		// The flag makes close idempotent: a second call does nothing, so the session and the
		// connection are each closed at most once.
		if (open) {
			open = false;
			session.close();
			connection.close();
		}
	}

	@Override
	public boolean isOpen() {
		// Delegates to isSessionOpen, so both interfaces get the same answer.
		return isSessionOpen();
	}

	@Override
	public boolean isSessionOpen() {
		return open && session.isOpen();
	}

	private void checkOpen() {
		if (!isSessionOpen()) {
			logger.warn("Verify session inactive: Secure element session is not open, throwing API exception");
			throw new ApiException(InternalErrorCode.API_SESSION_CLOSED);
		}
	}

}
