/*
 * Registers a user by POSTing a JSON body to mur/client/register, with appId in the query string.
 * The body is the user's own JSON with the password added, wrapped under a "register" key.
 * registerUser builds and starts the request. The base class then calls makeSuccess or makeError,
 * which report to the delegate under the register path. Unlike the form-based tasks, the password
 * travels inside the JSON body and is not URL-encoded.
 */
package com.zenravel.client.android.mobyk.services.requestManager.auth;

import android.content.Context;
import android.util.Log;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.auth.MurUserVo;
import com.zenravel.client.android.mobyk.services.requestManager.MobyApiRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class MurRegisterRequestTask extends MobyApiRequestTask {
    private static final String TAG = "MurRegisterRequestTask";

    public MurRegisterRequestTask(Context context) {
        super(context);
    }

    public void registerUser(int appId, MurUserVo user, String pwd) {
        try {
            String urlRequest = new StringBuilder(RequestTask.getApiUrl(getContext()))
                    .append("mur/client/register")
                    .append("?appId=").append(appId).toString();

            // Prepare the body of on POST
            JSONObject mobytJSON = user.getJSON();

            // Ajout du mot de passe
            mobytJSON.put("password",pwd);

            // Worked example: user JSON {"email":"x"} with pwd "p" yields
            // {"register":{"email":"x","password":"p"}}.
            JSONObject json = new JSONObject().put("register", mobytJSON);
            String postParams = json.toString();


            HttpPost request = new HttpPost(urlRequest);
            request.setHeader("Accept", "application/json");
            // Content-Type is JSON here, matching the serialized body, not the form encoding the
            // login task uses.
            request.setHeader("Content-Type", "application/json");
            request.setHeader(MobyKActivity.headerTokenKey, MobyKActivity.currentTokenAuth );
            StringEntity stringEntity = new StringEntity(postParams, "UTF-8");
            request.setEntity(stringEntity);

            execute(request);

        } catch (Exception e) {
            // The catch takes any Exception, so JSON building errors and encoding failures alike
            // reach the delegate as PARSE_ERROR.
            Log.e(TAG, "[registerUser] Failed to register appId : " + appId, e);
            makeError(RequestTaskErrorType.PARSE_ERROR, getStatusCode());
        }

    }

    @Override
    protected void makeSuccess(Object json) {
        super.makeSuccess(json);
        if (delegate != null) {
            // Result is forwarded after base-class handling, keyed by the register path.
            delegate.receiveResult("mur/client/register", json);
        }
    }


    @Override
    protected void makeError(RequestTaskErrorType error, int status) {
        super.makeError(error, status);
        if (delegate != null) {
            delegate.receiveError("mur/client/register", error, status);
        }
    }
}
