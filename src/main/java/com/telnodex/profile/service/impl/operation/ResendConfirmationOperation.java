/*
 * Asks the API to send the registration confirmation email again for the given email request, and
 * reports Void through the callback. execute stores the request, and step1_postEmailConfirmation
 * sends it through registerConfirm. Success comes from onNext; errors from onError and synchronous
 * SakErrorExceptions both end in failed.
 */
package com.telnodex.profile.service.impl.operation;

import com.telnodex.ana.api.IProfileApiManager;
import com.telnodex.ana.exception.AnaErrorCode;
import com.telnodex.ana.model.impl.EmailRequest;
import com.telnodex.commons.exception.SakErrorException;
import com.telnodex.commons.service.ICallback;

import rx.Subscriber;

public class ResendConfirmationOperation extends ProfileOperation {

	private IProfileApiManager mProfileApiManager;
	/**
	 * Set by execute and read by the step; a second execute on the same instance replaces it.
	 */
	private EmailRequest mRequest;

	public ResendConfirmationOperation(IProfileApiManager profileApiManager) {
		mProfileApiManager = profileApiManager;
	}

	/*************************************************************/
	/************************** EXECUTION ************************/
	/*************************************************************/
	public void execute(EmailRequest confirmRequest, final ICallback<Void> callback) {

		mRequest = confirmRequest;
		step1_postEmailConfirmation(callback);
	}

	/**
	 * A completion without an emitted value leaves the callback uncalled, because only onNext
	 * leads to success.
	 */
	private void step1_postEmailConfirmation(final ICallback<Void> callback) {

		try {
			mProfileApiManager.registerConfirm(mRequest, new Subscriber<Void>() {
				@Override
				public void onCompleted() {}

				@Override
				public void onError(Throwable e) {
					ResendConfirmationOperation.this.failed(AnaErrorCode.convert("Failed to resend confirmation", e), callback);
				}

				@Override
				public void onNext(Void emailJson) {
					ResendConfirmationOperation.this.success(callback);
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

		// With a null callback, both outcomes go unreported.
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
