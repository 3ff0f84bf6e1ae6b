package com.elrevia.core.api;

import android.content.Intent;
import android.util.Pair;

import com.calrolix.lokplatform.persistence.PersistentStoreException;
import com.calrolix.secureelement.SeConnection;
import com.calrolix.secureelement.SeConnectionException;
import com.elrevia.params.ConfirmationMethod;
import com.elrevia.params.Property;
import com.elrevia.params.WalletApplication;
import com.elrevia.sdk.exceptions.DataIncompatibleException;
import com.elrevia.sdk.exceptions.SETypeNotSupportedException;
import com.elrevia.sdk.exceptions.UserNotRegisteredException;
import com.elrevia.sdk.exceptions.WalletApplicationNotFoundException;
import com.elrevia.sdk.listeners.RegistrationListener;
import com.elrevia.sdk.listeners.TechnologiesListener;
import com.elrevia.sdk.storage.ConnectStore;
import com.elrevia.server.exceptions.ServerParamException;
import com.elrevia.server.listeners.ConnectionListener;
import com.legic.ble.extensions.SdkListener;

import java.util.List;

/**
 * The wallet of mobile access cards: registration with the server, synchronisation of the cards,
 * and activation of a card for a BLE reader. {@link IDConnectFactory} hands one out.
 */
public interface IDConnectManager {

    void activateCard(String cardId, int seType) throws SeConnectionException, WalletApplicationNotFoundException, SETypeNotSupportedException;

    void addApp(ConnectionListener cl, String walletApplication) throws ServerParamException;

    void addApp(ConnectionListener cl, String walletApplication, List<Pair<String, String>> params) throws ServerParamException;

    void completeRegistration(RegistrationListener l, String tan) throws ServerParamException;

    void deactivateAllCards() throws SeConnectionException;

    void deactivateCard(String cardId, int seType) throws SeConnectionException, WalletApplicationNotFoundException, SETypeNotSupportedException;

    void finalise();

    List<WalletApplication> getAllCards() throws PersistentStoreException, DataIncompatibleException;

    String getConfigParam(String key);

    ConnectStore getPersistentStore();

    SdkListener getSDKListener();

    String getSKDVersion();

    void handlePushMessage(Intent intent) throws SETypeNotSupportedException, ServerParamException;

    void registerWallet(RegistrationListener l, List<Property> properties, String rsePublicSeId, ConfirmationMethod confirmationMethod) throws ServerParamException;

    void removeApp(ConnectionListener cl, String walletApplication, int seType) throws ServerParamException;

    void requestAvailableTechnologies(TechnologiesListener l);

    void sendMessageToBleReader(int code, byte[] data) throws SETypeNotSupportedException;

    void setBLEPlugin(SeConnection bl);

    void setConfigParam(String key, String value) throws SETypeNotSupportedException;

    void setGCMToken(String token);

    void setPassword(String password);

    void setServerURL(String url);

    void setUsername(String username);

    void setWalletID(String walletId);

    void synchronize() throws ServerParamException, UserNotRegisteredException;

    void unregisterWallet(ConnectionListener cl) throws ServerParamException;
}
