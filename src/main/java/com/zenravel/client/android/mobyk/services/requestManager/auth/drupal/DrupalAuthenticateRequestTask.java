/*
 * Logs a user in to a Drupal backend on a background thread, turns the returned user into the
 * app's own JSON record, and hands it to a delegate on the UI thread. login stores the credentials
 * and the config's family, then starts the AsyncTask. doInBackground authenticates, maps the user
 * through a ConnectorController, and builds a JSON object that holds the session fields and the
 * first built mobyt. onPostExecute sends that object under "mur/client/authenticate", or an error
 * chosen from statusCode. statusCode is the only state that the background step writes and the UI
 * step reads.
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
import com.zenravel.parser.exception.ParserException;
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

import org.json.JSONException;
import org.json.JSONObject;

public class DrupalAuthenticateRequestTask  extends AsyncTask<DrupalConfigVo, Void, JSONObject> {

    private static final String TAG = "DrupalAuthenticateTask";

    private String login;
    private String password;
    /**
     * Held weakly so that a running task does not keep a finished activity alive; getContext
     * returns null once the activity has been collected.
     */
    private WeakReference<MobyKActivity> context;
    /**
     * Passed unchanged to DrupalUserServiceImpl; it stays null when the one-argument constructor
     * is used.
     */
    private String cookiePolicy;
    private MobytFamilyVo family;

    /**
     * Stays 0 unless an AuthentificationException supplies a code, so every other failure is
     * reported as INTERNAL_ERROR.
     */
    protected int statusCode;

    /**
     * Must be set before the task finishes; when it is null, onPostExecute drops both the result
     * and the error.
     */
    public RequestTaskDelegate delegate;

    public MobyKActivity getContext() {
        return context.get();
    }

    public DrupalAuthenticateRequestTask(MobyKActivity context) {
        this.context = new WeakReference<MobyKActivity>(context);
    }

    public DrupalAuthenticateRequestTask(MobyKActivity context, String cookiePolicy) {
        this(context);
        this.cookiePolicy = cookiePolicy;
    }

    /**
     * An AsyncTask instance can be executed only once, so each login attempt needs a new task. The
     * fields are written before execute so that doInBackground sees them.
     */
    public void login(String login, String password, DrupalConfigVo config) {
        this.login = login;
        this.password = password;
        this.family = config.getFamily();

        execute(new DrupalConfigVo[] { config });
    }

    @Override
    protected JSONObject doInBackground(DrupalConfigVo... params) {
        DrupalConfigVo config = params[0];

        JSONObject json = null;

        DrupalUserService service = new DrupalUserServiceImpl(config, cookiePolicy);

        try {
            DrupalAuthentication authentication = service.userLogin(login, password);

            DrupalUser user = authentication.getUser();
            DrupalSession session = authentication.getSession();

            JsonParserAndroid jsonParserIn = new JsonParserAndroid(user.toJson().toString());

            MappingFamily mf = config.getMappingFamily();
            ICommonSetting setting = config.getCommonSetting();

            // getContext may already return null here if the activity was collected while the
            // request was running.
            ConnectorController controller = new ConnectorController(getContext());
            controller.setMobytFamily(family);
            controller.setCustomParser(ConnectorUtils.loadCustomParser(getContext()));
            controller.setMobytCustomiser(ConnectorUtils.loadMobytCustomiser(getContext()));

            // Only the first mobyt in the returned list is used below, and an empty list is turned
            // into an error.
            List<JSONObject> mobyts = controller.buildMobyts(mf, jsonParserIn, setting, setting.getAppId(), 0, 1);

            json = new JSONObject();

            // The keys ssid, ssname, sstoken and ssuseruid carry the session next to the mapped
            // user.
            json.put("ssid", session.getSessionId());
            json.put("ssname", session.getSessionName());
            json.put("sstoken", session.getToken());
            json.put("ssuseruid", session.getUserUid());

            if(mobyts.size() > 0) {
                JSONObject mobyt = mobyts.get(0);
                json.put("mobyt", mobyt.getJSONObject("mobyt"));
            } else {
                // The generic catch below logs this "Mobyt is empty" exception, and the method
                // then returns null, so the delegate gets an error.
                json = null;
                throw new Exception("Mobyt is empty");
            }
        } catch (JSONException e) {
            Log.e(TAG, "[doInBackground] Failed to parse json, login: " + this.login, e);
            // A JSONException can come from put or getJSONObject after json was created, so json
            // is reset to keep a half-filled object from reaching the delegate.
            json = null;
        } catch (ServiceNotAvailableException e) {
            Log.e(TAG, "[doInBackground] Failed to authenticate, login: " + this.login, e);
        } catch (ParserException pe) {
            Log.e(TAG, "[doInBackground] Failed to parse json, login: " + this.login, pe);
        } catch (AuthentificationException ae) {
            // This is the only catch that records a code, and onPostExecute uses that code to
            // choose the error type.
            this.statusCode = ae.getCode();
            Log.e(TAG, "[doInBackground] Failed to authenticate, login: " + this.login + " Error code : "+ ae.getCode(), ae);
        } catch (Exception e) {
            Log.e(TAG, "[doInBackground] Failed to authenticate, login: " + this.login, e);
        }

        return json;
    }

    @Override
    protected void onPostExecute(final JSONObject result) {
        super.onPostExecute(result);

        if(delegate != null) {
            if(result != null) {
                delegate.receiveResult("mur/client/authenticate", result);
            } else {
                RequestTask.RequestTaskErrorType errorType = RequestTask.RequestTaskErrorType.INTERNAL_ERROR;
                // HTTP_MULT_CHOICE is 300, so a stored code of 401 gives CONNEXION_ERROR while the
                // default 0 gives INTERNAL_ERROR; the code itself is passed on in both cases.
                if (statusCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
                    errorType = RequestTask.RequestTaskErrorType.CONNEXION_ERROR;
                }
                delegate.receiveError("mur/client/authenticate", errorType, this.statusCode);
            }
        }
    }
}
