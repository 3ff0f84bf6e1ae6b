/*
 * Default authentication service. Enabling it creates a session manager restored from preferences,
 * and disabling it drops that manager. It registers the user commands under fixed keys and checks
 * the session through a command class made by reflection. As the manager's delegate, it links or
 * unlinks the push profile when the ssid is registered or removed. Each in-flight command is kept
 * in a field so that a new one can cancel it, and the listener callbacks clear the field by
 * matching the command name. The accessors that check userSession for null return defaults once
 * the service is disabled.
 */
package com.zenravel.client.android.mobyk.services.auth;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.auth.MurConfigVo;
import com.zenravel.client.android.mobyk.object.auth.MurUserVo;
import com.zenravel.client.android.mobyk.services.abstr.AbstractMurActionService;
import com.zenravel.client.android.mobyk.services.abstr.ActionCommandInterface;
import com.zenravel.client.android.mobyk.services.abstr.CommandListener;
import com.zenravel.client.android.mobyk.services.abstr.SimpleCommandInterface;
import com.zenravel.client.android.mobyk.services.auth.command.MurAuthenticateCommand;
import com.zenravel.client.android.mobyk.services.auth.command.MurForgotPasswordCommand;
import com.zenravel.client.android.mobyk.services.auth.command.MurLinkPushProfileSimpleCommand;
import com.zenravel.client.android.mobyk.services.auth.command.MurLogoutCommand;
import com.zenravel.client.android.mobyk.services.auth.command.MurRegisterCommand;
import com.zenravel.client.android.mobyk.services.auth.command.MurUnlinkPushProfileSimpleCommand;
import com.zenravel.client.android.mobyk.services.auth.command.MurUpdatePasswordCommand;
import com.zenravel.client.android.mobyk.services.auth.command.MurUpdateProfileCommand;
import com.zenravel.client.android.mobyk.services.auth.command.MurValidateSessionSimpleCommand;
import com.zenravel.client.android.mobyk.services.auth.command.abstr.AbstractPushCommand;
import com.zenravel.client.android.mobyk.services.auth.exception.MurException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class MurAuthenticateActionService extends AbstractMurActionService implements MurAuthentificationAdapter, CommandListener, MurUserSessionManagerDelegate {

    /**
     * Instantiated by reflection in validateSession, so the class needs a public constructor
     * taking only MobyKActivity. Subclasses replace both the class and the lookup.
     */
    protected Class<? extends SimpleCommandInterface> validSessionCommandClass = MurValidateSessionSimpleCommand.class;
    protected MurUserSessionManager userSession;
    /**
     * These fields hold the command currently running of each kind, so that starting a new one can
     * cancel it and a completion callback can drop it.
     */
    SimpleCommandInterface validSessionCommand;
    SimpleCommandInterface anonymousAuthenticateCommand;
    AbstractPushCommand pushLinkProfilCommand;
    AbstractPushCommand pushUnlinkProfilCommand;

    protected void createUserSession(MobyKActivity root) {
        // No config is passed, so the base manager's getConfig returns null.
        userSession = new MurUserSessionManager(root, null);
        userSession.myDelegate = this;
        userSession.loadSession();
    }

    protected void destroyUserSession() {
        // The delegate link is cut so that any callback from the old manager no longer reaches
        // this service.
        userSession.myDelegate = null;
        userSession = null;
    }

    @Override
    public void enable(MobyKActivity root) {
        super.enable(root);
        // The session is reloaded from preferences each time the service is enabled.
        createUserSession(root);
    }

    @Override
    public void disable() {
        super.disable();
        destroyUserSession();

    }

    @Override
    protected void initializeCommands(Map<String, ActionCommandInterface> listCommands) {
        listCommands.put("user_authenticate", new MurAuthenticateCommand());
        listCommands.put("user_logout", new MurLogoutCommand());
        listCommands.put("user_updatePassword", new MurUpdatePasswordCommand());
        listCommands.put("user_forgotPassword", new MurForgotPasswordCommand());
        listCommands.put("user_updateProfile", new MurUpdateProfileCommand());
        listCommands.put("user_register", new MurRegisterCommand());
    }

    @Override
    public MurUserSessionManager getUserSession() {
        return userSession;
    }

    @Override
    public void refreshSession(boolean forceUpdate, final MurCallback callback) {
        // Reloading first lets validateSession see a session that was saved or removed in
        // preferences since the last load.
        this.userSession.loadSession();
        validateSession(forceUpdate, callback);

    }

    protected boolean validateSession(boolean forceUpdate, final MurCallback callback) {
        boolean started = false;
        // Without forceUpdate no command runs and the callback just gets the current login state.
        if (userSession.isLogged() && forceUpdate) {
            if (validSessionCommand != null) {
                validSessionCommand.setListener(null);
                validSessionCommand.cancel();
                validSessionCommand = null;
            }

            try {
                Constructor constructor = validSessionCommandClass.getConstructor(MobyKActivity.class);
                validSessionCommand = (SimpleCommandInterface) constructor.newInstance(getRoot());

                // An inline listener sends the result to the caller's callback, so the
                // service-wide listener methods below are not used for this command.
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
                        if (callback != null)
                            callback.commandFailed(new MurException("Error code : " + errorCode, MurException.MurExceptionType.BAD_LOGIN));
                    }

                    @Override
                    public void commandHasSucceeded(Object object) {
                        if (callback != null)
                            callback.commandSuccess(true);
                    }
                });

                validSessionCommand.execute();

            } catch (InvocationTargetException | IllegalAccessException | InstantiationException | IllegalArgumentException | NoSuchMethodException e1) {
                e1.printStackTrace();
                if (callback != null)
                    callback.commandFailed(new MurException(e1.getMessage(), e1, MurException.MurExceptionType.UNKNOW_ERROR));
            }
            // Set even when reflection failed, so true means a check was attempted, not that it is
            // running.
            started = true;
        }
        else if (callback != null) {
            callback.commandSuccess(userSession.isLogged());
        }
        return started;
    }

    @Override
    public void ssidIdUpdated(String newSSID) {

        // The session manager calls this after saving the new ssid, so the link command sees the
        // new session.
        if (userSession.isLogged()) {

            if (pushLinkProfilCommand != null) {
                pushLinkProfilCommand.setListener(null);
                pushLinkProfilCommand.cancel();
                pushLinkProfilCommand = null;
            }

            pushLinkProfilCommand = new MurLinkPushProfileSimpleCommand(getRoot());
            pushLinkProfilCommand.setListener(this);
            pushLinkProfilCommand.execute();
        }
    }

    @Override
    public void ssidWillBeRemoved(String removedSSID) {

        if (userSession.isLogged()) {

            if (pushUnlinkProfilCommand != null) {
                pushUnlinkProfilCommand.setListener(null);
                pushUnlinkProfilCommand.cancel();
                pushUnlinkProfilCommand = null;
            }

            pushUnlinkProfilCommand = new MurUnlinkPushProfileSimpleCommand(getRoot());
            pushUnlinkProfilCommand.setListener(this);
            pushUnlinkProfilCommand.execute();
        }
    }

    @Override
    public void commandIsCompleted(String name) {

        // Each field is cleared only when the reporting command's name matches its own, so several
        // tracked commands can finish independently.
        if (validSessionCommand != null && validSessionCommand.getName().equals(name)) {
            validSessionCommand = null;
        }

        if (pushLinkProfilCommand != null && pushLinkProfilCommand.getName().equals(name)) {
            pushLinkProfilCommand = null;
        }

        if (pushUnlinkProfilCommand != null && pushUnlinkProfilCommand.getName().equals(name)) {
            pushUnlinkProfilCommand = null;
        }
    }

    @Override
    public void commandIsCanceled(String name) {
        if (validSessionCommand != null && validSessionCommand.getName().equals(name)) {
            validSessionCommand = null;
        }

        if (pushLinkProfilCommand != null && pushLinkProfilCommand.getName().equals(name)) {
            pushLinkProfilCommand = null;
        }

        if (pushUnlinkProfilCommand != null && pushUnlinkProfilCommand.getName().equals(name)) {
            pushUnlinkProfilCommand = null;
        }
    }

    /**
     * The outcome of the push link and unlink commands is ignored. Only completion and
     * cancellation matter, to release the fields.
     */
    @Override
    public void commandHasFailed(int errorCode) {
    }

    @Override
    public void commandHasSucceeded(Object object) {
    }

    @Override
    public int getRoleId() {
        // Returns 1 when no manager exists or no one is logged in. Otherwise the role comes from
        // the stored profile.
        int roleId = 1;
        if (userSession != null && userSession.isLogged()) {
            roleId = userSession.getProfile().getRoleId();
        }
        return roleId;
    }

    @Override
    public boolean isLogged() {
        return userSession != null ? userSession.isLogged() : false;
    }

    @Override
    public MurUserVo getProfile() {
        if (userSession != null && userSession.isLogged())
            return userSession.getProfile();
        return null;
    }

    @Override
    public String getUserUid() {
        if (userSession != null && userSession.isLogged())
            return userSession.getProfile().getUserUid();
        return null;
    }

    @Override
    public MurConfigVo.ConfigType getConfigType() {
        return MurConfigVo.ConfigType.ZENRAVEL;
    }

}
