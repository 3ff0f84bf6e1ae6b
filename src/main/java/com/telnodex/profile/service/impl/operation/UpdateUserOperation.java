/*
 * Sends a profile update for a user and merges the server's response into that same User object,
 * which is then returned through the callback. execute stores the user and request, and
 * step1_updateUser calls updateUser. Its onNext applies updateWithProfile before success hands
 * back mUser. Errors from onError or a synchronous SakErrorException reach failed, and the user
 * object is then left unchanged.
 */
package com.telnodex.profile.service.impl.operation;

import com.telnodex.ana.api.IProfileApiManager;
import com.telnodex.ana.exception.AnaErrorCode;
import com.telnodex.ana.model.impl.UpdateUserRequest;
import com.telnodex.ana.model.impl.UserResponse;
import com.telnodex.commons.exception.SakErrorException;
import com.telnodex.commons.service.ICallback;
import com.telnodex.profile.model.impl.User;

import rx.Subscriber;

public class UpdateUserOperation extends ProfileOperation {

	private IProfileApiManager mProfileApiManager;
	private UpdateUserRequest mRequest;
	/**
	 * The caller's instance is changed in place, so the caller's reference and the returned user
	 * are the same object.
	 */
	private User mUser;
	
	public UpdateUserOperation(IProfileApiManager profileApiManager) {
		mProfileApiManager = profileApiManager;
	}

	/*************************************************************/
	/************************** EXECUTION ************************/
	/*************************************************************/
	public void execute(User user, UpdateUserRequest request, ICallback<User> callback) {

		mRequest 		= request;
		mUser   		= user;
		
		step1_updateUser(callback);
	}
	
	/**
	 * First step : send profile
	 */
	private void step1_updateUser(final ICallback<User> callback) {

		try {
			mProfileApiManager.updateUser(mRequest, new Subscriber<UserResponse>() {
				@Override
				public void onCompleted() {}

				@Override
				public void onError(Throwable e) {
					UpdateUserOperation.this.failed(AnaErrorCode.convert("Failed to update user", e), callback);
				}

				@Override
				public void onNext(UserResponse response) {
					
					// The user changes only once a response arrives; a completion without a value
					// reports nothing and leaves it as it was.
					mUser.updateWithProfile(response);
					success(callback);
				}
			});
			
		} catch (SakErrorException profileException) {
			failed(profileException, callback);
		}
	}
	
	/*************************************************************/
	/*********************** SUCCESS & FAILURE *******************/
	/*************************************************************/
	private void success(ICallback<User> callback) {
		
		if (callback != null) {
			callback.succeed(mUser);
		}
	}
	
	private void failed(SakErrorException profileException, ICallback<User> callback) {
		
		if (callback != null) {
			callback.failed(profileException);
		}
	}
}
