/*
 * Refreshes a user's account data by chaining asynchronous API calls: an optional login, then
 * profile, reservations, emails and mobiles, each started only from the previous call's onNext.
 * Results build up in one RefreshUserProgress object, which is reported to the callback at fixed
 * fractions (0.16, 0.32, 0.48, 0.64, 0.80, then 1.0) and finally passed to succeed. Any step's
 * error goes through failed, which turns the not-enabled error code into a success and forwards
 * every other error. The fields hold the state of a single run and are reset by execute.
 */
package com.telnodex.profile.service.impl.operation;

import android.content.Context;

import com.telnodex.ana.api.IProfileApiManager;
import com.telnodex.ana.exception.AnaErrorCode;
import com.telnodex.ana.model.IUser;
import com.telnodex.ana.model.enums.UserState;
import com.telnodex.ana.model.impl.ApiMobileJson;
import com.telnodex.ana.model.impl.EmailJson;
import com.telnodex.ana.model.impl.LoginRequest;
import com.telnodex.ana.model.impl.ReservationJson;
import com.telnodex.commons.exception.SakErrorException;
import com.telnodex.commons.service.ICallback;
import com.telnodex.commons.service.IProgressCallback;
import com.telnodex.profile.intern.RefreshUserProgress;
import com.telnodex.profile.model.impl.Email;
import com.telnodex.profile.model.impl.IReservation;
import com.telnodex.profile.model.impl.LoginResult;
import com.telnodex.profile.model.impl.Mobile;
import com.telnodex.profile.model.impl.Reservation;
import com.telnodex.profile.model.impl.User;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class RefreshUserCommand extends ProfileOperation {

	private IProfileApiManager mProfileApiManager;
	
	/**
	 * Current user. The login step replaces it with the logged-in user, and the profile step reads
	 * it for its state check.
	 */
	private User 			mUser;
	private Mobile 			mMobile;
	/**
	 * Collects the results of every step; the same instance goes to every progress and succeed
	 * call of a run.
	 */
	private RefreshUserProgress mProgress;

	public RefreshUserCommand(IProfileApiManager profileApiManager) {
		mProfileApiManager = profileApiManager;
	}
	
	/*************************************************************/
	/************************** EXECUTION ************************/
	/*************************************************************/
	public void execute(Context context, final User user, final Mobile mobile, final IProgressCallback<RefreshUserProgress, RefreshUserProgress> callback) {
	
		mUser = user;
		mMobile = mobile;
		// A fresh progress object for each run, so data from an earlier run on this instance is
		// not carried over.
		mProgress = new RefreshUserProgress();
		
		// A user with no id is treated as not logged in, so the run starts with a login. Otherwise
		// it goes straight to the profile call, and the 0.16 progress report is never sent.
		if (user.getUserId() == null) {
			step0_login(context, user, callback);
		} else {
			step1_getProfile(callback);
		}
	}

	/**
	 * First step: login if necessary
	 */
	private void step0_login(Context context, final User user, final IProgressCallback<RefreshUserProgress, RefreshUserProgress> callback) {

		// Login first
		LoginRequest request = new LoginRequest();
		request.setEmail(user.getEmail());
		request.setPassword(user.getPassword());

		// Remove the stored user token before logging in
		mProfileApiManager.removeUserToken();
		// Login is delegated to LoginUserOperation, which also gets the mobile given to execute.
		// On success its user replaces mUser, so the later steps use it.
		LoginUserOperation operation = new LoginUserOperation(mProfileApiManager);
		operation.execute(context, request, mMobile, true, new ICallback<LoginResult>() {
			@Override
			public void succeed(LoginResult result) {
				
				mUser = result.getUser();
				mProgress.setUser(result.getUser());
				// The current mobile is set only on this login path; when execute skips the login,
				// the new RefreshUserProgress keeps whatever it starts with.
				mProgress.setCurrentMobile(result.getMobile());

				if (callback != null) {
					callback.progress(0.16f, mProgress);
				}

				step1_getProfile(callback);
			}

			@Override
			public void failed(SakErrorException profileException) {
				// Login errors are converted under the profile message and still pass through
				// failed, so a not-enabled code coming from login also ends in success.
				RefreshUserCommand.this.failed(AnaErrorCode.convert("Failed to get Profile", profileException), callback);
			}
		});
	}

	/**
	 * Second step: Get user profile
	 */
	private void step1_getProfile(final IProgressCallback<RefreshUserProgress, RefreshUserProgress> callback) {

		try {
			
			// A disabled user stops the chain before any request is sent. The exception is caught
			// below, and failed reports success with only what the progress holds so far, for
			// example just the user and mobile from login.
			if (mUser.getUserState() == UserState.DISABLE) throw AnaErrorCode.generateAnaException(AnaErrorCode.USER_NOT_ENABLED, "User not enabled");
			
			// Get profile
			mProfileApiManager.getProfile(new Subscriber<IUser>() {
				// Steps advance only from onNext; if a call completes without emitting, no later
				// step runs and the callback gets neither succeed nor failed.
				@Override
				public void onCompleted() {}

				@Override
				public void onError(Throwable e) {
					RefreshUserCommand.this.failed(AnaErrorCode.convert("Failed to get Profile", e), callback);
				}

				@Override
				public void onNext(IUser user) {
		
					// The profile returned by the API replaces the login user in the progress,
					// while mUser keeps the earlier object.
					mProgress.setUser(user);
					
					if (callback != null) {
						callback.progress(0.32f, mProgress);
					}

					step2_getReservations(callback);
				}
			});

		} catch (SakErrorException e) {
			failed(e, callback);
		}
	}

	/**
	 * Third step: GET reservations
	 */
	private void step2_getReservations(final IProgressCallback<RefreshUserProgress, RefreshUserProgress> callback) {

		// Get reservations
		mProfileApiManager.getReservations(new Subscriber<List<ReservationJson>>() {
			@Override
			public void onCompleted() {}

			@Override
			public void onError(Throwable e) {
				RefreshUserCommand.this.failed(AnaErrorCode.convert("Failed to get reservations", e), callback);
			}

			@Override
			public void onNext(List<ReservationJson> reservationJsons) {

				// Each JSON reservation is copied into a new Reservation. An empty list is still
				// stored, and the chain moves on to the emails step.
				List<IReservation> reservations = new ArrayList<IReservation>();
				for (ReservationJson reservationJson : reservationJsons) {
					Reservation iReservation = new Reservation();
					iReservation.updateWithReservation(reservationJson);
					reservations.add(iReservation);
				}
				mProgress.setReservations(reservations);

				if (callback != null) {
					callback.progress(0.48f, mProgress);
				}

				step3_getEmails(callback);
			}
		});
	}

	/**
	 * Fourth step: GET emails
	 */
	private void step3_getEmails(final IProgressCallback<RefreshUserProgress, RefreshUserProgress> callback) {

		// Get user emails
		mProfileApiManager.getEmails(new Subscriber<List<EmailJson>>() {
			@Override
			public void onCompleted() {}

			@Override
			public void onError(Throwable e) {
				RefreshUserCommand.this.failed(AnaErrorCode.convert("Failed to get emails", e), callback);
			}

			@Override
			public void onNext(List<EmailJson> emailJsons) {

				// Same conversion as for reservations: each JSON email becomes a new Email in
				// input order.
				List<Email> emails = new ArrayList<Email>();
				for (EmailJson emailJson : emailJsons) {
					Email iEmail = new Email();
					iEmail.updateWithEmail(emailJson);
					emails.add(iEmail);
				}
				
				mProgress.setEmails(emails);

				if (callback != null) {
					callback.progress(0.64f, mProgress);
				}

				step4_getMobiles(callback);
			}
		});
	}
	
	/**
	 * Fifth step: GET mobiles
	 */
	private void step4_getMobiles(final IProgressCallback<RefreshUserProgress, RefreshUserProgress> callback) {

		// Get user mobiles
		mProfileApiManager.getMobiles(new Subscriber<List<ApiMobileJson>>() {
			@Override
			public void onCompleted() {}

			@Override
			public void onError(Throwable e) {
				RefreshUserCommand.this.failed(AnaErrorCode.convert("Failed to get mobiles", e), callback);
			}

			@Override
			public void onNext(List<ApiMobileJson> mobilesJsons) {

				// Each JSON mobile becomes a new Mobile; the list of mobiles is separate from the
				// mobile set at login.
				List<Mobile> mobiles = new ArrayList<Mobile>();
				for (ApiMobileJson mobileJson : mobilesJsons) {
					Mobile iMobile = new Mobile();
					iMobile.updateWithMobile(mobileJson);
					mobiles.add(iMobile);
				}
				
				mProgress.setMobiles(mobiles);

				if (callback != null) {
					callback.progress(0.80f, mProgress);
				}

				// After the 0.80 report, success adds the final 1.0 report before succeed.
				success(callback);
			}
		});
	}
	
	/*************************************************************/
	/*********************** SUCCESS & FAILURE *******************/
	/*************************************************************/
	private void success(IProgressCallback<RefreshUserProgress, RefreshUserProgress> callback) {
		
		// When the callback is null both calls are skipped, but every step before this one still
		// runs.
		if (callback != null) {
			callback.progress(1.0f, mProgress);
			callback.succeed(mProgress);
		}
	}
	
	/**
	 * Handles every error of the chain. Errors are compared by their numeric code, so any
	 * exception with the not-enabled code counts, whichever step raised it.
	 */
	private void failed(SakErrorException profileException, IProgressCallback<RefreshUserProgress, RefreshUserProgress> callback) {
		
		// A disabled user still ends the refresh successfully
		if (profileException.getErrorCode() == AnaErrorCode.USER_NOT_ENABLED.getCode()) {
			
			success(callback);
		} else if (callback != null) {
			callback.failed(profileException);
		}
	}
}
