/*
 * Fetches a connector's configuration with an HTTP GET on a background thread and hands it to the
 * delegate as a ConnectorSetting. doInBackground builds the query URL and sends it with JSON
 * headers plus a token header. It returns the body only for status 200; any other status or any
 * exception yields null. onPostExecute, on the main thread, parses the body, unwraps
 * response.result.connector and calls receiveResult, or calls receiveError with PARSE_ERROR for
 * bad JSON and CONNEXION_ERROR for a null or empty body.
 */
package com.zenravel.appconnector.task;

import android.os.AsyncTask;
import android.util.Log;

import com.zenravel.appconnector.settings.ConnectorSetting;
import com.zenravel.appconnector.task.generic.RequestTask;
import com.zenravel.appconnector.task.generic.RequestTaskDelegate;

import java.io.ByteArrayOutputStream;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectorSettingRequestTask extends AsyncTask<Integer, String, String> {
    private final String TAG = "ConnectorSettingRequest";
    private RequestTaskDelegate taskDelegate;
    private String serverUrl;
    private String tokenType;
    private String token;
    private String connectorUid;
    private int appId;
    private Date t0;
    /**
     * HTTP status of the last response; remains 0 when the request throws before a status line is
     * read.
     */
    private int statusCode;

    public ConnectorSettingRequestTask(String serverUrl, int appId, String connectorUid, String tokenType, String token, RequestTaskDelegate taskDelegate) {
        this.serverUrl = serverUrl;
        this.appId = appId;
        this.connectorUid = connectorUid;
        this.tokenType = tokenType;
        this.token = token;
        this.taskDelegate = taskDelegate;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    protected String doInBackground(Integer... params) {
        String result = null;
        t0 = new Date();
        Log.d(TAG, "[getConnectorSetting] appId : " + this.appId + ", uid : " + this.connectorUid);
        // serverUrl is a plain prefix, so it needs its own trailing slash: base "x/" with appId 3
        // and uid "abc" gives "x/connector/settings/config?appId=3&conUid=abc". The uid is
        // appended as is, without URL encoding.
        String urlRequest = new StringBuilder(this.serverUrl)
                .append("connector/settings/config")
                .append("?appId=").append(this.appId)
                .append("&conUid=").append(this.connectorUid).toString();

        HttpGet httpGet=new HttpGet(urlRequest);
        httpGet.setHeader("Content-Type","application/json");
        httpGet.setHeader("Accept","application/json");
        // tokenType is the header name and token is its value.
        httpGet.setHeader(tokenType,token);
        HttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response=client.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            statusCode = statusLine.getStatusCode();
            if(statusLine.getStatusCode()==HttpStatus.SC_OK){
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                response.getEntity().writeTo(out);
                out.close();
                // ByteArrayOutputStream.toString decodes the bytes with the platform default
                // charset.
                result=out.toString();
            } else {
                //Closes the connection.
                response.getEntity().getContent().close();
                result = null;
                Log.e(TAG, "[doInBackground] Failed to get ConnectorSetting, connectorUid: " + this.connectorUid + ", response : " + statusLine.getStatusCode());
            }
        } catch (Exception e) {
            result = null;
            Log.e(TAG, "[doInBackground] Failed to get ConnectorSetting, connectorUid: " + this.connectorUid, e);
        } finally {
            // Shutting down the connection manager releases the client's connections on every
            // path: success, error status or exception.
            client.getConnectionManager().shutdown();
        }
        Date t1 = new Date();
        Log.d(TAG, "[doInBackground] finished, time: " + (t1.getTime() - t0.getTime()) + " ms, uid : " + this.connectorUid);
        return result;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        // An empty body also counts as a failure, so the delegate gets CONNEXION_ERROR with
        // whatever status was recorded, for example 404, or 0 after an exception.
        if (response != null && response.length() > 0) {
            try {
                JSONObject json = new JSONObject(response);
                // If any of the response, result or connector levels is missing, a JSONException
                // is thrown and reported as PARSE_ERROR.
                ConnectorSetting connectorSetting = new ConnectorSetting(json.getJSONObject("response").getJSONObject("result").getJSONObject("connector"));
                this.taskDelegate.receiveResult("connector/settings/config", connectorSetting);
            } catch (JSONException e) {
                Log.e(TAG, "[onPostExecute] Failed to build ConnectorSetting, connectorUid: " + this.connectorUid + ", response: " + response, e);
                this.taskDelegate.receiveError("connector/settings/config", RequestTask.RequestTaskErrorType.PARSE_ERROR, getStatusCode());
            }
        } else {
            Log.e(TAG, "[onPostExecute] Failed to get ConnectorSetting response is null connectorUid: " + this.connectorUid);
            this.taskDelegate.receiveError("connector/settings/config", RequestTask.RequestTaskErrorType.CONNEXION_ERROR, getStatusCode());
        }
    }
}
