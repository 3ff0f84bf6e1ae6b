/*
 * Confirms a registration by sending an email-success request with its token, and reports a Void
 * result. Each "%3D" in the token is turned back into "=" before the request is sent. Success is
 * signalled from onNext, so the call must emit once for the callback to hear of it.
 */
package com.telnodex.profile.service.impl.operation;

import com.telnodex.ana.api.IProfileApiManager;
import com.telnodex.ana.exception.AnaErrorCode;
import com.telnodex.ana.model.impl.EmailSuccessRequest;
import com.telnodex.commons.exception.SakErrorException;
import com.telnodex.commons.service.ICallback;

import rx.Subscriber;

public class RegisterUserSuccessOperation extends ProfileOperation {

	private IProfileApiManager mProfileApiManager;
	
	public RegisterUserSuccessOperation(IProfileApiManager profileApiManager) {
		mProfileApiManager = profileApiManager;
	}

	public void execute(EmailSuccessRequest emailSuccessRequest, final ICallback<Void> callback) {
		// The token must be non-null, since replaceAll is called on it. For example "ab%3D%3D"
		// becomes "ab==", while a lowercase "%3d" is left as it is.
		try {
			// Decode URL-encoded "=" in the token
			emailSuccessRequest.setToken(emailSuccessRequest.getToken().replaceAll("%3D", "="));

			mProfileApiManager.registerSuccess(emailSuccessRequest, new Subscriber<Void>() {
				@Override
				public void onCompleted() {}

				@Override
				public void onError(Throwable e) {
					RegisterUserSuccessOperation.this.failed(AnaErrorCode.convert("Failed to register email success", e), callback);
				}

				@Override
				public void onNext(Void emailJson) {
					RegisterUserSuccessOperation.this.success(callback);
				}
			});

		} catch(SakErrorException profileException) {
			failed(profileException, callback);
		}
	}

	private void success(ICallback<Void> callback) {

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
