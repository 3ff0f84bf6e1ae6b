/*
 * Reads the keys stored on the secure element by opening an admin session, running a list-ADF
 * command, checking its result and turning each returned OID and metadata pair into a MobileKey.
 * The session is opened and closed within each call, so no session state is kept between calls.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.util.SeosException;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class KeyListReader {

    private final SeosSessionManager sessionSource;

    public KeyListReader(SeosSessionManager sessionSource) {
        this.sessionSource = sessionSource;
    }

    public List<MobileKey> listKeys() throws SessionException {
        return fetchKeys(false);
    }

    public List<MobileKey> listAllKeys() throws SessionException {
        return fetchKeys(true);
    }

    /**
     * The finally block closes the session even when listing or conversion fails; session stays
     * null if openSession throws, so nothing is closed then.
     */
    private List<MobileKey> fetchKeys(boolean listAll) throws SessionException {
        Session session = null;
        try {
            session = sessionSource.openSession(MobileKeys.ADMIN_SESSION_PARAMS);
            final Map<Oid, Metadata> adfMap = listAdfMetadata(session, listAll);
            return toMobileKeys(adfMap);
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    /**
     * A SeosException becomes a SecureElementException; any other exception, including one raised
     * by the result check, is wrapped as an ApiException with UNKNOWN_ERROR.
     */
    private Map<Oid, Metadata> listAdfMetadata(Session session, boolean listAll) {
        try {
            // The second listAdf argument carries the listAll flag, which is the only difference
            // between listKeys and listAllKeys.
            final CommandResult result = session.execute(Commands.listAdf(true, listAll));
            CommandResultChecker.checkResult(result, "List keys");
            final Map<Oid, Metadata> adfMap = (Map<Oid, Metadata>) result.responseData();
            return adfMap;
        } catch (SeosException e) {
            throw new SecureElementException("Failed to list ADF", e);
        } catch (Exception e) {
            throw new ApiException(InternalErrorCode.UNKNOWN_ERROR, e);
        }
    }

    /**
     * Keys come out in the map's iteration order; an empty map gives an empty list.
     */
    private List<MobileKey> toMobileKeys(Map<Oid, Metadata> map) {
        final List<MobileKey> mobileKeyList = new LinkedList<>();
        for (Map.Entry<Oid, Metadata> entry : map.entrySet()) {
            mobileKeyList.add(new MobileKey(entry.getKey(), entry.getValue()));
        }
        return mobileKeyList;
    }
}
