/*
 * Provides a single entry point that coordinates two singleton services: StandardProfile for the
 * user account, mobiles, emails and reservations, and StandardKey for mobile keys. Starting
 * registers this object on the default EventBus and then starts both services, and the caller is
 * told of success only once both report started. Most account and key operations first require a
 * connected profile user and, as a side effect, connect the key service with that user and current
 * mobile. Two sticky event handlers keep the key service's connection in step with the mobile's
 * activation and mark issued reservation keys as delivered. Errors are passed to the caller's
 * callback whenever one is given, not thrown.
 */
package ariane.sak.service.impl;

import android.content.Context;

import ariane.keyhelper.event.RefreshKeyEvent;
import ariane.keyhelper.event.ScanKeyEvent;
import ariane.keyhelper.service.StandardKey;
import ariane.sak.service.ISakHelper;

import com.telnodex.ana.exception.AnaErrorCode;
import com.telnodex.ana.model.IApiMobile;
import com.telnodex.ana.model.IApiReservation;
import com.telnodex.ana.model.IEmail;
import com.telnodex.ana.model.IKey;
import com.telnodex.ana.model.IMetaKey;
import com.telnodex.ana.model.IUser;
import com.telnodex.ana.model.enums.KeyStatusEnum;
import com.telnodex.ana.model.enums.MobileStatus;
import com.telnodex.ana.model.impl.MobileKeyDataJson;
import com.telnodex.commons.exception.SakErrorException;
import com.telnodex.commons.logger.LoggerHelper;
import com.telnodex.commons.service.ICallback;
import com.telnodex.commons.service.IProgressCallback;
import com.telnodex.commons.utils.ISettings;
import com.telnodex.profile.event.UserEvent;
import com.telnodex.profile.model.impl.IReservation;
import com.telnodex.profile.service.StandardProfile;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds no state of its own besides the logger; every started, connected or cached value is read
 * from the two singletons on each call.
 */
public class SakHelper implements ISakHelper
{
	/**
	 * Serves both as the logger tag and as the service name passed to startLoggerForService.
	 */
	private static final String TAG = "SakHelper";

	private final LoggerHelper mLogger = new LoggerHelper(TAG, true);

	@Override
	public void enableHelper(Context context, ISettings settings, ICallback<Void> listener)
	{
		try
		{
			// Logging for this service is set up from the "logger" sub-preference before anything
			// else, so the settings dump on the next line goes through it.
			LoggerHelper.startLoggerForService(TAG, settings.getSubPreference("logger"));
			mLogger.sV("[enableProfileHelper]", settings);

			// EventBus.register throws if the same subscriber is registered twice, so the guard
			// lets enableHelper be called again. Because both subscriptions are sticky, the last
			// posted UserEvent and RefreshKeyEvent are delivered as soon as registration happens.
			if(!EventBus.getDefault().isRegistered(this))
				EventBus.getDefault().register(this);

			// Throws HELPER_ALREADY_STARTED only when both services are already started; a
			// half-started state passes and both services are asked to start again.
			validStartMethod();

			// Both services start with the same listener; each success path calls finishStarting,
			// and each failure goes straight to the listener through failedStarting.
			startKeyHelper(context, settings, listener);
			startProfileHelper(context, settings, listener);
		}
		catch(SakErrorException exception)
		{
			// Only the SakErrorException from validStartMethod reaches here; failures from the two
			// services arrive later through their callbacks.
			if(listener != null)
				listener.failed(exception);
		}
	}

	@Override
	public void disableHelper()
	{
		mLogger.d("[stop] stop SKL");

		EventBus.getDefault().unregister(this);

		// Each service is disabled only if it reports itself started, so stopping a partly started
		// helper is allowed.
		stopKeyHelper();
		stopProfileHelper();
	}

	@Override
	public boolean isStarted()
	{
		// True only when both services report started; finishStarting and validStartMethod rely on
		// this combined value.
		return StandardProfile.getInstance().isStarted() && StandardKey.getInstance().isStarted();
	}

	@Override
	public boolean isConnected()
	{
		// Connection is judged from the profile alone; the key service is brought in line lazily
		// by userIsConnected and by receiveUserEvent.
		return StandardProfile.getInstance().isConnected();
	}

	@Override
	public IUser getConnectedUser()
	{
		return StandardProfile.getInstance().getConnectedUser();
	}

