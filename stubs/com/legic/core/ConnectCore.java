// Stand-in for com.legic.core.ConnectCore, the LEGIC Connect SDK core (outside code, no registry
// serves it): only the members IDConnectManagerImpl calls. It keeps the wallet's cards in a
// CoreStore, talks to SimulatedServer for registration and synchronisation and to SimulatedReader
// when a card is activated. Listeners are called on the caller's thread.
package com.legic.core;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.calrolix.lokplatform.persistence.PersistentStoreException;
import com.calrolix.secureelement.SeConnection;
import com.calrolix.secureelement.SeConnectionException;
import com.elrevia.params.AppStatus;
import com.elrevia.params.ConfirmationMethod;
import com.elrevia.params.ProfileIDs;
import com.elrevia.params.Property;
import com.elrevia.params.PropertyKeys;
import com.elrevia.params.PushTypes;
import com.elrevia.params.WalletApplication;
import com.elrevia.sdk.enums.PluginMessageTypes;
import com.elrevia.sdk.exceptions.DataIncompatibleException;
import com.elrevia.sdk.exceptions.SETypeNotSupportedException;
import com.elrevia.sdk.exceptions.WalletApplicationNotFoundException;
import com.elrevia.sdk.listeners.BLEListener;
import com.elrevia.sdk.listeners.RegistrationListener;
import com.elrevia.sdk.listeners.SeUIListener;
import com.elrevia.sdk.listeners.SynchroniseListener;
import com.elrevia.sdk.listeners.TechnologiesListener;
import com.elrevia.server.exceptions.ServerParamException;
import com.elrevia.server.listeners.ConnectionListener;
import com.legic.ble.extensions.SdkListener;
import com.legic.core.storage.CoreStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ConnectCore implements SdkListener {

    /** The reader's answer byte: 0x01 opens, 0x00 refuses. */
    private static final byte ACCESS_GRANTED = 0x01;
    private static final byte ACCESS_REFUSED = 0x00;

    private static ConnectCore instance;

    private final SynchroniseListener synchroniseListener;
    private final BLEListener bleListener;
    private final SeUIListener uiListener;
    private final List<ProfileIDs> profiles;
    private final CoreStore store = new CoreStore();
    private final Map<String, String> config = new HashMap<>();
    private final List<WalletApplication> cards = new ArrayList<>();
    private String serverUrl;
    private String username;
    private String password;
    private String walletId;
    private String gcmToken;
    private SeConnection blePlugin;
    private WalletApplication activeCard;
    private boolean replyToReader;

    private ConnectCore(String serverUrl, SynchroniseListener sl, List<ProfileIDs> profiles, BLEListener bl, SeUIListener ui) {
        this.serverUrl = serverUrl;
        this.synchroniseListener = sl;
        this.profiles = profiles == null ? new ArrayList<>() : new ArrayList<>(profiles);
        this.bleListener = bl;
        this.uiListener = ui;
    }

    public static void initialise(Context ctx, SynchroniseListener sl, String serverUrl, String baseUrl, PushTypes push, List<ProfileIDs> profiles, BLEListener bl, SeUIListener ui) throws SeConnectionException {
        instance = new ConnectCore(serverUrl, sl, profiles, bl, ui);
    }

    public static ConnectCore getInstance() {
        return instance;
    }

    public void finalise() {
        activeCard = null;
        instance = null;
    }

    public CoreStore getPersistentStore() {
        return store;
    }

    public SdkListener getSdkListener() {
        return this;
    }

    public String getConfigParam(String key) {
        return config.get(key);
    }

    public void setConfigParam(String key, String value) throws SETypeNotSupportedException {
        config.put(key, value);
    }

    public void setServerUrl(String url) {
        serverUrl = url;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setWalletId(String walletId) {
        this.walletId = walletId;
    }

    public void setGcmToken(String token) {
        gcmToken = token;
    }

    public void setBlePlugin(SeConnection plugin) {
        blePlugin = plugin;
    }

    /** The wallet's id on the server: the one set, else the user name. */
    private String wallet() throws ServerParamException {
        String url = store.getServerURL() != null ? store.getServerURL() : serverUrl;
        if (url == null || username == null || password == null) {
            throw new ServerParamException("server URL, user name and password are needed");
        }
        return walletId != null ? walletId : username;
    }

    public void requestAvailableTechnologies(TechnologiesListener l) {
        l.supportedTechnologies(new ArrayList<>(profiles));
    }

    public void registerWallet(RegistrationListener l, List<Property> properties, String rsePublicSeId, ConfirmationMethod method, String sdkVersion) throws ServerParamException {
        String phone = null;
        for (Property p : properties) {
            if (PropertyKeys.PHONE_NUMBER.getName().equals(p.getName())) {
                phone = p.getValue();
            }
        }
        if (phone == null) {
            l.fail(400, "phone number missing");
            return;
        }
        SimulatedServer.startRegistration(wallet(), phone);
        // the registration waits for the invitation code (completeRegistration)
        l.success(false, "PENDING");
    }

    public void completeRegistration(RegistrationListener l, String tan) throws ServerParamException {
        if (SimulatedServer.confirmRegistration(wallet(), tan)) {
            l.success(true, "REGISTERED");
        } else {
            l.fail(404, "unknown registration or code");
        }
    }

    public void unregisterWallet(ConnectionListener cl) throws ServerParamException {
        SimulatedServer.unregister(wallet());
        cards.clear();
        activeCard = null;
        try {
            store.saveUserRegistered(false);
        } catch (PersistentStoreException e) {
            cl.fail(500, e.getMessage());
            return;
        }
        cl.success();
    }

    public void synchronise(boolean full) throws ServerParamException {
        String id = wallet();
        synchroniseListener.synchronisationStarted();
        if (!SimulatedServer.isRegistered(id)) {
            synchroniseListener.synchronisationFailed(401, "wallet not registered");
            return;
        }
        List<WalletApplication> deployed = new ArrayList<>();
        for (SimulatedServer.IssuedCard c : SimulatedServer.cardsOf(id)) {
            deployed.add(new WalletApplication(c.walletAppId, c.qualifier, AppStatus.DEPLOYED, c.customParameters));
        }
        boolean changed = !ids(deployed).equals(ids(cards));
        cards.clear();
        cards.addAll(deployed);
        if (changed) {
            synchroniseListener.cardsUpdated();
        }
        synchroniseListener.synchronisationComplete();
    }

    public void resynchronise() throws ServerParamException {
        cards.clear();
        synchronise(true);
        store.saveResyncRequired(false);
    }

    private static List<String> ids(List<WalletApplication> apps) {
        List<String> ids = new ArrayList<>();
        for (WalletApplication a : apps) {
            ids.add(a.getWalletAppId());
        }
        return ids;
    }

    /** The wallet's cards; with refresh, synchronised with the server first. */
    public List<WalletApplication> getAllCards(boolean refresh) throws ServerParamException, PersistentStoreException, DataIncompatibleException {
        if (refresh) {
            synchronise(false);
        }
        return new ArrayList<>(cards);
    }

    public void addApp(ConnectionListener cl, String walletApplication) throws ServerParamException {
        addApp(cl, walletApplication, null);
    }

    /** Asks the server for one more card; it arrives with the next synchronisation. */
    public void addApp(ConnectionListener cl, String walletApplication, List<Pair<String, String>> params) throws ServerParamException {
        if (!SimulatedServer.isRegistered(wallet())) {
            cl.fail(401, "wallet not registered");
            return;
        }
        store.saveResyncRequired(true);
        cl.success();
    }

    public void removeApp(ConnectionListener cl, String walletAppId, int seType) throws ServerParamException {
        WalletApplication card = find(walletAppId, seType);
        if (card == null) {
            cl.fail(404, "no card " + walletAppId);
            return;
        }
        SimulatedServer.removeCard(wallet(), walletAppId);
        cards.remove(card);
        cl.success();
    }

    private WalletApplication find(String walletAppId, int qualifier) {
        for (WalletApplication c : cards) {
            if (c.getWalletAppId().equals(walletAppId) && c.getQualifier() == qualifier) {
                return c;
            }
        }
        return null;
    }

    /** A push from the server means new data waits: the wallet synchronises. */
    public void handlePushMessage(Intent intent) throws SETypeNotSupportedException, ServerParamException {
        synchronise(false);
    }

    /**
     * Makes the card the one the phone presents over BLE. With the reader in range: it polls,
     * reads the card file, waits for the app's reply (sendMessageToBleReader) and answers with
     * its decision in an IDC_MESSAGE.
     */
    public void activateCard(String walletAppId, int qualifier) throws SeConnectionException, WalletApplicationNotFoundException, SETypeNotSupportedException {
        if (!profiles.contains(ProfileIDs.BLE)) {
            throw new SETypeNotSupportedException("BLE was not requested");
        }
        WalletApplication card = find(walletAppId, qualifier);
        if (card == null) {
            throw new WalletApplicationNotFoundException("no card " + walletAppId);
        }
        activeCard = card;
        bleListener.success();
        if (!SimulatedReader.isInRange()) {
            return;
        }
        replyToReader = false;
        uiListener.onReceiveMessageFromReader(PluginMessageTypes.IDC_POLLING.getCode(), null);
        uiListener.onReceiveMessageFromReader(PluginMessageTypes.IDC_FILE_WAS_READ.getCode(), null);
        if (replyToReader && activeCard == card) {
            byte decision = SimulatedReader.opensFor(walletAppId) ? ACCESS_GRANTED : ACCESS_REFUSED;
            uiListener.onReceiveMessageFromReader(PluginMessageTypes.IDC_MESSAGE.getCode(), new byte[]{decision});
        }
    }

    public void deactivateCard(String walletAppId, int qualifier) throws SeConnectionException, WalletApplicationNotFoundException, SETypeNotSupportedException {
        WalletApplication card = find(walletAppId, qualifier);
        if (card == null) {
            throw new WalletApplicationNotFoundException("no card " + walletAppId);
        }
        if (activeCard == card) {
            activeCard = null;
        }
    }

    public void deactivateAllCards() throws SeConnectionException {
        activeCard = null;
    }

    public void sendMessageToBleReader(int code, byte[] data) throws SETypeNotSupportedException {
        if (!profiles.contains(ProfileIDs.BLE)) {
            throw new SETypeNotSupportedException("BLE was not requested");
        }
        SimulatedReader.receive(code, data);
        replyToReader = true;
    }
}
