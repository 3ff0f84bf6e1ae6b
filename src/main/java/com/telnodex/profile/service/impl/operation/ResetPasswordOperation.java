/*
 * Resets a password using a token-bearing request and reports the outcome through an optional
 * callback. Success is signalled from onCompleted and onNext ignores its value, so the API call
 * needs no emitted item to count as successful.
 */
package com.telnodex.profile.service.impl.operation;

import com.telnodex.ana.api.IProfileApiManager;
import com.telnodex.ana.exception.AnaErrorCode;
import com.telnodex.ana.model.impl.ResetPasswordRequest;
import com.telnodex.commons.exception.SakErrorException;
import com.telnodex.commons.service.ICallback;

import rx.Subscriber;

public class ResetPasswordOperation extends ProfileOperation {

	private IProfileApiManager mProfileApiManager;
	
	public ResetPasswordOperation(IProfileApiManager profileApiManager) {
		mProfileApiManager = profileApiManager;
	}

	/*************************************************************/
	/************************** EXECUTION ************************/
	/*************************************************************/
	public void execute(ResetPasswordRequest resetPasswordRequest, ICallback<Void> callback) {

		// The token is unescaped first, turning every "%3D" into "="; a null token throws here
		// before any request is made.
		try {
			// Decode URL-encoded "=" in the token
			resetPasswordRequest.setToken(resetPasswordRequest.getToken().replaceAll("%3D", "="));
			
			mProfileApiManager.resetPassword(resetPasswordRequest, new Subscriber<Void>() {
				@Override
				public void onCompleted() {
					if (callback != null) {
						callback.succeed(null);
					}
				}

				@Override
				public void onError(Throwable e) {
					if (callback != null) {
						callback.failed(AnaErrorCode.convert("Failed to RESET password", e));
					}
				}

				@Override
				public void onNext(Void response) {}
			});

		} catch(SakErrorException profileException) {
			
			if (callback != null) {
				callback.failed(profileException);
			}
		}
	}
}
