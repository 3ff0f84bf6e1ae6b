/*
 * Changes a Drupal user's password along one of two paths. When the inherited drupalResetUid is
 * set, it first requests an update token with the uid, timestamp and hash. onReceiveToken then
 * logs the user in with the authentication the token carries, and sends the new password together
 * with the token. Without a reset uid, it updates the current user's profile with both the old and
 * the new password. Each of the three request tasks has its own field. A new request replaces its
 * task, and completion detaches and cancels all three.
 */
package com.zenravel.client.android.mobyk.services.auth.command.drupal;

import android.util.Log;

import com.zenravel.appconnector.controller.ConnectorController;
import com.zenravel.appconnector.parser.JsonParserAndroid;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.action.auth.MurUpdatePasswordActionVo;
import com.zenravel.client.android.mobyk.object.action.collect.CollectMappingItemVo;
import com.zenravel.client.android.mobyk.object.auth.DrupalConfigVo;
import com.zenravel.client.android.mobyk.services.auth.DrupalUserSessionManager;
import com.zenravel.client.android.mobyk.services.auth.command.abstr.AbstractUpdatePasswordCommand;
import com.zenravel.client.android.mobyk.services.requestManager.auth.drupal.DrupalUpdatePasswordRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.auth.drupal.DrupalUpdatePasswordTokenRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.auth.drupal.DrupalUpdateProfileRequestTask;
import com.zenravel.client.android.mobyk.utils.ConnectorUtils;
import com.zenravel.connector.model.mapping.MappingFamily;
import com.zenravel.connector.model.settings.ICommonSetting;
import com.zenravel.parser.exception.ParserException;
import com.zenravel.plugin.drupal.vo.DrupalAuthentication;
import com.zenravel.plugin.drupal.vo.DrupalSession;
import com.zenravel.plugin.drupal.vo.DrupalUpdatePasswordToken;
import com.zenravel.plugin.drupal.vo.DrupalUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DrupalUpdatePasswordCommand extends AbstractUpdatePasswordCommand {


    protected DrupalConfigVo config;

    private static final String TAG = "DUpdatePasswordCommand";
    /**
     * Task for the profile path, which sends the current and new password.
     */
    private DrupalUpdateProfileRequestTask updateManager;
    /**
     * Task that fetches the update token on the reset path.
     */
    private DrupalUpdatePasswordTokenRequestTask tokenManager;
    /**
     * Task that sends the new password with the token once it has arrived.
     */
    private DrupalUpdatePasswordRequestTask updateWithTokenManager;

    public DrupalUpdatePasswordCommand(DrupalConfigVo config){
        this.config = config;
    }

    @Override
    public boolean prepareToExecute(MobyKActivity root, ActionVo actionVo){
        super.prepareToExecute(root, actionVo);

        return true;
    }

    @Override
    protected void updatePassword(MurUpdatePasswordActionVo updatePassActionVo){
        DrupalUserSessionManager userSession = (DrupalUserSessionManager) root.getAuthenticateService().getUserSession();
        // Kept for the reset path, where the token reply and login need it after this method
        // returns.
        this.password = updatePassActionVo.getPassword();
        if (drupalResetUid != null){
            if(tokenManager!=null){tokenManager.delegate=null;tokenManager.cancel(true);tokenManager=null;}
            tokenManager = new DrupalUpdatePasswordTokenRequestTask();
            tokenManager.delegate = this;
            tokenManager.requestUpdatePasswordToken(drupalResetUid, drupalResetTimestamp, drupalResetHash, config);
        }else{
            // The profile update gets two mapping items, each holding a single-entry map: one
            // under current_pass with the old password, one under pass with the new one.
            List<CollectMappingItemVo> items = new ArrayList<CollectMappingItemVo>();
            CollectMappingItemVo currentPass = new CollectMappingItemVo();
            HashMap<String, String> currentPassValues = new HashMap<String, String>();
            currentPassValues.put("current_pass",updatePassActionVo.getOldPassword());
            currentPass.value = currentPassValues;
            items.add(currentPass);

            CollectMappingItemVo newPass = new CollectMappingItemVo();
            HashMap<String, String> newPassValues = new HashMap<String, String>();
            newPassValues.put("pass",updatePassActionVo.getPassword());
            newPass.value = newPassValues;
            items.add(newPass);

            //cancel if request is already running
            if(updateManager!=null){updateManager.delegate=null;updateManager.cancel(true);updateManager = null;}
            //execute service
            updateManager= new DrupalUpdateProfileRequestTask();
            updateManager.delegate = this;
            updateManager.updateUser(userSession.getSession(), items, config);
        }
    }

    @Override
    protected void onReceiveToken(DrupalUpdatePasswordToken token){
        // login runs first so the token's session is registered with the user session manager
        // before the update request reads the session from it.
        login(token.auth);
        if(updateWithTokenManager!=null){updateWithTokenManager.delegate=null;updateWithTokenManager.cancel(true);updateWithTokenManager=null;}
        updateWithTokenManager = new DrupalUpdatePasswordRequestTask();
        updateWithTokenManager.delegate = this;
        DrupalUserSessionManager userSession = (DrupalUserSessionManager) root.getAuthenticateService().getUserSession();
        updateWithTokenManager.updatePasswordWithToken(userSession.getSession(), drupalResetUid, token.getToken(), password, config);
    }

    /**
     * Builds a session JSON from the token's authentication, registers it, saves the account and
     * loads the session. Mobyts are built from the Drupal user's JSON by a connector controller.
     * The controller is set up with the config's family, mapping family and common setting, and
     * with the custom parser and customiser loaded for root. Any failure is only logged, so
     * onReceiveToken still sends the update afterwards.
     */
    private void login(DrupalAuthentication auth) {
        DrupalUser drupalUser = auth.getUser();
        DrupalSession session = auth.getSession();
        JSONObject jAction = new JSONObject();
        try {
            JsonParserAndroid parser = new JsonParserAndroid(drupalUser.toJson().toString());
            MappingFamily mFamily = config.getMappingFamily();
            ICommonSetting setting = config.getCommonSetting();
            ConnectorController controller = new ConnectorController(root);
            controller.setMobytFamily(config.getFamily());
            controller.setCustomParser(ConnectorUtils.loadCustomParser(root));
            controller.setMobytCustomiser(ConnectorUtils.loadMobytCustomiser(root));
            List<JSONObject> mobyts = controller.buildMobyts(mFamily, parser, setting, setting.getAppId(), 0, 1);

            // The session id, name, token and user uid are stored under the keys ssid, ssname,
            // sstoken and ssuseruid.
            jAction.put("ssid", session.getSessionId());
            jAction.put("ssname", session.getSessionName());
            jAction.put("sstoken", session.getToken());
            jAction.put("ssuseruid", session.getUserUid());
            // An empty mobyt list is thrown into the catch-all below, so nothing is registered or
            // saved.
            if (mobyts.size()<=0) {
                throw new Exception("Mobyt is empty");
            }
            // Only the first built mobyt's inner mobyt object is kept.
            jAction.put("mobyt", mobyts.get(0).getJSONObject("mobyt"));

            root.getAuthenticateService().getUserSession().registerSession(jAction);
            // Saves the user's mail with the new password that updatePassword stored.
            root.getAuthenticateService().getUserSession().saveUserAccount(drupalUser.getMail(), password);
            root.getAuthenticateService().getUserSession().loadSession();
        } catch (JSONException e) {
            Log.e(TAG, "[doInBackground] Failed to parse json, login: " + e);
        } catch (ParserException e) {
            Log.e(TAG, "[doInBackground] Failed to parse json, login: " + e);
        } catch (Exception e){
            Log.e(TAG, "[doInBackground] Exception "+e);
        }
    }

    @Override
    public void executionComplete() {
        // The parent completion runs first; after it, every task is detached and cancelled.
        super.executionComplete();
        if(updateManager!=null){updateManager.delegate=null;updateManager.cancel(true);updateManager = null;}
        if(tokenManager!=null){tokenManager.delegate=null;tokenManager.cancel(true);tokenManager = null;}
        if(updateWithTokenManager!=null){updateWithTokenManager.delegate=null;updateWithTokenManager.cancel(true);updateWithTokenManager = null;}
    }
}