	@Override
	public void connectUser(String login, String password, String pushToken,
			ICallback<IUser> callback)
	{
		StandardProfile.getInstance().connectUser(login, password, pushToken, callback);
	}

	@Override
	public void connectUser(String login, String password, String mobileName, String pushToken,
			ICallback<IUser> callback)
	{
		StandardProfile.getInstance().connectUser(login, password, mobileName, pushToken, callback);
	}

	@Override
	public void registerUser(IUser user, String pushToken, ICallback<IUser> callback)
	{
		StandardProfile.getInstance().registerUser(user, pushToken, callback);
	}

	@Override
	public void registerUser(IUser user, String mobile_name, String pushToken,
			ICallback<IUser> callback)
	{
		StandardProfile.getInstance().registerUser(user, mobile_name, pushToken, callback);
	}

	@Override
	public void registerUser(String email, String password, String firstname, String lastname,
			String locale, String mobile_name, String pushToken, ICallback<IUser> callback)
	{
		StandardProfile.getInstance().registerUser(email, password, firstname, lastname, locale,
				mobile_name, pushToken, callback);
	}

	@Override
	public void registerUser(String email, String password, String firstname, String lastname,
			String locale, String pushToken, ICallback<IUser> callback)
	{
		StandardProfile.getInstance().registerUser(email, password, firstname, lastname, locale,
				pushToken, callback);
	}

	@Override
	public void registerEmailSuccess(String id, String token, final ICallback<Void> callback)
	{
		// The callback is wrapped so that a null callback is simply ignored; this call does not
		// require a connected user.
		StandardProfile.getInstance().registerUserEmailSuccess(id, token, new ICallback<Void>()
		{
			@Override
			public void succeed(Void nothing)
			{
				if(callback != null)
					callback.succeed(null);
			}

			@Override
			public void failed(SakErrorException exception)
			{
				if(callback != null)
					callback.failed(exception);
			}
		});
	}

	@Override
	public void requestKey(Context context, IApiReservation reservation, ICallback<IKey> callback)
	{
		try
		{
			// Fails with USER_NOT_CONNECTED if no profile user is logged in, and otherwise makes
			// sure the key service is connected before the key request.
			userIsConnected();
			StandardKey.getInstance().requestKey(context, reservation, callback);
		}
		catch(SakErrorException e)
		{
			if(callback != null)
				callback.failed(e);
		}
	}

