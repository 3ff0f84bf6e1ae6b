/*
 * Registers a new account, then logs it in and reports the logged-in user through one callback.
 * execute refuses when StandardProfile already reports a connection, stores the request and
 * mobile, and calls step1_register. Its onNext builds a temporary User from the response and the
 * request password and passes it to step2_login. The user from the login result is then filled
 * with the registration fields from the stored request before succeed. Errors thrown synchronously
 * and errors delivered to onError both end in failed.
 */
package com.telnodex.profile.service.impl.operation;

import android.content.Context;

import com.telnodex.ana.api.IProfileApiManager;
import com.telnodex.ana.exception.AnaErrorCode;
import com.telnodex.ana.model.enums.UserState;
import com.telnodex.ana.model.impl.LoginRequest;
import com.telnodex.ana.model.impl.RegisterRequest;
import com.telnodex.ana.model.impl.RegisterResponse;
import com.telnodex.commons.exception.SakErrorException;
import com.telnodex.commons.service.ICallback;
import com.telnodex.profile.model.impl.LoginResult;
import com.telnodex.profile.model.impl.Mobile;
import com.telnodex.profile.model.impl.User;
import com.telnodex.profile.service.StandardProfile;

import rx.Subscriber;

public class RegisterUserOperation extends ProfileOperation {

	private IProfileApiManager mProfileApiManager;
	/**
	 * The original registration request, which step2_login reads after login completes to copy
	 * email, names, password and language onto the result.
	 */
	private RegisterRequest mRequest;
	/**
	 * Mobile given to execute and handed on to the login step.
	 */
	private Mobile mCurrentMobile;

	public RegisterUserOperation(IProfileApiManager profileApiManager) {
		mProfileApiManager = profileApiManager;
	}
	
	/*************************************************************/
	/************************** EXECUTION ************************/
	/*************************************************************/
	public void execute(final Context context, RegisterRequest request, Mobile mobile, final ICallback<User> callback) {

		// The connection check runs before any request is sent; when it fails, the callback gets
		// USER_ALREADY_LOGGED and the fields keep their previous values.
		try {
			// Check that is not already logged
			if (StandardProfile.getInstance().isConnected()) throw AnaErrorCode.generateAnaException(AnaErrorCode.USER_ALREADY_LOGGED, "User already connected");

			mRequest = request;
			mCurrentMobile = mobile;
			step1_register(context, request, callback);
		} catch (SakErrorException profileException) {
			failed(profileException, callback);
		}
	}
	
	/**
	 * First step : send profile
	 */
	private void step1_register(final Context context, final RegisterRequest request, final ICallback<User> callback) {

		try {
			mProfileApiManager.registerUser(request, new Subscriber<RegisterResponse>() {
				@Override
				public void onCompleted() {}

				@Override
				public void onError(Throwable e) {
					RegisterUserOperation.this.failed(AnaErrorCode.convert("Failed to register user", e), callback);
				}

				@Override
				public void onNext(RegisterResponse registerResponse) {

					// This user starts in the DISABLE state with the password taken from the
					// request. It is only used to build the login request from its email and
					// password, and the callback receives the user returned by login instead.
					User user = new User(registerResponse.getUserId(), registerResponse.getLogin(), request.getPassword(), UserState.DISABLE);
					user.updateWithProfile(registerResponse);
					step2_login(context, user, callback);
				}
			});
		} catch (SakErrorException profileException) {
			failed(profileException, callback);
		}
	}
	
	/**
	 * Second step: Login
	 */
	private void step2_login(Context context, final User user, final ICallback<User> callback) {
		LoginUserOperation loginUserOperation = new LoginUserOperation(mProfileApiManager);
		LoginRequest request = new LoginRequest();
		request.setEmail(user.getEmail());
		request.setPassword(user.getPassword());
		loginUserOperation.execute(context, request, mCurrentMobile, new ICallback<LoginResult>() {
			@Override
			public void succeed(LoginResult result) {
				
				// The assignments below overwrite what login returned, so the callback sees the
				// values given at registration.
				User myUser = result.getUser();
				
				// Complete user profile with the registration values
				myUser.setEmail(mRequest.getEmail());
				myUser.setFirstname(mRequest.getFirstname());
				myUser.setLastname(mRequest.getLastname());
				myUser.setPassword(mRequest.getPassword());
				myUser.setLanguageCode(mRequest.getLanguageCode());
				
				success(myUser, callback);
			}

			@Override
			public void failed(SakErrorException profileException) {
				// Login errors are forwarded unchanged, with no conversion message added.
				RegisterUserOperation.this.failed(profileException, callback);
			}
		});
	}
	
	/*************************************************************/
	/*********************** SUCCESS & FAILURE *******************/
	/*************************************************************/
	private void success(User user, final ICallback<User> callback) {
		
		if (callback != null) {
			callback.succeed(user);
		}
	}
	
	private void failed(SakErrorException profileException, ICallback<User> callback) {
		if (callback != null) {
			callback.failed(profileException);
		}
	}
}
