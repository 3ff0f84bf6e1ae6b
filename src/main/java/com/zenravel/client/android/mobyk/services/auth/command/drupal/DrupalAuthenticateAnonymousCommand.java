/*
 * Gets an anonymous Drupal session for the configured app and links the device's push token to it.
 * execute first loads a session stored under the config's app id and settings id. It logs in only
 * when none is stored and both configured login and password are present. After a login, the
 * reply's session is saved and then used for the push registration. Otherwise the token is
 * registered straight away with the loaded session, which is null when nothing was stored.
 */
package com.zenravel.client.android.mobyk.services.auth.command.drupal;

import android.util.Log;

import com.zenravel.appconnector.util.ConnectorPreferenceUtils;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.auth.DrupalConfigVo;
import com.zenravel.client.android.mobyk.services.abstr.AbstractActionCommand;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTaskDelegate;
import com.zenravel.client.android.mobyk.services.requestManager.auth.drupal.DrupalAuthenticateRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.auth.drupal.DrupalLinkPushRequestTask;
import com.zenravel.client.android.mobyk.utils.PreferenceUtils;
import com.zenravel.client.android.mobyk.utils.TranslateUtils;
import com.zenravel.plugin.drupal.vo.DrupalAuthentication;
import com.zenravel.plugin.drupal.vo.DrupalSession;

import org.json.JSONObject;

public class DrupalAuthenticateAnonymousCommand extends AbstractActionCommand implements RequestTaskDelegate {
	private static final String TAG = "DRPAuthAnonymousCommand";

	/**
	 * Source of the app id, settings id, login and password that every step reads.
	 */
	protected DrupalConfigVo config;

	public DrupalAuthenticateAnonymousCommand(MobyKActivity root, DrupalConfigVo config){
		this.root = root;

		this.config = config;
	}

	@Override
	public void execute(){
		Log.d(TAG, "[execute]");

		DrupalSession session = ConnectorPreferenceUtils.loadAnonymousDrupalSession(root, config.getAppId(), config.getSettingsId());

		// For example, with no stored session but a missing password, registerPush is called with
		// a null session.
		if (session == null && config.getLogin() != null && config.getPassword() != null) {
			this.authenticate();
		}
		else {
			this.registerPush(session);
		}
	}

	private void authenticate() {
		// The login reply comes back through receiveResult or receiveError on this object.
		DrupalAuthenticateRequestTask manager = new DrupalAuthenticateRequestTask(root, "ignoreCookies");
		manager.delegate = this;
		manager.login(config.getLogin(), config.getPassword(), config);
	}

	/**
	 * Sends the stored push token with the current language code; the link task reports to this
	 * object too.
	 */
	public void registerPush(DrupalSession session){
		DrupalLinkPushRequestTask linkManager = new DrupalLinkPushRequestTask();
		linkManager.delegate = this;
		String token = PreferenceUtils.getPushToken(root);
		String lang = TranslateUtils.getCodeLanguage();
		linkManager.registerToken(session, token, lang, config);
	}

	@Override
	public String getName() {
		return NAME;
	}

	public static final String NAME = "mur.command.authenticate";

	@Override
	public void receiveResult(String method, Object result) {
		// The session is saved before the push request, so a later execute finds it and skips the
		// login.
		if (method.equalsIgnoreCase("mur/client/authenticate")) {
			DrupalAuthentication credentials = new DrupalAuthentication((JSONObject) result);

			ConnectorPreferenceUtils.saveAnonymousDrupalSession(root, config.getAppId(), config.getSettingsId(), credentials.getSession());

			this.registerPush(credentials.getSession());

			// Success is reported once the push request has been started, without waiting for its
			// reply.
			this.dealSuccess(result);
			Log.d(TAG, "[receiveResult], credentials : " + credentials.toString());
		}
	}

	@Override
	public void receiveError(String method, RequestTask.RequestTaskErrorType error, int codeError) {
		Log.e(TAG, "[receiveError] method: " + method + ", error: " + error);

		// Errors on any other path are only logged.
		if (method.equalsIgnoreCase("mur/client/authenticate")) {
			this.dealError(codeError);
		}
	}

}
