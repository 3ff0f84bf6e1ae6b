/*
 * Shared base for the Drupal REST services: it keeps the settings and the endpoint URL that
 * subclasses append paths to, gives out a new REST client on each getServer call, and turns a
 * connector response into parsed JSON or an exception via parseReponse, which subclasses call once
 * a request is built.
 */
package com.zenravel.plugin.drupal.service.impl;

import com.zenravel.connector.http.ResponseConnect;
import com.zenravel.plugin.drupal.enums.ServerType;
import com.zenravel.plugin.drupal.exception.AuthentificationException;
import com.zenravel.plugin.drupal.exception.ServiceNotAvailableException;
import com.zenravel.plugin.drupal.settings.IMurSettings;

import lombok.Getter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractDrupalServiceImpl  {

	protected IMurSettings drupalSettings = null;
	protected ServerType type = ServerType.REST_SERVER;
	
	@Getter protected String urlEndpoint;

	public  AbstractDrupalServiceImpl(IMurSettings drupalSettings) {
		super();
		this.drupalSettings = drupalSettings;
		// Defaults to base URL plus user method; the file and push subclasses overwrite it right
		// after this constructor returns.
		urlEndpoint = drupalSettings.getUrlEndpoint()+drupalSettings.getUserMethod();
	}
	public AbstractDrupalServiceImpl(String urlEndpoint) {
		super();
		this.urlEndpoint = urlEndpoint;
	}
	
	protected Object parseReponse (ResponseConnect responseConnect) throws ServiceNotAvailableException, AuthentificationException{
		// A transport error is raised before the status is even read, so it takes priority over
		// any status code.
		if(responseConnect.getError() != null)	throw new ServiceNotAvailableException(responseConnect.getError(), true);
		Integer responseCode = responseConnect.getStatus(); 
		String response = responseConnect.getResponse();
		
		if (responseCode == 200){
			try{
				if(response == null) throw new ServiceNotAvailableException("json is null");
				// A 200 body starting with "[" becomes a JSONArray, anything else a JSONObject;
				// malformed JSON is rethrown as ServiceNotAvailableException.
				if(response.startsWith("[")){
					return new JSONArray(response);
				}else{
					return new JSONObject(response);
				}
			}catch(JSONException ex){
				throw new ServiceNotAvailableException(ex);
			}
		}else if (responseCode == 404){
			throw new ServiceNotAvailableException("error 404 : url not found");
		}
		else{
			// Any other status, such as 401, 500 or even 201, becomes an authentication failure
			// carrying the body and the code.
			throw new AuthentificationException(response, responseCode);
		}
	}
	protected RESTServerClient getServer() throws ServiceNotAvailableException{
		switch(type){
			case REST_SERVER:
				return new RESTServerClient();
			default:
				throw new ServiceNotAvailableException("server type not found");
			}
	}
    
}
