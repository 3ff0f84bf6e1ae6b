/*
 * Runs one connector request off the main thread and reports the outcome to a RequestTaskDelegate.
 * The constructor takes the core request inputs, and the setters supply the delegate, family
 * mapping, custom parsers, customiser and settings; they must be called before executeTask,
 * because doInBackground reads these fields once the task starts. doInBackground passes everything
 * to a new ConnectorRequest. onPostExecute turns a non-null response into receiveResult and a null
 * one into receiveError with the recorded status code.
 */
package com.zenravel.appconnector.task;

import android.os.AsyncTask;

import com.zenravel.appconnector.controller.ConnectorController;
import com.zenravel.appconnector.controller.ConnectorRequest;
import com.zenravel.appconnector.mobyt.customiser.IMobytCustomiser;
import com.zenravel.appconnector.model.mobyt.family.MobytFamilyVo;
import com.zenravel.appconnector.settings.ConnectorSetting;
import com.zenravel.appconnector.task.generic.RequestTask;
import com.zenravel.appconnector.task.generic.RequestTaskDelegate;
import com.zenravel.connector.exception.ConnectorException;
import com.zenravel.connector.exception.DataException;
import com.zenravel.connector.exception.HttpException;
import com.zenravel.connector.helper.ICustomDelegate;
import com.zenravel.connector.model.RequestParam;
import com.zenravel.connector.model.pojo.response.MakeResponse;
import com.zenravel.connector.model.settings.Settings;
import com.zenravel.connector.user.IUserSession;
import com.zenravel.parser.builder.ICustomParser;

import java.util.HashMap;

public class ConnectorLocalRequestTask extends AsyncTask<Integer, String, MakeResponse>{
    private Integer appId;
    private RequestParam rParams;
    private RequestTaskDelegate requestDelegate;
    private ConnectorSetting connectorSetting;
	private HashMap<Integer, ICustomParser > customParser;
	private ICustomDelegate customDelegate;
	private IUserSession userSession;
	private MobytFamilyVo mFamily = null;
	private IMobytCustomiser mobytCustomiser;
    private Settings settings;
    private ConnectorController connectorController;

    /**
     * Status code from an HttpException or DataException; it stays 0 when the run succeeds or
     * fails with ConnectorException, and that 0 is what receiveError then gets.
     */
    private int statusCode;

	public ConnectorLocalRequestTask(ConnectorController connectorController, Integer appId, ConnectorSetting connectorSetting, RequestParam rParams, ICustomDelegate customDelegate, IUserSession userSession) {
		this.appId  = appId;
		this.rParams = rParams;
		this.connectorSetting = connectorSetting;
		this.customDelegate = customDelegate;
		this.userSession = userSession;
        this.connectorController = connectorController;
	}

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * offset and limit become params[0] and params[1] in doInBackground; an AsyncTask instance can
     * be executed only once, so each request needs a new task.
     */
    public void executeTask(int offset, int limit) {
		this.execute(offset, limit);
	}

	public void setRequestDelegate(RequestTaskDelegate delegate){
		requestDelegate = delegate;
	}
	
	public void setMappingFamily(MobytFamilyVo mFamily) {
		this.mFamily = mFamily;
	}

	public void setCustomParser(HashMap<Integer, ICustomParser >  cParser){
		this.customParser = cParser;
	}

	public void setMobytCustomiser(IMobytCustomiser mCustomiser){
		this.mobytCustomiser = mCustomiser;
	}
	
	public void setSettings(Settings settings){
		this.settings = settings;
	}

	@Override
	protected MakeResponse doInBackground(Integer... params) {
		ConnectorRequest cRequest = new ConnectorRequest(connectorController);

		try {
            // Runs on the background thread; onPostExecute treats a null return the same as a
            // caught exception.
            return cRequest.executeConnector(appId, params[0], params[1], connectorSetting, rParams, mFamily, settings, customDelegate, customParser, mobytCustomiser, userSession);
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
		// Runs on the main thread. Without a delegate the result is dropped without any log.
		super.onPostExecute(result);		
		if( requestDelegate != null ){
            if (result != null) {
                requestDelegate.receiveResult("executeTask", result);
            } else {
                requestDelegate.receiveError("executeTask", RequestTask.RequestTaskErrorType.CONNECTOR_ERROR, getStatusCode());
            }
		}		
	}
}
