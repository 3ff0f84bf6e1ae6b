/*
 * Registers and unregisters a device push token with the push endpoint and wraps each JSON reply
 * in a DrupalPushResponse. Registration POSTs the token, device type and optional language as form
 * fields; unregistration sends DELETE to a path built from the encoded token. Both attach the
 * session cookie and token only when a session is given, treat any status other than 200 as
 * AuthentificationException, and wrap every other failure as ServiceNotAvailableException.
 */
package com.zenravel.plugin.drupal.service.impl;

import com.zenravel.connector.enums.HTTPOperation;
import com.zenravel.plugin.drupal.exception.AuthentificationException;
import com.zenravel.plugin.drupal.exception.ServiceNotAvailableException;
import com.zenravel.plugin.drupal.service.DrupalPushService;
import com.zenravel.plugin.drupal.settings.IMurSettings;
import com.zenravel.plugin.drupal.vo.DrupalPushResponse;
import com.zenravel.plugin.drupal.vo.DrupalSession;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.util.URIUtil;
import org.json.JSONObject;

public class DrupalPushServiceImpl	extends AbstractDrupalServiceImpl  implements DrupalPushService {

	public DrupalPushServiceImpl(IMurSettings settings) {
		super(settings);
		// Replaces the user endpoint set by the parent constructor with the push endpoint.
		urlEndpoint = settings.getUrlEndpoint()+settings.getPushMethod();
	}
	public DrupalPushServiceImpl(String urlEndpoint){
		super(urlEndpoint);
	}
	
    /* (non-Javadoc)
     * @see com.zenravel.plugin.drupal.service.DrupalPushService#pushRegister(com.zenravel.plugin.drupal.vo.DrupalSession, java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public DrupalPushResponse pushRegister(DrupalSession session, String pushToken, String pushDevice, String lang) throws ServiceNotAvailableException, AuthentificationException {
    	RESTServerClient imuClient = getServer();
    	try{
    		imuClient.create(""+getUrlEndpoint(), HTTPOperation.POST, null);
    		if(session != null){
    			imuClient.setCookie(session);
    			imuClient.setToken(session.getToken());
    		}
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("token", pushToken);
			params.put("type", pushDevice);
			// The lang field is left out entirely when null rather than sent empty.
			if(lang != null) params.put("lang", lang);
			imuClient.setParametersForm(params);
			String reponse = imuClient.call();
			if(imuClient.getResponseCode() != 200)	throw new AuthentificationException("erreur :"+reponse, imuClient.getResponseCode());
			return new DrupalPushResponse(new JSONObject(reponse));
    	}catch(AuthentificationException ex){
    		throw ex;
    	}catch(Exception e){
    		throw new ServiceNotAvailableException(e);
    	}finally{
    		if(imuClient != null){
    			imuClient.clear();
    		}
    	}
    }
	/* (non-Javadoc)
	 * @see com.zenravel.plugin.drupal.service.DrupalPushService#pushUnregister(com.zenravel.plugin.drupal.vo.DrupalSession, java.lang.String)
	 */
	@Override
	public DrupalPushResponse pushUnregister(DrupalSession session, String pushToken) throws ServiceNotAvailableException,AuthentificationException {
		// A null token is rejected up front, before a client is created or any request is sent.
		if(pushToken == null) throw new ServiceNotAvailableException("no token");
		RESTServerClient imuClient = getServer();
		try{
			// encodeAll percent-escapes every reserved character, so a token holding "/" stays one
			// path segment; for example "a/b" becomes "a%2Fb".
			imuClient.create(getUrlEndpoint()+"/"+URIUtil.encodeAll(pushToken), HTTPOperation.DELETE, null);
			if(session != null){
				imuClient.setCookie(session);
				imuClient.setToken(session.getToken());
			}

			String reponse = imuClient.call();
			if(imuClient.getResponseCode() != 200)	throw new AuthentificationException("error :"+reponse, imuClient.getResponseCode());
			return new DrupalPushResponse(new JSONObject(reponse));
		}catch(AuthentificationException ex){
			throw ex;
		}catch(Exception e){
			throw new ServiceNotAvailableException(e);
		}finally{
			// Clearing in finally runs both on success and on every exception path.
			if(imuClient != null){
				imuClient.clear();
			}
		}
	}

}
