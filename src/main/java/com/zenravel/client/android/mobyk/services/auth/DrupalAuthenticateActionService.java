/*
 * Drupal variant of the authentication service: it builds Drupal command objects and a
 * DrupalUserSessionManager from one DrupalConfigVo. It also limits server checks of the session to
 * one per hour unless forced. refreshSession in the base class reloads the session and then calls
 * the validateSession override here. That override builds the check command by reflection and,
 * when no session is stored and push is enabled, starts anonymous authentication. The session
 * manager calls ssidIdUpdated and ssidWillBeRemoved as its delegate, and these link or unlink push
 * only when the config enables push.
 */
package com.zenravel.client.android.mobyk.services.auth;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.auth.DrupalConfigVo;
import com.zenravel.client.android.mobyk.object.auth.MurConfigVo;
import com.zenravel.client.android.mobyk.services.abstr.ActionCommandInterface;
import com.zenravel.client.android.mobyk.services.abstr.CommandListener;
import com.zenravel.client.android.mobyk.services.abstr.SimpleCommandInterface;
import com.zenravel.client.android.mobyk.services.auth.command.drupal.DrupalAuthenticateAnonymousCommand;
import com.zenravel.client.android.mobyk.services.auth.command.drupal.DrupalAuthenticateCommand;
import com.zenravel.client.android.mobyk.services.auth.command.drupal.DrupalForgotPasswordCommand;
import com.zenravel.client.android.mobyk.services.auth.command.drupal.DrupalLinkPushCommand;
import com.zenravel.client.android.mobyk.services.auth.command.drupal.DrupalLogoutCommand;
import com.zenravel.client.android.mobyk.services.auth.command.drupal.DrupalRegisterCommand;
import com.zenravel.client.android.mobyk.services.auth.command.drupal.DrupalUnlinkPushCommand;
import com.zenravel.client.android.mobyk.services.auth.command.drupal.DrupalUpdatePasswordCommand;
import com.zenravel.client.android.mobyk.services.auth.command.drupal.DrupalUpdateUserCommand;
import com.zenravel.client.android.mobyk.services.auth.command.drupal.DrupalValidateSessionSimpleCommand;
import com.zenravel.client.android.mobyk.services.auth.exception.MurException;
import com.zenravel.client.android.mobyk.utils.PreferenceUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.Map;

public class DrupalAuthenticateActionService extends MurAuthenticateActionService {

    // Time (in seconds) from which the session is validated again against the server
    private long mNextRefresh = 0;

    /**
     * Set only by the one-argument constructor and passed to every Drupal command and to the
     * session manager built in createUserSession.
     */
    private DrupalConfigVo config;

    public DrupalAuthenticateActionService() {
        // The class must expose a public constructor taking (MobyKActivity, DrupalConfigVo),
        // because validateSession looks that signature up by reflection. If it is missing, the
        // result is a NoSuchMethodException reported as UNKNOW_ERROR.
        validSessionCommandClass = DrupalValidateSessionSimpleCommand.class;
    }

    public DrupalAuthenticateActionService(DrupalConfigVo config) {
        this.config = config;
        validSessionCommandClass = DrupalValidateSessionSimpleCommand.class;
    }

    @Override
    protected void createUserSession(MobyKActivity root) {
        // The Drupal manager also restores the Drupal session stored for the configured endpoint.
        // This service becomes its delegate, so registering or clearing a session triggers push
        // link or unlink here.
        userSession = new DrupalUserSessionManager(root, config);
        userSession.myDelegate = this;
        userSession.loadSession();
    }

    public DrupalConfigVo getConfig() {
        return config;
    }

    @Override
    protected void initializeCommands(Map<String, ActionCommandInterface> listCommands) {
        // Kept in a field rather than in the map because validateSession runs it directly when
        // preferences hold no user session. The map keys match the base class, so callers look up
        // the same names whatever the backend.
        this.anonymousAuthenticateCommand = new DrupalAuthenticateAnonymousCommand(getRoot(), config);
        listCommands.put("user_authenticate", new DrupalAuthenticateCommand(config));
        listCommands.put("user_logout", new DrupalLogoutCommand(config));
        listCommands.put("user_forgotPassword", new DrupalForgotPasswordCommand(config));
        listCommands.put("user_register", new DrupalRegisterCommand(config));
        listCommands.put("user_updateProfile", new DrupalUpdateUserCommand(config));
        listCommands.put("user_updatePassword", new DrupalUpdatePasswordCommand(config));
    }

