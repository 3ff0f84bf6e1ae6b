/*
 * Runs one connector request in the background, like the local variant but with the custom
 * delegate, parser map and customiser passed as null, and logs how long the run took. The
 * constructor takes the request inputs; setConnectorSetting and setSettings must be called before
 * executeTask to have any effect. onPostExecute reports a non-null MakeResponse through
 * receiveResult and otherwise calls receiveError with the status code caught from an HttpException
 * or DataException.
 */
package com.zenravel.appconnector.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zenravel.appconnector.controller.ConnectorController;
import com.zenravel.appconnector.controller.ConnectorRequest;
import com.zenravel.appconnector.model.mobyt.family.MobytFamilyVo;
import com.zenravel.appconnector.settings.ConnectorSetting;
import com.zenravel.appconnector.task.generic.RequestTask;
import com.zenravel.appconnector.task.generic.RequestTaskDelegate;
import com.zenravel.connector.exception.ConnectorException;
import com.zenravel.connector.exception.DataException;
import com.zenravel.connector.exception.HttpException;
import com.zenravel.connector.model.RequestParam;
import com.zenravel.connector.model.pojo.response.MakeResponse;
import com.zenravel.connector.model.settings.Settings;
import com.zenravel.connector.user.IUserSession;

import java.util.Date;

public class ConnectorRequestTask extends AsyncTask<Integer, String, MakeResponse>{
    private final String TAG = "ConnectorRequestTask";

    private Integer appId;
    private RequestParam rParams;
    private RequestTaskDelegate requestDelegate;
    private ConnectorSetting connectorSetting;
	private IUserSession userSession;
	private MobytFamilyVo mFamily = null;
    private Settings settings;
    /**
     * Start time, set in doInBackground and read in onPostExecute to log the elapsed milliseconds;
     * it is non-null only after doInBackground has run.
     */
    private Date t0;
    private String token;
    private String conUid;
    private String serverUrl;

    private ConnectorController connectorController;

    /**
     * Stays 0 unless an HttpException or DataException supplied a code.
     */
    private int statusCode;

	public ConnectorRequestTask(Context ctx, String serverUrl, Integer appId, String conUid, String token, RequestParam rParams, MobytFamilyVo mobytFamily, IUserSession userSession, ConnectorController connectorController) {
		this.appId  = appId;
        this.token = token;
		this.rParams = rParams;
        this.conUid = conUid;
		this.mFamily = mobytFamily;
        this.serverUrl = serverUrl;
        this.userSession = userSession;
        this.connectorController = connectorController;
	}

    public int getStatusCode() {
        return statusCode;
    }

    public void setConnectorSetting(ConnectorSetting connectorSetting) {
        this.connectorSetting = connectorSetting;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    /**
     * offset and limit arrive as params[0] and params[1]; each instance can be executed only once.
     */
    public void executeTask(int offset, int limit) {
		this.execute(offset,limit);
	}

	public void setRequestDelegate(RequestTaskDelegate delegate){
		requestDelegate = delegate;
	}

	@Override
	protected MakeResponse doInBackground(Integer... params) {
        ConnectorRequest cRequest = new ConnectorRequest(connectorController);
        t0 = new Date();

		try {
            Log.d(TAG,"Connector Started appId: " + appId + ", conUid: " + conUid);
            // The three nulls fill the custom delegate, custom parser map and customiser arguments
            // of executeConnector.
            return cRequest.executeConnector(appId, params[0], params[1], connectorSetting, rParams, mFamily, settings, null, null, null, userSession);
		} catch (ConnectorException e) {
            e.printStackTrace();
        } catch (HttpException e) {
            statusCode = e.getCode();
            e.printStackTrace();
		} catch (DataException e) {
            statusCode = e.getCode();
            e.printStackTrace();
        }
		return null;
	}

	@Override
	protected void onPostExecute(MakeResponse result) {
		super.onPostExecute(result);
        Date t1 = new Date();
        // t0 is set at the top of doInBackground, so the logged time covers the background request
        // and the handoff back to the main thread.
        Log.d(TAG, "Connector Finished, time: " + (t1.getTime() - t0.getTime()) + "ms");

        // With no delegate the outcome is only logged.
        if( requestDelegate != null ){

            if (result != null) {
				requestDelegate.receiveResult("executeTask", result);
            } else {
				requestDelegate.receiveError("executeTask", RequestTask.RequestTaskErrorType.CONNECTOR_ERROR, getStatusCode());
            }
		}
	}
}
