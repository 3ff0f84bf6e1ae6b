/*
 * Exposes the IDConnectManager interface by forwarding each call to the ConnectCore singleton,
 * which the constructor initialises and then fetches. Most methods pass their arguments straight
 * through; getAllCards turns a ServerParamException into a null result, synchronize picks resync
 * or sync from stored state, and the SDK version string is fixed here. finalise releases the core
 * and clears the reference, so the object cannot be used afterwards.
 */
package com.elrevia.core;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.calrolix.lokplatform.persistence.PersistentStoreException;
import com.calrolix.secureelement.SeConnection;
import com.calrolix.secureelement.SeConnectionException;
import com.elrevia.core.api.IDConnectManager;
import com.elrevia.params.ConfirmationMethod;
import com.elrevia.params.ProfileIDs;
import com.elrevia.params.Property;
import com.elrevia.params.PushTypes;
import com.elrevia.params.WalletApplication;
import com.elrevia.sdk.exceptions.DataIncompatibleException;
import com.elrevia.sdk.exceptions.SETypeNotSupportedException;
import com.elrevia.sdk.exceptions.UserNotRegisteredException;
import com.elrevia.sdk.exceptions.WalletApplicationNotFoundException;
import com.elrevia.sdk.listeners.BLEListener;
import com.elrevia.sdk.listeners.RegistrationListener;
import com.elrevia.sdk.listeners.SeUIListener;
import com.elrevia.sdk.listeners.SynchroniseListener;
import com.elrevia.sdk.listeners.TechnologiesListener;
import com.elrevia.sdk.storage.ConnectStore;
import com.elrevia.server.exceptions.ServerParamException;
import com.elrevia.server.listeners.ConnectionListener;
import com.legic.ble.extensions.SdkListener;
import com.legic.core.ConnectCore;

import java.util.List;

public final class IDConnectManagerImpl implements IDConnectManager
{

	/**
	 * Set in the constructor and nulled by finalise; every other method dereferences it, so none
	 * may run after finalise.
	 */
	private ConnectCore sdk;

	/**
	 * initialise must run before getInstance so the returned core carries these listeners, URLs,
	 * push type and profile ids; an SeConnectionException from it propagates and no object is
	 * built.
	 */
	public IDConnectManagerImpl(Context ctx, SynchroniseListener ol, String serverUrl, String baseUrl, PushTypes pushEvent, List<ProfileIDs> profileIDs, BLEListener bll, SeUIListener renderer) throws SeConnectionException
	{
		ConnectCore.initialise(ctx, ol, serverUrl, baseUrl, pushEvent, profileIDs, bll, renderer);
		sdk = ConnectCore.getInstance();
	}

	@Override
	public void activateCard(String cardId, int seType) throws SeConnectionException, WalletApplicationNotFoundException, SETypeNotSupportedException
	{
		// seType is passed through unchecked; the declared not-found and not-supported exceptions
		// come from the core call.
		sdk.activateCard(cardId, seType);

	}

	@Override
	public void addApp(ConnectionListener cl, String walletApplication) throws ServerParamException
	{
		sdk.addApp(cl, walletApplication);

	}

	/**
	 * Overload that also forwards key/value pairs; the two-argument form uses the core overload
	 * without them.
	 */
	@Override
	public void addApp(ConnectionListener cl, String walletApplication, List<Pair<String, String>> params) throws ServerParamException
	{
		sdk.addApp(cl, walletApplication, params);

	}

	@Override
	public void completeRegistration(RegistrationListener l, String tan) throws ServerParamException
	{
		sdk.completeRegistration(l, tan);

	}

	@Override
	public void deactivateAllCards() throws SeConnectionException
	{
		sdk.deactivateAllCards();

	}

	@Override
	public void deactivateCard(String cardId, int seType) throws SeConnectionException, WalletApplicationNotFoundException, SETypeNotSupportedException
	{
		sdk.deactivateCard(cardId, seType);

	}

	@Override
	public void finalise()
	{
		// The core is finalised through the reference before the reference is dropped.
		sdk.finalise();
		sdk = null;
	}

	/**
	 * Asks the core with false; a ServerParamException yields null rather than a list, so callers
	 * must handle null, while store and data errors propagate.
	 */
	@Override
	public List<WalletApplication> getAllCards() throws PersistentStoreException, DataIncompatibleException
	{
		try
		{
			return sdk.getAllCards(false);
		} catch (ServerParamException e)
		{

		}
				
		return null;
		
	}

	@Override
	public String getConfigParam(String key)
	{
		return sdk.getConfigParam(key);
	}

	@Override
	public ConnectStore getPersistentStore()
	{
		return sdk.getPersistentStore();
	}

	@Override
	public SdkListener getSDKListener()
	{
		return sdk.getSdkListener();
	}

	/**
	 * Returns a fixed string; registerWallet passes the same literal, so both must change
	 * together.
	 */
	@Override
	public String getSKDVersion()
	{
		return "1.14.0.0";
	}

	@Override
	public void handlePushMessage(Intent intent) throws SETypeNotSupportedException, ServerParamException
	{
		sdk.handlePushMessage(intent);

	}

	@Override
	public void registerWallet(RegistrationListener l, List<Property> properties, String rsePublicSeId, ConfirmationMethod confirmationMethod) throws ServerParamException
	{
		// The version literal sent with the registration must match getSKDVersion.
		sdk.registerWallet(l, properties, rsePublicSeId, confirmationMethod, "1.14.0.0");		
	}

	@Override
	public void removeApp(ConnectionListener cl, String walletApplication, int seType) throws ServerParamException
	{
		sdk.removeApp(cl, walletApplication, seType);		
	}

	@Override
	public void requestAvailableTechnologies(TechnologiesListener l)
	{
		sdk.requestAvailableTechnologies(l);
		
	}

	@Override
	public void sendMessageToBleReader(int code, byte[] data) throws SETypeNotSupportedException
	{
		sdk.sendMessageToBleReader(code, data);
		
	}

	@Override
	public void setBLEPlugin(SeConnection bl)
	{
		sdk.setBlePlugin(bl);		
	}

	@Override
	public void setConfigParam(String key, String value) throws SETypeNotSupportedException
	{
		sdk.setConfigParam(key, value);
	}

	@Override
	public void setGCMToken(String token)
	{
		sdk.setGcmToken(token);
	}

	@Override
	public void setPassword(String password)
	{
		sdk.setPassword(password);
	}

	@Override
	public void setServerURL(String url)
	{
		sdk.setServerUrl(url);
	}

	@Override
	public void setUsername(String username)
	{
		sdk.setUsername(username);
	}

	@Override
	public void setWalletID(String walletId)
	{
		sdk.setWalletId(walletId);
	}

	/**
	 * A required resync takes priority over the registration check: resynchronise when flagged,
	 * else a normal synchronise with false for a registered user, else UserNotRegisteredException.
	 */
	@Override
	public void synchronize() throws ServerParamException, UserNotRegisteredException
	{
		try
		{
			com.legic.core.storage.CoreStore store = sdk.getPersistentStore();
			
			if (store.isResyncRequired())
				sdk.resynchronise();
			else if (store.isUserRegistered())				
				sdk.synchronise(false);
			else
				throw new UserNotRegisteredException("Cannot complete action: synchronise");			
			
		} 
		catch (PersistentStoreException e)
		{
			// A store failure is reported the same way as an unregistered user.
			throw new UserNotRegisteredException("Cannot complete action: synchronise");
		}
		
	}

	@Override
	public void unregisterWallet(ConnectionListener cl) throws ServerParamException
	{
		sdk.unregisterWallet(cl);
	}
}