	@Override
	public void requestKey(Context context, String reservation_number,
			final ICallback<IKey> callback)
	{
		try
		{
			// Linear search by reservation number; there is no break, so if several reservations
			// share the number, the last one wins. A null list is treated like an empty one and
			// ends in BAD_PARAMETER.
			List<? extends IReservation> reservations = StandardProfile.getInstance()
					.getReservations();

			IReservation reservation_to_use = null;
			if(reservations != null)
				for(IReservation reservation : reservations)
				{
					if(reservation.getReservationNumber().equals(reservation_number))
						reservation_to_use = reservation;
				}
			if(reservation_to_use == null)
				throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER,
						"Reservation not found");

			// Goes through the IApiReservation overload, so the connection check runs there. On
			// success the reservations are refreshed before the caller hears anything, and the
			// caller gets the key only if that refresh succeeds. If the refresh fails, the caller
			// receives the refresh error even though a key was returned.
			requestKey(context, reservation_to_use, new ICallback<IKey>()
			{

				@Override
				public void succeed(final IKey key)
				{
					StandardProfile.getInstance().refreshReservations(
							new ICallback<List<? extends IReservation>>()
							{
								@Override
								public void succeed(List<? extends IReservation> reservation)
								{
									if(callback != null)
										callback.succeed(key);
								}

								@Override
								public void failed(SakErrorException exception)
								{
									if(callback != null)
										callback.failed(exception);
								}
							});
				}

				@Override
				public void failed(SakErrorException exception)
				{
					if(callback != null)
						callback.failed(exception);
				}
			});
		}
		catch(SakErrorException e)
		{
			if(callback != null)
				callback.failed(e);
		}
	}

	@Override
	public void logout(ICallback<Void> callback)
	{
		// The key service is disconnected right after the profile logout is requested, without
		// waiting for the logout callback.
		StandardProfile.getInstance().logout(callback);
		StandardKey.getInstance().disconnectUser();
	}

	private void startProfileHelper(Context context, ISettings settings, final ICallback<Void> listener)
	{
		mLogger.d("[startProfileHelper]", context, settings, listener);
		StandardProfile.getInstance().enableProfileHelper(context, settings, new ICallback<Void>()
		{
			@Override
			public void succeed(Void result)
			{
				mLogger.v("[startProfileHelper] OK");
				finishStarting(listener);
			}

			@Override
			public void failed(SakErrorException exception)
			{
				mLogger.e("[startProfileHelper] KO", exception);
				failedStarting(exception, listener);
			}
		});
	}

	private void startKeyHelper(Context context, ISettings settings, final ICallback<Void> listener)
	{
		mLogger.d("[startMobileKeyHelper]", context, settings, listener);
		StandardKey.getInstance().enableHelper(context, settings, new ICallback<Void>()
		{
			@Override
			public void succeed(Void result)
			{
				mLogger.v("[startCheckinHelper] OK");
				finishStarting(listener);
			}

			@Override
			public void failed(SakErrorException exception)
			{
				mLogger.e("[startCheckinHelper] KO", exception);
				failedStarting(exception, listener);
			}
		});
	}

	private void failedStarting(SakErrorException error, ICallback<Void> listener)
	{
		mLogger.e("[failedStarting] failed to start SDK");
		if(listener != null)
			listener.failed(error);
	}

	/**
	 * Reports success only when both services are started. Example: if the key service succeeds
	 * first, isStarted is still false and nothing is sent; when the profile service then succeeds,
	 * both are started and the listener's succeed runs.
	 */
	private void finishStarting(ICallback<Void> listener)
	{
		if(isStarted())
		{
			mLogger.v("[finishStarting] start SDK with success");
			if(listener != null)
				listener.succeed(null);
		}
	}

	private void stopKeyHelper()
	{
		mLogger.d("[stopKeyHelper]");
		if(StandardKey.getInstance().isStarted())
			StandardKey.getInstance().disableHelper();
	}

	private void stopProfileHelper()
	{
		mLogger.d("[stopCheckinHelper]");
		if(StandardProfile.getInstance().isStarted())
			StandardProfile.getInstance().disableProfileHelper();
	}

	/**
	 * Guards enableHelper; it uses the combined isStarted, so it rejects only a fully started
	 * helper.
	 */
	private void validStartMethod() throws SakErrorException
	{
		if(isStarted())
		{
			throw AnaErrorCode.generateAnaException(AnaErrorCode.HELPER_ALREADY_STARTED,
					"SDK Already Started");
		}
	}

	/**
	 * Precondition for most account and key operations. Besides throwing when the profile has no
	 * connected user, it connects the key service with the profile's user and current mobile if
	 * the key service is not yet connected.
	 */
	private void userIsConnected() throws SakErrorException
	{
		if(isConnected() == false)
		{
			throw AnaErrorCode.generateAnaException(AnaErrorCode.USER_NOT_CONNECTED,
					"User not connected");
		}

		if(StandardKey.getInstance().isConnected() == false)
			StandardKey.getInstance().connectUser(StandardProfile.getInstance().getConnectedUser(),
					StandardProfile.getInstance().getCurrentMobile());
	}

	/**
	 * Delivered on the main thread, including the last sticky UserEvent when this object
	 * registers. The key service is connected when the event's mobile is ACTIVATED and it is not
	 * yet connected. It is disconnected when the mobile is missing or not ACTIVATED while it is
	 * connected. In every other case nothing changes, so repeated events are harmless.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void receiveUserEvent(UserEvent event)
	{
		if(event.getCurrentMobile() != null
				&& event.getCurrentMobile().getMobileStatus() == MobileStatus.ACTIVATED
				&& StandardKey.getInstance().isConnected() == false)
			StandardKey.getInstance().connectUser(event.getCurrentUser(),
					event.getCurrentMobile());

		else if((event.getCurrentMobile() == null || event.getCurrentMobile().getMobileStatus() != MobileStatus.ACTIVATED)
				&& StandardKey.getInstance().isConnected() == true)
			StandardKey.getInstance().disconnectUser();
	}

	/**
	 * For each incoming key with a reservation number, finds a reservation with the same number
	 * that has an ISSUED mobile key entry and marks the first such entry DELIVERED. At most one
	 * entry changes per key. Example: one key for "R1" and reservation R1 with entries [DELIVERED,
	 * ISSUED, ISSUED] gives [DELIVERED, DELIVERED, ISSUED], one notification and one local save.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void receiveRefreshKeyEvent(RefreshKeyEvent event)
	{
		List<IMetaKey> keys = event.getKeys();
		List<? extends IReservation> reservations = getReservations();
		boolean isUpdated = false;

		// Nothing happens if either list is null or empty, so isUpdated stays false and nothing is
		// saved.
		if(keys != null && keys.size() > 0
				&& reservations != null
				&& reservations.size() > 0)
			for(IMetaKey k : keys)
			{
				// Java's break leaves only the innermost loop, so this flag carries the match out
				// of the reservation loop and moves on to the next key.
				boolean breakIt = false;
				if(k != null && k.getReservationNumber() != null)
					for(IReservation res : reservations)
					{
						if(res != null && res.getMobileKeyData() != null
								&& res.getMobileKeyData().size() > 0)
						{
							// Mark the first issued key of the matching reservation as delivered
							for(MobileKeyDataJson r : res.getMobileKeyData())
								if(r != null
										&& k.getReservationNumber().equals(
												res.getReservationNumber())
										&& r.getMobileKeyStatus() == KeyStatusEnum.ISSUED)
								{
									// The reservation object held by the profile is changed in
									// place; this change is what saveReservationsInLocal persists
									// below.
									r.setMobileKeyStatus(KeyStatusEnum.DELIVERED);
									// The key service is told the key reached this reservation;
									// both callback branches only log, so a failure here does not
									// undo the status change.
									StandardKey.getInstance().notifyRequestKeySuccess(res, k,
											new ICallback<IMetaKey>()
											{
												@Override
												public void succeed(IMetaKey result)
												{
													mLogger.d("[receiveRefreshKeyEvent] succeed : "
															+ result);
												}

												@Override
												public void failed(SakErrorException exception)
												{
													mLogger.e("[receiveRefreshKeyEvent] failed",
															exception);
												}
											});
									breakIt = true;
									isUpdated = true;
									break;
								}
						}
						if(breakIt)
							break;
					}
			}
		// Local storage is written only when at least one entry changed, and only once after all
		// keys have been processed.
		if(isUpdated)
			StandardProfile.getInstance().saveReservationsInLocal();
	}

	@Override
	public void postEmail(String email, final ICallback<IEmail> callback)
	{
		try
		{
			// The same pattern is used by the other account operations below: a failed connection
			// check and a failed server call both reach the caller's callback, and a null callback
			// drops the result.
			userIsConnected();
			StandardProfile.getInstance().postEmail(email, new ICallback<IEmail>()
			{
				@Override
				public void succeed(IEmail iEmail)
				{
					if(callback != null)
						callback.succeed(iEmail);
				}

				@Override
				public void failed(SakErrorException exception)
				{
					if(callback != null)
						callback.failed(exception);
				}
			});
		}
		catch(SakErrorException exception)
		{
			if(callback != null)
				callback.failed(exception);
		}
	}

	@Override
	public void deleteEmail(String email, final ICallback<Void> callback)
	{
		try
		{
			userIsConnected();
			StandardProfile.getInstance().deleteEmail(email, new ICallback<Void>()
			{
				@Override
				public void succeed(Void result)
				{
					if(callback != null)
						callback.succeed(null);
				}

				@Override
				public void failed(SakErrorException exception)
				{
					if(callback != null)
						callback.failed(exception);
				}
			});
		}
		catch(SakErrorException exception)
		{
			if(callback != null)
				callback.failed(exception);
		}
	}

	@Override
	public void deleteMobile(String mobileStableId, final ICallback<Void> callback)
	{
		try
		{
			userIsConnected();
			// The mobile is identified by its stable id; the key service connection is not touched
			// here.
			StandardProfile.getInstance().deleteMobile(mobileStableId, new ICallback<Void>()
			{
				@Override
				public void succeed(Void result)
				{
					if(callback != null)
						callback.succeed(null);
				}

				@Override
				public void failed(SakErrorException exception)
				{
					if(callback != null)
						callback.failed(exception);
				}
			});
		}
		catch(SakErrorException exception)
		{
			if(callback != null)
				callback.failed(exception);
		}
	}

	@Override
	public void updateUser(String firstname, String lastname, final ICallback<IUser> callback)
	{
		try
		{
			userIsConnected();
			StandardProfile.getInstance().updateUser(firstname, lastname, new ICallback<IUser>()
			{
				@Override
				public void succeed(IUser result)
				{
					if(callback != null)
						callback.succeed(result);
				}

				@Override
				public void failed(SakErrorException exception)
				{
					if(callback != null)
						callback.failed(exception);
				}
			});
		}
		catch(SakErrorException exception)
		{
			if(callback != null)
				callback.failed(exception);
		}
	}

	@Override
	public void deleteUser(final ICallback<Void> callback)
	{
		try
		{
			userIsConnected();
			// Only the profile-side delete is requested; the key service is not disconnected here.
			StandardProfile.getInstance().deleteUser(new ICallback<Void>()
			{
				@Override
				public void succeed(Void result)
				{
					if(callback != null)
						callback.succeed(null);
				}

				@Override
				public void failed(SakErrorException exception)
				{
					if(callback != null)
						callback.failed(exception);
				}
			});
		}
		catch(SakErrorException exception)
		{
			if(callback != null)
				callback.failed(exception);
		}
	}

	@Override
	public void resendConfirmation(final ICallback<Void> callback)
	{
		try
		{
			userIsConnected();
			StandardProfile.getInstance().resendConfirmation(new ICallback<Void>()
			{
				@Override
				public void succeed(Void result)
				{
					if(callback != null)
						callback.succeed(null);
				}

				@Override
				public void failed(SakErrorException exception)
				{
					if(callback != null)
						callback.failed(exception);
				}
			});
		}
		catch(SakErrorException exception)
		{
			if(callback != null)
				callback.failed(exception);
		}
	}

	@Override
	public void postEmailConfirmation(String email, final ICallback<Void> callback)
	{
		try
		{
			userIsConnected();
			StandardProfile.getInstance().postEmailConfirmation(email, new ICallback<Void>()
			{
				@Override
				public void succeed(Void result)
				{
					if(callback != null)
						callback.succeed(null);
				}

				@Override
				public void failed(SakErrorException exception)
				{
					if(callback != null)
						callback.failed(exception);
				}
			});
		}
		catch(SakErrorException exception)
		{
			if(callback != null)
				callback.failed(exception);
		}
	}

	@Override
	public void postEmailSuccess(String email, String id, String token, final ICallback<Void> callback)
	{
		// Unlike postEmail, this does not require a connected user.
		StandardProfile.getInstance().postEmailSuccess(email, id, token, new ICallback<Void>()
		{
			@Override
			public void succeed(Void result)
			{
				if(callback != null)
					callback.succeed(null);
			}

			@Override
			public void failed(SakErrorException exception)
			{
				if(callback != null)
					callback.failed(exception);
			}
		});
	}

	@Override
	public void updatePassword(String currentPwd, String newPwd, final ICallback<Void> callback)
	{
		try
		{
			userIsConnected();
			StandardProfile.getInstance().updatePassword(currentPwd, newPwd, new ICallback<Void>()
			{
				@Override
				public void succeed(Void result)
				{
					// After a password change the key service is disconnected and reconnected with
					// the profile's current user and mobile, and only then is the caller told of
					// success.
					StandardKey.getInstance().disconnectUser();
					StandardKey.getInstance().connectUser(
							StandardProfile.getInstance().getConnectedUser(),
							StandardProfile.getInstance().getCurrentMobile());

					if(callback != null)
						callback.succeed(null);
				}

				@Override
				public void failed(SakErrorException exception)
				{
					if(callback != null)
						callback.failed(exception);
				}
			});
		}
		catch(SakErrorException exception)
		{
			if(callback != null)
				callback.failed(exception);
		}
	}

	@Override
	public void forgotPassword(String email, final ICallback<Void> callback)
	{
		// No connection check, since this is used by a user who cannot log in.
		StandardProfile.getInstance().forgotPassword(email, new ICallback<Void>()
		{
			@Override
			public void succeed(Void result)
			{
				if(callback != null)
					callback.succeed(result);
			}

			@Override
			public void failed(SakErrorException exception)
			{
				if(callback != null)
					callback.failed(exception);
			}
		});
	}

	@Override
	public void resetPassword(String token, String id, String newPassword, final ICallback<Void> callback)
	{
		// No connection check; the token and id are passed through unchanged.
		StandardProfile.getInstance().resetPassword(token, id, newPassword, new ICallback<Void>()
		{
			@Override
			public void succeed(Void result)
			{
				if(callback != null)
					callback.succeed(result);
			}

			@Override
			public void failed(SakErrorException exception)
			{
				if(callback != null)
					callback.failed(exception);
			}
		});
	}

	@Override
	public void refreshReservations(final ICallback<List<? extends IReservation>> callback)
	{
		try
		{
			userIsConnected();
			StandardProfile.getInstance().refreshReservations(
					new ICallback<List<? extends IReservation>>()
					{
						@Override
						public void succeed(List<? extends IReservation> reservation)
						{
							if(callback != null)
								callback.succeed(reservation);
						}

						@Override
						public void failed(SakErrorException exception)
						{
							if(callback != null)
								callback.failed(exception);
						}
					});
			// The key refresh is started right after the reservation refresh is requested, not
			// after it completes, and its outcome does not affect the callback.
			StandardKey.getInstance().refreshKeys();
		}
		catch(SakErrorException e)
		{
			if(callback != null)
				callback.failed(e);
		}
	}

	@Override
	public void refreshUser(final ICallback<IUser> callback)
	{
		try
		{
			userIsConnected();
			StandardProfile.getInstance().refreshUser(new ICallback<IUser>()
			{
				@Override
				public void succeed(IUser user)
				{
					if(callback != null)
						callback.succeed(user);
				}

				@Override
				public void failed(SakErrorException exception)
				{
					if(callback != null)
						callback.failed(exception);
				}
			});
			// As in refreshReservations, keys are refreshed alongside the user refresh,
			// independent of its result.
			StandardKey.getInstance().refreshKeys();
		}
		catch(SakErrorException e)
		{
			if(callback != null)
				callback.failed(e);
		}
	}

	// =========================
	// Accessors
	// =========================

	@Override
	public int getNbKeys()
	{
		// The key count comes from the key service, while the other accessors read from the
		// profile service.
		return StandardKey.getInstance().getNbKeys();
	}

	@Override
	public List<? extends IEmail> getEmails()
	{
		return StandardProfile.getInstance().getEmails();
	}

	@Override
	public List<? extends IReservation> getReservations()
	{
		return StandardProfile.getInstance().getReservations();
	}

	@Override
	public List<? extends IApiMobile> getMobiles()
	{
		return StandardProfile.getInstance().getMobiles();
	}

	@Override
	public IApiMobile getCurrentMobile()
	{
		return StandardProfile.getInstance().getCurrentMobile();
	}

	// =========================
	// Key Helper
	// =========================
	@Override
	public void startKey(Context context, String reservation_number,
			final IProgressCallback<Void, ScanKeyEvent> callback)
	{
		try
		{
			// Same lookup as requestKey by number: the last reservation with a matching number is
			// used, and a missing one fails with BAD_PARAMETER.
			List<? extends IReservation> reservations = StandardProfile.getInstance().getReservations();

			IReservation reservation_to_use = null;
			if(reservations != null)
				for(IReservation reservation : reservations)
				{
					if(reservation.getReservationNumber().equals(reservation_number))
						reservation_to_use = reservation;
				}
			if(reservation_to_use == null)
				throw AnaErrorCode.generateAnaException(AnaErrorCode.BAD_PARAMETER,
						"Reservation not found");

			// The connection check is done by the overload being called here.
			startKey(context, reservation_to_use, callback);
		}
		catch(SakErrorException e)
		{
			if(callback != null)
				callback.failed(e);
		}
	}

	@Override
	public void startKey(Context context, IReservation reservation, IProgressCallback<Void, ScanKeyEvent> callback)
	{
		try
		{
			// Progress updates and the final result come from the key service through the same
			// callback.
			userIsConnected();
			StandardKey.getInstance().startKey(context, reservation, callback);
		}
		catch(SakErrorException e)
		{
			if(callback != null)
				callback.failed(e);
		}
	}

	@Override
	public void stopKey()
	{
		// Stops the key service without any connection check.
		StandardKey.getInstance().stopKey();
	}

}
