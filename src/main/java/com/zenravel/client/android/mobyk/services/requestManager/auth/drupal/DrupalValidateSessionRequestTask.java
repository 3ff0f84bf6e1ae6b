/*
 * Checks a Drupal session by fetching its current user, converts that user into a mobyt through
 * the connector, and returns a JSON object holding the session identifiers and that mobyt.
 * validateSession stores the session and the config's family before execute. In doInBackground,
 * the family and the activity-backed context configure the ConnectorController. The result or an
 * error goes to the delegate under "mur/client/session".
 */
package com.zenravel.client.android.mobyk.services.requestManager.auth.drupal;

import android.os.AsyncTask;
import android.util.Log;

import com.zenravel.appconnector.controller.ConnectorController;
import com.zenravel.appconnector.model.mobyt.family.MobytFamilyVo;
import com.zenravel.appconnector.parser.JsonParserAndroid;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.auth.DrupalConfigVo;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTaskDelegate;
import com.zenravel.client.android.mobyk.utils.ConnectorUtils;
import com.zenravel.connector.model.mapping.MappingFamily;
import com.zenravel.connector.model.settings.ICommonSetting;
import com.zenravel.plugin.drupal.exception.AuthentificationException;
import com.zenravel.plugin.drupal.service.DrupalUserService;
import com.zenravel.plugin.drupal.service.impl.DrupalUserServiceImpl;
import com.zenravel.plugin.drupal.vo.DrupalSession;
import com.zenravel.plugin.drupal.vo.DrupalUser;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class DrupalValidateSessionRequestTask extends AsyncTask<DrupalConfigVo, Void, JSONObject> {
    private static final String TAG = "DRPValidateSessionTask";

    public RequestTaskDelegate delegate;
    protected int statusCode;

    DrupalSession session;
    private MobytFamilyVo family;
    /**
     * Held weakly so that a pending task does not keep the activity alive; get() may return null
     * once the activity has been collected.
     */
    private WeakReference<MobyKActivity> context;

    public DrupalValidateSessionRequestTask(MobyKActivity context) {
        this.context = new WeakReference<MobyKActivity>(context);
    }

    @Override
    protected JSONObject doInBackground(DrupalConfigVo... data) {
        JSONObject object = null;
        DrupalConfigVo config = data[0];
        DrupalUserService service = new DrupalUserServiceImpl(config);

        try {
            DrupalUser user = service.userCurrent(session);
            // The user is serialised to JSON text and wrapped in the parser that the connector's
            // build step takes.
            JsonParserAndroid mParser = new JsonParserAndroid(user.toJson().toString());

            MappingFamily mFamily = config.getMappingFamily();
            ICommonSetting mCommonSettings = config.getCommonSetting();

            // Prepare new ConnectorController
            ConnectorController mBuilder = new ConnectorController(getContext());
            mBuilder.setMobytFamily(family);
            mBuilder.setCustomParser(ConnectorUtils.loadCustomParser(getContext()));
            mBuilder.setMobytCustomiser(ConnectorUtils.loadMobytCustomiser(getContext()));

            // Generate mobyt
            List<JSONObject> mobyts = mBuilder.buildMobyts(mFamily, mParser, mCommonSettings, mCommonSettings.getAppId(), 0, 1);

            object = new JSONObject();

            // The keys ssid, ssname, sstoken and ssuseruid copy the session id, name, token and
            // user uid.
            object.put("ssid", session.getSessionId());
            object.put("ssname", session.getSessionName());
            object.put("sstoken", session.getToken());
            object.put("ssuseruid", session.getUserUid());

            if (mobyts.size() > 0) {
                // Only the "mobyt" member of the first built object is kept; any others are
                // ignored.
                object.put("mobyt", mobyts.get(0).getJSONObject("mobyt"));
            }else{
               object = null;
               // An empty list becomes a generic exception, so the result is null; with statusCode
               // still 0, the delegate sees INTERNAL_ERROR.
               throw new Exception("Mobyt is empty");
            }
        } catch (AuthentificationException e) {
            statusCode = e.getCode();
            Log.e(TAG, "[doInBackground] Failed to ValidateSession, code: " + e.getCode() + ", session: " + session, e);
        } catch (Exception e) {
            Log.e(TAG, "[doInBackground] Failed to ValidateSession, session: " + session.toString(), e);
            object = null;
        }

        return object;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);

        if (delegate != null) {
            if (result != null) {
                delegate.receiveResult("mur/client/session", result);
            } else {
                // Codes of 300 or above count as connection errors, and lower ones, including 0,
                // count as internal errors.
                RequestTask.RequestTaskErrorType errorType = statusCode >= 300 ? RequestTask.RequestTaskErrorType.CONNEXION_ERROR : RequestTask.RequestTaskErrorType.INTERNAL_ERROR;
                delegate.receiveError("mur/client/session", errorType, statusCode);
            }
        }
    }

    public void validateSession(DrupalSession session, DrupalConfigVo config) {
        this.session = session;
        // The family is read here so that doInBackground can hand it to the ConnectorController.
        this.family = config.getFamily();

        execute(config);
    }

    public MobyKActivity getContext() {
        return this.context.get();
    }
}