    @Override
    public void ssidIdUpdated(String newSSID) {
        // A running link command is detached before it is cancelled, so any callback it still
        // sends cannot reach this service's commandIsCanceled and clear the field that now holds
        // the new command.
        if (userSession.isLogged() && config.isPushEnabled()) {

            if (pushLinkProfilCommand != null) {
                pushLinkProfilCommand.setListener(null);
                pushLinkProfilCommand.cancel();
                pushLinkProfilCommand = null;
            }

            pushLinkProfilCommand = new DrupalLinkPushCommand(getRoot(), config);
            pushLinkProfilCommand.setListener(this);
            pushLinkProfilCommand.execute();
        }
    }

    @Override
    public void ssidWillBeRemoved(String removedSSID) {
        // The session manager calls this before it nulls the ssid, so isLogged is still true here
        // and the unlink can run for the session being removed.
        if (userSession.isLogged() && config.isPushEnabled()) {

            if (pushUnlinkProfilCommand != null) {
                pushUnlinkProfilCommand.setListener(null);
                pushUnlinkProfilCommand.cancel();
                pushUnlinkProfilCommand = null;
            }

            pushUnlinkProfilCommand = new DrupalUnlinkPushCommand(getRoot(), config);
            pushUnlinkProfilCommand.setListener(this);
            pushUnlinkProfilCommand.execute();
        }
    }

    @Override
    protected boolean validateSession(boolean force, final MurCallback callback) {

        Date d = new Date();
        // Epoch seconds, the same unit as mNextRefresh.
        long now = d.getTime() / 1000;

        boolean logged = userSession.isLogged();

        // Zeroing the deadline makes the check below pass for any logged-in user.
        if (force)
            this.mNextRefresh = 0;

        // mNextRefresh starts at 0, so the first call validates. If a check succeeds at now=1000,
        // the deadline becomes 4600. A call at 2000 then skips the server and reports success
        // right away, and a call at 4600 or later validates again.
        if (logged && now >= mNextRefresh) {
            if (validSessionCommand != null) {
                validSessionCommand.setListener(null);
                validSessionCommand.cancel();
                validSessionCommand = null;
            }

            try {
                Constructor constructor = validSessionCommandClass.getConstructor(MobyKActivity.class, DrupalConfigVo.class);
                validSessionCommand = (SimpleCommandInterface) constructor.newInstance(getRoot(), config);
                validSessionCommand.setListener(new CommandListener() {
                    @Override
                    public void commandIsCompleted(String name) {
                        validSessionCommand = null;
                    }

                    @Override
                    public void commandIsCanceled(String name) {
                        validSessionCommand = null;
                    }

                    @Override
                    public void commandHasFailed(int errorCode) {
                        // A failure leaves mNextRefresh as it was, so the next call tries again.
                        // The session is not cleared here.
                        if (callback != null)
                            callback.commandFailed(new MurException("Error code : " + errorCode, MurException.MurExceptionType.BAD_LOGIN));
                    }

                    @Override
                    public void commandHasSucceeded(Object object) {
                        // no new validation during the next hour
                        mNextRefresh = (new Date().getTime() / 1000) + 3600;
                        if (callback != null)
                            callback.commandSuccess(true);
                    }
                });

                validSessionCommand.execute();

            } catch (InvocationTargetException | IllegalAccessException | InstantiationException | IllegalArgumentException | NoSuchMethodException e1) {
                // Reflection errors are reported as UNKNOW_ERROR and leave the refresh deadline
                // unchanged.
                e1.printStackTrace();
                if (callback != null)
                    callback.commandFailed(new MurException(e1.getMessage(), e1, MurException.MurExceptionType.UNKNOW_ERROR));
            }
        }
        else if (callback != null) {
            // Reached when no one is logged in or the hour has not passed. The callback gets the
            // local login state without any server call.
            callback.commandSuccess(logged);
        }

        // Runs after either branch and reads the stored session from preferences, not the
        // in-memory manager.
        if (PreferenceUtils.getUserSession(getRoot()) == null && config.isPushEnabled())
            anonymousAuthenticateCommand.execute();
        // Unlike the base version, which returns whether a check started, this returns the local
        // login state.
        return logged;
    }

    @Override
    public MurConfigVo.ConfigType getConfigType() {
        return MurConfigVo.ConfigType.DRUPAL;
    }
}
