/*
 * Registers a new Drupal user, logs that user in on the same service, and returns the same
 * session-plus-mobyt JSON that the login task builds. createUser stores the credentials and starts
 * the AsyncTask. doInBackground reads the family from the config, calls userRegister and then
 * userLogin, maps the user through a ConnectorController, and keeps the first built mobyt.
 * onPostExecute delivers the JSON, or an error chosen from statusCode, under
 * "mur/client/register".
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
import com.zenravel.plugin.drupal.exception.ServiceNotAvailableException;
import com.zenravel.plugin.drupal.service.DrupalUserService;
import com.zenravel.plugin.drupal.service.impl.DrupalUserServiceImpl;
import com.zenravel.plugin.drupal.vo.DrupalAuthentication;
import com.zenravel.plugin.drupal.vo.DrupalSession;
import com.zenravel.plugin.drupal.vo.DrupalUser;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

public class DrupalCreateUserRequestTask extends AsyncTask<DrupalConfigVo, Void, JSONObject> {

    private static final String TAG = "DrupalCreateUserTask";

    private String login, email;
    private String password;
    private WeakReference<MobyKActivity> context;
    /**
     * Set inside doInBackground from the config, whereas the login task reads it on the calling
     * thread.
     */
    private MobytFamilyVo family;

    /**
     * When this is null, onPostExecute drops both results and errors.
     */
    public RequestTaskDelegate delegate;
    protected int statusCode;

    public DrupalCreateUserRequestTask(MobyKActivity context) {
        this.context = new WeakReference<MobyKActivity>(context);
    }

    /**
     * The fields are set before execute so that the background step reads them; each task instance
     * can be executed only once.
     */
    public void createUser(String login, String email, String password, DrupalConfigVo config) {
        this.login = login;
        this.email = email;
        this.password = password;
        execute(new DrupalConfigVo[] { config });
    }

    public MobyKActivity getContext() { return context.get(); }

    @Override
    protected JSONObject doInBackground(DrupalConfigVo... params) {

        DrupalConfigVo config = params[0];
        this.family = config.getFamily();

        JSONObject json = null;

        // Built without a cookie policy argument, unlike the login task.
        DrupalUserService service = new DrupalUserServiceImpl(config);

        try {
            // The flow continues to userLogin unless userRegister throws.
            service.userRegister(this.login, this.email, this.password, 1);

            // Logs in with the credentials that were just registered; if this step fails after
            // registration succeeded, the task still reports an error under "mur/client/register".
            DrupalAuthentication authentication = service.userLogin(this.login, this.password);

            DrupalUser user = authentication.getUser();
            DrupalSession session = authentication.getSession();

            JsonParserAndroid jsonParserIn = new JsonParserAndroid(user.toJson().toString());

            MappingFamily mf = config.getMappingFamily();
            ICommonSetting setting = config.getCommonSetting();

            ConnectorController controller = new ConnectorController(getContext());
            controller.setMobytFamily(family);
            controller.setCustomParser(ConnectorUtils.loadCustomParser(getContext()));
            controller.setMobytCustomiser(ConnectorUtils.loadMobytCustomiser(getContext()));

            List<JSONObject> mobyts = controller.buildMobyts(mf, jsonParserIn, setting, setting.getAppId(), 0, 1);

            json = new JSONObject();

            json.put("ssid", session.getSessionId());
            json.put("ssname", session.getSessionName());
            json.put("sstoken", session.getToken());
            json.put("ssuseruid", session.getUserUid());

            // Only the first element is used; an empty list leads to the "Mobyt is empty"
            // exception, which the generic catch below handles.
            if(mobyts.size() > 0) {
                JSONObject mobyt = mobyts.get(0);
                json.put("mobyt", mobyt.getJSONObject("mobyt"));
            } else {
                json = null;
                throw new Exception("Mobyt is empty");
            }

        } catch (AuthentificationException ae) {
            Log.e(TAG, "[doInBackground] Failed to createUser", ae);
            // This code decides the error type in onPostExecute; every other failure leaves
            // statusCode at 0.
            this.statusCode = ae.getCode();
        } catch (ServiceNotAvailableException sne) {
            Log.e(TAG, "[doInBackground] Failed to createUser", sne);
        } catch (Exception e) {
            Log.e(TAG, "[doInBackground] Failed to createUser", e);
            // This catch also handles a JSONException from the put calls, so a partly filled json
            // is thrown away.
            json = null;
        }

        return json;
    }

    @Override
    protected void onPostExecute(final JSONObject result) {
        super.onPostExecute(result);

        if (delegate != null) {
            if(result != null) {
                delegate.receiveResult("mur/client/register", result);
            } else {
                RequestTask.RequestTaskErrorType errorType = RequestTask.RequestTaskErrorType.INTERNAL_ERROR;
                // Example: a stored code of 409 is at least HTTP_MULT_CHOICE (300) and gives
                // CONNEXION_ERROR, while 0 gives INTERNAL_ERROR.
                if (statusCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
                    errorType = RequestTask.RequestTaskErrorType.CONNEXION_ERROR;
                }
                delegate.receiveError("mur/client/register", errorType, this.statusCode);
            }
        }
    }
}
