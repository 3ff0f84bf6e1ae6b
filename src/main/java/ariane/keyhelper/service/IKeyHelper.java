/*
 * Contract of the key helper that callers reach through StandardKey: enable it with settings,
 * connect a user with an activated mobile, then request, scan, refresh and count keys across the
 * loaded modules. In KeyHelper, enableHelper must run first because it builds the API manager and
 * module list the other calls use, and connectUser must run before requestKey and refreshKeys do
 * anything.
 */
package ariane.keyhelper.service;

import android.content.Context;

import ariane.keyhelper.event.ScanKeyEvent;

import com.telnodex.ana.model.IApiMobile;
import com.telnodex.ana.model.IApiReservation;
import com.telnodex.ana.model.IKey;
import com.telnodex.ana.model.IMetaKey;
import com.telnodex.ana.model.IUser;
import com.telnodex.commons.service.ICallback;
import com.telnodex.commons.service.IProgressCallback;
import com.telnodex.commons.utils.ISettings;

public interface IKeyHelper {
    void enableHelper(Context context, ISettings settings, ICallback<Void> onEnableKeyHelperCallback);

    void disableHelper();

    boolean isStarted();

    void connectUser(IUser user, IApiMobile mobile);

    void disconnectUser();

    boolean isConnected();

    void requestKey(Context context, IApiReservation reservation, ICallback<IKey> requestKeyCallback);

    void startKey(Context context, IApiReservation reservation, IProgressCallback<Void, ScanKeyEvent> startKeyCallback);

    void stopKey();

    void refreshKeys();

    int getNbKeys();

    void notifyRequestKeySuccess(IApiReservation reservation, IMetaKey keyRequested, ICallback<IMetaKey> notifyRequestKeySuccessCallback);

    boolean hasKey(IApiReservation reservation);

    boolean hasEndpointId(String providerEndpointId);

    /**
     * KeyHelper returns the endpoint id of the first module whose key system matches, or null.
     */
    String getEndpointIdForProvider(String keySystem);
}
