package com.elrevia.core.api;

import android.content.Context;

import com.calrolix.secureelement.SeConnectionException;
import com.elrevia.core.IDConnectManagerImpl;
import com.elrevia.params.ProfileIDs;
import com.elrevia.params.PushTypes;
import com.elrevia.sdk.listeners.BLEListener;
import com.elrevia.sdk.listeners.SeUIListener;
import com.elrevia.sdk.listeners.SynchroniseListener;

import java.util.List;

/** Hands out the {@link IDConnectManager}: the core is initialised with these arguments. */
public final class IDConnectFactory {

    private IDConnectFactory() {
    }

    public static IDConnectManager createIDConnectManager(Context ctx, SynchroniseListener ol, String serverUrl, String baseUrl, PushTypes pushEvent, List<ProfileIDs> profileIDs, BLEListener bll, SeUIListener renderer) throws SeConnectionException {
        return new IDConnectManagerImpl(ctx, ol, serverUrl, baseUrl, pushEvent, profileIDs, bll, renderer);
    }
}
