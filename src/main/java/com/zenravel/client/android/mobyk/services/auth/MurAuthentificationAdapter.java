package com.zenravel.client.android.mobyk.services.auth;

import com.zenravel.client.android.mobyk.object.auth.MurConfigVo;
import com.zenravel.client.android.mobyk.object.auth.MurUserVo;
import com.zenravel.client.android.mobyk.services.abstr.AbstractActionServiceAdapter;
import com.zenravel.client.android.mobyk.services.auth.exception.MurException;

/**
 * The sign-in service of the application: its user session and the logged-in user's profile.
 */
public interface MurAuthentificationAdapter extends AbstractActionServiceAdapter {

	/**
	 * Hears the outcome of a session refresh.
	 */
	interface MurCallback {
		void commandSuccess(Boolean userIsLogged);

		void commandFailed(MurException error);
	}

	MurUserSessionManager getUserSession();

	void refreshSession(boolean forceUpdate, MurCallback callback);

	int getRoleId();

	boolean isLogged();

	MurUserVo getProfile();

	String getUserUid();

	MurConfigVo.ConfigType getConfigType();
}
