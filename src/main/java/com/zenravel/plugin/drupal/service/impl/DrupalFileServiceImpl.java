/*
 * Uploads base64-encoded files to the media endpoint and fetches file records from it, wrapping
 * each JSON reply in a DrupalFile. Both methods run the same cycle: take a new client from
 * getServer, set URL and HTTP method, attach session cookie and token when a session is given,
 * call, require status 200, parse, and clear the client in finally.
 */
package com.zenravel.plugin.drupal.service.impl;

import com.zenravel.connector.enums.HTTPOperation;
import com.zenravel.plugin.drupal.exception.AuthentificationException;
import com.zenravel.plugin.drupal.exception.ServiceNotAvailableException;
import com.zenravel.plugin.drupal.service.DrupalFileService;
import com.zenravel.plugin.drupal.settings.IMurSettings;
import com.zenravel.plugin.drupal.vo.DrupalFile;
import com.zenravel.plugin.drupal.vo.DrupalSession;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class DrupalFileServiceImpl	extends AbstractDrupalServiceImpl  implements DrupalFileService {

	public DrupalFileServiceImpl(IMurSettings settings) {
		super(settings);
		// Replaces the user endpoint set by the parent constructor with the media endpoint.
		urlEndpoint = settings.getUrlEndpoint()+settings.getMediaMethod();
	}
	public DrupalFileServiceImpl(String urlEndpoint){
		super(urlEndpoint);
	}
	
	/* (non-Javadoc)
	 * @see com.zenravel.plugin.drupal.service.DrupalFileService#uploadFile(java.lang.String, java.lang.String, com.zenravel.plugin.drupal.vo.DrupalSession)
	 */
	@Override
	public DrupalFile uploadFile(String base64, String preview, DrupalSession session) throws ServiceNotAvailableException,AuthentificationException {
		RESTServerClient imuClient = getServer();
		try{
			// The preview value is appended to the query string exactly as passed, with no
			// encoding.
			imuClient.create(getUrlEndpoint()+"?extra_previews="+preview, HTTPOperation.POST, null);
			// A null session sends the request with no cookie and no token.
			if(session != null){
				imuClient.setCookie(session);
				imuClient.setToken(session.getToken());
			}
			
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("file", base64);
			// The stored name is a random UUID string, so the caller has no say over it and two
			// uploads never share a name.
			String fileName = String.valueOf(UUID.randomUUID());
			params.put("filename", fileName);
			imuClient.setParametersForm(params);
			String reponse = imuClient.call();
			// Any non-200 status becomes AuthentificationException; the catch below rethrows it
			// unchanged so the catch-all does not wrap it.
			if(imuClient.getResponseCode() != 200)	throw new AuthentificationException("erreur :"+reponse, imuClient.getResponseCode());
			return new DrupalFile(new JSONObject(reponse));
		}catch(AuthentificationException ex){
			throw ex;
		}catch(Exception e){
			// Every other failure, including a body that is not a JSON object, is wrapped as
			// ServiceNotAvailableException.
			throw new ServiceNotAvailableException(e);
		}finally{
			if(imuClient != null){
				imuClient.clear();  
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.zenravel.plugin.drupal.service.DrupalFileService#getFile(java.lang.String, com.zenravel.plugin.drupal.vo.DrupalSession)
	 */
	@Override
	public DrupalFile getFile(String uid, DrupalSession session) throws ServiceNotAvailableException, AuthentificationException {
		RESTServerClient imuClient = getServer();
		try{
			// The uid is appended as a path segment without encoding.
			imuClient.create(getUrlEndpoint()+"/"+uid, HTTPOperation.GET, null);
			if(session != null){
				imuClient.setCookie(session);
				imuClient.setToken(session.getToken());
			}
			String reponse = imuClient.call();
			if(imuClient.getResponseCode() != 200)	throw new AuthentificationException("erreur :"+reponse, imuClient.getResponseCode());
			return new DrupalFile(new JSONObject(reponse));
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
}
