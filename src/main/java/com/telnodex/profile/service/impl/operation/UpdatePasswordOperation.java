/*
 * Sends a password change for a user. Once the API emits its result, it stores credentials built
 * from the user's email and the new password, then reports success. execute keeps the user and
 * request in fields so success can read them after the asynchronous call. Errors from onError or a
 * synchronous SakErrorException go to failed and leave the stored token untouched.
 */
package com.telnodex.profile.service.impl.operation;

import com.telnodex.ana.api.IProfileApiManager;
import com.telnodex.ana.exception.AnaErrorCode;
import com.telnodex.ana.model.impl.UpdatePasswordRequest;
import com.telnodex.commons.exception.SakErrorException;
import com.telnodex.commons.service.ICallback;
import com.telnodex.profile.model.impl.User;

import rx.Subscriber;

public class UpdatePasswordOperation extends ProfileOperation {

	private IProfileApiManager mProfileApiManager;
	private UpdatePasswordRequest mRequest;
	/**
	 * Only its email is used, when the new credentials are stored on success; it must be non-null
	 * by then.
	 */
	private User mUser;
	
	public UpdatePasswordOperation(IProfileApiManager profileApiManager) {
		mProfileApiManager = profileApiManager;
	}

	/*************************************************************/
	/************************** EXECUTION ************************/
	/*************************************************************/
	public void execute(User user, UpdatePasswordRequest request, ICallback<Void> callback) {

		mRequest 		= request;
		mUser   		= user;
		
		step1_updatePassword(callback);
	}
	
	/**
	 * First step : send new password
	 */
	private void step1_updatePassword(final ICallback<Void> callback) {

		try {
			mProfileApiManager.updatePassword(mRequest, new Subscriber<Void>() {
				@Override
				public void onCompleted() {}

				@Override
				public void onError(Throwable e) {
					UpdatePasswordOperation.this.failed(AnaErrorCode.convert("Failed to update password", e), callback);
				}

				@Override
				public void onNext(Void emailJson) {
					// Success is tied to onNext, so a completion without a value reports nothing
					// and stores nothing.
					UpdatePasswordOperation.this.success(callback);
				}
			});
			
		} catch (SakErrorException profileException) {
			failed(profileException, callback);
		}
	}
	
	/*************************************************************/
	/*********************** SUCCESS & FAILURE *******************/
	/*************************************************************/
	private void success(ICallback<Void> callback) {
		
		// Password has been updated, remember that!
		mProfileApiManager.setUserToken(mUser.getEmail(), mRequest.getNewPassword(), null);
				
		// The credentials are stored even when the callback is null, and always before succeed is
		// called.
		if (callback != null) {
			callback.succeed(null);
		}
	}
	
	private void failed(SakErrorException profileException, ICallback<Void> callback) {
		if (callback != null) {
			callback.failed(profileException);
		}
	}
}
