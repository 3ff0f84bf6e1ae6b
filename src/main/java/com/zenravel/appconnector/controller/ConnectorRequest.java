/*
 * Passes every input of one connector run into a ConnectorController and returns that controller's
 * makeCall result.
 */
package com.zenravel.appconnector.controller;

import com.zenravel.appconnector.mobyt.customiser.IMobytCustomiser;
import com.zenravel.appconnector.model.mobyt.family.MobytFamilyVo;
import com.zenravel.appconnector.settings.ConnectorSetting;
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

public class ConnectorRequest {
	
	private ConnectorController controller;
	
	public ConnectorRequest(ConnectorController controller) {
		this.controller = controller;
	}
	
	/**
	 * All setters run before makeCall because makeCall and its helpers read these values from the
	 * controller's fields. Without a controller, a ConnectorException is thrown instead of any
	 * call being made.
	 */
	public MakeResponse executeConnector(Integer appId, Integer start, Integer max, ConnectorSetting connectorSetting, RequestParam requestParam, MobytFamilyVo mFamilly, Settings settings, ICustomDelegate delegate, HashMap<Integer, ICustomParser> customParser, IMobytCustomiser mobytCustomiser, IUserSession userSession) throws ConnectorException, HttpException, DataException{
		if (controller != null){
			controller.setMobytFamily(mFamilly);
			controller.setSettings(settings);
			controller.setCustomDelegate(delegate);
			controller.setCustomParser(customParser);
			controller.setMobytCustomiser(mobytCustomiser);
			controller.setUserSession(userSession);
			controller.setConnectorSetting(connectorSetting);
			return controller.makeCall(appId, start, max, connectorSetting, requestParam);
		} else{
			throw new ConnectorException("ConnectorController not defined");
		}
	}

}
