/*
 * Implements the user account workflow against the user endpoint: CSRF token fetch, login by
 * password or external token, profile read and update, logout, registration, password reset flows,
 * account cancellation and paged listing. Each method takes a new client from getServer, sets URL,
 * HTTP method, session cookie, token and cookie policy, sends form or query parameters, then
 * either parses the body through parseReponse or requires status 200 itself, and clears the client
 * in finally. Anonymous state-changing calls first call token() to get the CSRF token they send.
 * Registration builds a DrupalSession from the response cookies and that token.
 */
package com.zenravel.plugin.drupal.service.impl;

import com.zenravel.connector.enums.HTTPOperation;
import com.zenravel.connector.http.ResponseConnect;
import com.zenravel.plugin.drupal.exception.AuthentificationException;
import com.zenravel.plugin.drupal.exception.ServiceNotAvailableException;
import com.zenravel.plugin.drupal.service.DrupalUserService;
import com.zenravel.plugin.drupal.settings.IMurSettings;
import com.zenravel.plugin.drupal.vo.DrupalAuthentication;
import com.zenravel.plugin.drupal.vo.DrupalSearchUser;
import com.zenravel.plugin.drupal.vo.DrupalSession;
import com.zenravel.plugin.drupal.vo.DrupalUpdatePasswordToken;
import com.zenravel.plugin.drupal.vo.DrupalUser;
import com.zenravel.plugin.drupal.vo.DrupalUsers;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.httpclient.HeaderElement;
import org.json.JSONArray;
import org.json.JSONObject;

public class DrupalUserServiceImpl extends AbstractDrupalServiceImpl implements DrupalUserService {

	/**
	 * Handed to every request's client; it stays null unless the two-argument constructor is used.
	 */
	private String cookiePolicy;
	
	public DrupalUserServiceImpl(IMurSettings drupalSettings,String cookiePolicy) {
		super(drupalSettings);
		this.cookiePolicy = cookiePolicy;
	}
	
	public DrupalUserServiceImpl(IMurSettings drupalSettings) {
		super(drupalSettings);
	}

	public DrupalUserServiceImpl(String urlEndpoint){
		super(urlEndpoint);
	}

	/* (non-Javadoc)
	 * @see com.zenravel.plugin.drupal.service.DrupalUserService#token()
	 */
	@Override
	public String token() throws ServiceNotAvailableException {
		RESTServerClient imuClient = getServer();
		try{
			// The POST to /token must return a JSON object with a "token" field; a reply without
			// that field fails with "no value".
			imuClient.create(getUrlEndpoint()+"/token", HTTPOperation.POST, null);
			imuClient.acceptJson();
			imuClient.setCookiePolicy(cookiePolicy);
			JSONObject json = (JSONObject)parseReponse(imuClient.getResponse());
			if(!json.has("token"))	throw new ServiceNotAvailableException("no value");
			return json.getString("token");			
		}catch(ServiceNotAvailableException ex){
			throw ex;
		}catch(Exception e){
			// Anything not already a ServiceNotAvailableException, such as a ClassCastException
			// when the body is a JSON array, is wrapped, because this method declares only that
			// type.
			throw new ServiceNotAvailableException(e);
		}finally{
			if(imuClient != null){
				imuClient.clear(); 
			}
		}
	}
	/* (non-Javadoc)
	 * @see com.zenravel.plugin.drupal.service.DrupalUserService#userLogin(java.lang.String, java.lang.String)
	 */
	@Override
	public DrupalAuthentication userLogin(String username, String password) throws ServiceNotAvailableException, AuthentificationException {
		RESTServerClient imuClient = getServer();
		try{
			imuClient.create(getUrlEndpoint()+"/login", HTTPOperation.POST, null);
			imuClient.acceptJson();
			// token() builds and clears its own client from getServer, so fetching the CSRF token
			// here leaves this login request untouched.
			imuClient.setToken(token());
			imuClient.setCookiePolicy(cookiePolicy);
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("username", username);
			params.put("password", password);
			imuClient.setParametersForm(params);
			// The reply must be a JSON object; an array body fails the cast and is reported as
			// ServiceNotAvailableException.
			return new DrupalAuthentication((JSONObject)parseReponse(imuClient.getResponse()));
		}catch(AuthentificationException ex){
			throw ex;
		}catch(ServiceNotAvailableException ex){
			throw ex;
		}catch(Exception e){
			throw new ServiceNotAvailableException(e);
		}finally{
			if(imuClient != null)
				imuClient.clear(); 
		}
	}
	/* (non-Javadoc)
	 * @see com.zenravel.plugin.drupal.service.DrupalUserService#userLoginWithFacebookConnect(java.lang.String, java.lang.String)
	 */
	@Override
	public DrupalAuthentication userLoginWithFacebookConnect(String token, String method) throws ServiceNotAvailableException, AuthentificationException {
		RESTServerClient imuClient = getServer();
		try{
			// method becomes the path segment after the endpoint, while the token argument is the
			// external token sent as a form field, separate from the CSRF token returned by
			// token().
			imuClient.create(getUrlEndpoint()+"/"+method, HTTPOperation.POST, null);
			imuClient.acceptJson();
			imuClient.setToken(token());
			imuClient.setCookiePolicy(cookiePolicy);
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("token", token);
			imuClient.setParametersForm(params);
			return new DrupalAuthentication((JSONObject)parseReponse(imuClient.getResponse()));
		}catch(AuthentificationException ex){
			throw ex;
		}catch(ServiceNotAvailableException ex){
			throw ex;
		}catch(Exception e){
			throw new ServiceNotAvailableException(e);
		}finally{
			if(imuClient != null)
				imuClient.clear(); 
		}
	}
	/* (non-Javadoc)
	 * @see com.zenravel.plugin.drupal.service.DrupalUserService#userCurrent(com.zenravel.plugin.drupal.vo.DrupalSession)
	 */
	@Override
	public DrupalUser userCurrent(DrupalSession session) throws ServiceNotAvailableException,AuthentificationException {
		if(session == null) throw new ServiceNotAvailableException("no session");
		// Delegates to userProfil with the session's own user id.
		return userProfil(session,session.getUserUid());
	}
	@Override
	public DrupalUser userProfil(DrupalSession session, String userUid) throws ServiceNotAvailableException,AuthentificationException {
		if(session == null) throw new ServiceNotAvailableException("no session");
		RESTServerClient imuClient = getServer();
		try{
			// A read-only GET: it sends the session cookie but no CSRF token.
			imuClient.create(getUrlEndpoint()+"/"+userUid, HTTPOperation.GET, null);
			imuClient.acceptJson();
			imuClient.setCookie(session);
			imuClient.setCookiePolicy(cookiePolicy);
			// Any status other than 200, for example 403, reaches the caller as
			// AuthentificationException through parseReponse.
			return new DrupalUser((JSONObject)parseReponse(imuClient.getResponse()));
		}catch(AuthentificationException ex){
			throw ex;
		}catch(ServiceNotAvailableException ex){
			throw ex;
		}catch(Exception ex){
			throw new ServiceNotAvailableException(ex);
		}finally{
			if(imuClient != null){
				imuClient.clear();
			}
		}
	}
	/* (non-Javadoc)
	 * @see com.zenravel.plugin.drupal.service.DrupalUserService#userLogout(com.zenravel.plugin.drupal.vo.DrupalSession)
	 */
	@Override
	public boolean userLogout(DrupalSession session) throws ServiceNotAvailableException,AuthentificationException{
		if(session == null) throw new ServiceNotAvailableException("no session");
		RESTServerClient imuClient = getServer();
		try{
			imuClient.create(getUrlEndpoint()+"/logout", HTTPOperation.POST, null);
			imuClient.acceptJson();
			imuClient.setToken(session.getToken());
			imuClient.setCookie(session);
			imuClient.setCookiePolicy(cookiePolicy);
			// Only the status is checked; the body appears just in the error message.
			String reponse = imuClient.call();
			if(imuClient.getResponseCode() != 200)	throw new AuthentificationException("error login :"+reponse, imuClient.getResponseCode());
			return true;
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
	 * @see com.zenravel.plugin.drupal.service.DrupalUserService#userRegister(java.lang.String, java.lang.String, java.lang.String, int)
	 */
	@Override
	public DrupalSession userRegister(String username, String email, String password,int activate) throws ServiceNotAvailableException, AuthentificationException {
		RESTServerClient imuClient = getServer();
		try{
			imuClient.create(getUrlEndpoint()+"/register", HTTPOperation.POST, null);
			// Kept in a local so the same CSRF token can be stored on the returned session for
			// later calls.
			String token = token();
			imuClient.setToken(token);
			imuClient.setCookiePolicy(cookiePolicy);
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("name", username);
			params.put("mail", email);
			params.put("pass", password);
			params.put("notify", "0");
			// status is "1" only when activate is exactly 1; any other value, such as 0 or 2,
			// registers the account with "0".
			params.put("status", (activate == 1?"1":"0"));
			String lang = getLanguage();
			if(lang != null)	params.put("language", lang);
			imuClient.setParametersForm(params);

			
			ResponseConnect response = imuClient.getResponse();
			
			HeaderElement[] cookieSet = imuClient.getResponseCookie();
			String sessionName = null;
			String sessionId = null;
			// Cookies are checked before the body is parsed, so a response without cookies fails
			// with "no cookie" whatever its status.
			if(cookieSet == null)	throw new ServiceNotAvailableException("no cookie");
			// the Drupal session cookie is the one whose name starts with "SESS"
			for(HeaderElement cookie :cookieSet){
		        // The first matching cookie wins because of the break; when none matches, name and
		        // id stay null on the returned session.
		        if(cookie.getName().startsWith("SESS")){
		        	sessionName = cookie.getName();
		        	sessionId = cookie.getValue();
		        	break;
		        }
		    }

			// A non-200 status only surfaces here, after the cookie scan, as an exception from
			// parseReponse.
			DrupalUser user = new DrupalUser((JSONObject)parseReponse(response));
			DrupalSession session = new DrupalSession(); 
			session.setSessionId(sessionId);
			session.setSessionName(sessionName);
			session.setToken(token);
			// The user id comes from the parsed registration reply, so the session refers to the
			// newly created account.
			session.setUserUid(user.getUid());
			return session;
		}catch(AuthentificationException ex){
			throw ex;
		}catch(ServiceNotAvailableException ex){
			throw ex;
		}catch(Exception e){
			throw new ServiceNotAvailableException(e);
		}finally{
			if(imuClient != null){
				imuClient.clear(); 
			}
		}
	}
	
	
	/**
	 * Returns null when multi-language is off; otherwise it starts from the default language and
	 * switches to any available key equal, ignoring case, to the JVM default locale's language,
	 * the last match winning: default "fr", available ["en","fr"] and locale "en" give "en", while
	 * locale "de" keeps "fr".
	 */
	private String getLanguage(){
		String language = null;
		if(drupalSettings.isMultiLanguageEnabled()){
			language = drupalSettings.getDefaultLanguage();
    		List<String> languages = drupalSettings.getLanguageAvailable();
    		String locale = Locale.getDefault().getLanguage();      
			if(!languages.isEmpty()){
				for(String key :languages){
					if(key.equalsIgnoreCase(locale))	language = key;							
				}
			}
    	}
    	return language;
	}
	
	/* (non-Javadoc)
	 * @see com.zenravel.plugin.drupal.service.DrupalUserService#userResetPasswordByMail(java.lang.String)
	 */
	@Override
	public boolean userResetPasswordByMail(String email) throws ServiceNotAvailableException, AuthentificationException {
		RESTServerClient imuClient = getServer();
		try{
			imuClient.create(getUrlEndpoint()+"/request_new_password", HTTPOperation.POST, null);
			imuClient.setToken(token());
			imuClient.setCookiePolicy(cookiePolicy);
			Map<String,Object> params = new HashMap<String,Object>();
			// The email is sent in the "name" form field.
			params.put("name", email);
			imuClient.setParametersForm(params);
			String reponse = imuClient.call();
			// Success needs status 200 and a body exactly equal to "[true]"; a body of "[false]"
			// or "[ true ]" fails with AuthentificationException even when the status is 200.
			if(imuClient.getResponseCode() != 200 || !reponse.equals("[true]"))	
				throw new AuthentificationException("error login :"+reponse, imuClient.getResponseCode());
			return true;
		}catch(AuthentificationException ex){
			throw ex;
		}catch(ServiceNotAvailableException ex){
			throw ex;
		}catch(Exception e){
			throw new ServiceNotAvailableException(e);
		}finally{
			if(imuClient != null)
				imuClient.clear();
		}
	}
	/* (non-Javadoc)
	 * @see com.zenravel.plugin.drupal.service.DrupalUserService#userResetPassword(com.zenravel.plugin.drupal.vo.DrupalSession)
	 */
	@Override
	public boolean userResetPassword(DrupalSession session) throws ServiceNotAvailableException, AuthentificationException {
		if(session == null) throw new ServiceNotAvailableException("no session");
		RESTServerClient imuClient = getServer();
		try{
			// The reset is requested for the session's own user id.
			imuClient.create(getUrlEndpoint()+"/"+session.getUserUid()+"/password_reset", HTTPOperation.POST, null);
			imuClient.setCookie(session);
			imuClient.setToken(session.getToken());
			imuClient.setCookiePolicy(cookiePolicy);
			String reponse = imuClient.call();
			if(imuClient.getResponseCode() != 200)	throw new AuthentificationException("erreur :"+reponse, imuClient.getResponseCode());
			return true;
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
	
	@Override
	public DrupalUpdatePasswordToken userRequestUpdatePasswordToken(String uid, String timestamp, String hashed_pass) throws ServiceNotAvailableException{
		RESTServerClient imuClient = getServer();
		try{
			imuClient.create(getUrlEndpoint()+"/user_pass_reset", HTTPOperation.POST, null);
			imuClient.acceptJson();
			imuClient.setToken(token());
			imuClient.setCookiePolicy(cookiePolicy);
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("uid", uid);
			params.put("timestamp", timestamp);
			params.put("hashed_pass", hashed_pass);
			imuClient.setParametersForm(params);
			
			return new DrupalUpdatePasswordToken((JSONObject)parseReponse(imuClient.getResponse()));
		}catch(Exception e){
			throw new ServiceNotAvailableException(e);
		}finally{
			if(imuClient != null)
				imuClient.clear(); 
		}
	}
	
	@Override
	public DrupalUser userUpdatePasswordWithToken(DrupalSession session, String userId, String token, String password) throws ServiceNotAvailableException{
		RESTServerClient imuClient = getServer();
		try{
			// The reset token travels unencoded as the pass-reset-token query parameter, with the
			// new password sent as a form field.
			imuClient.create(getUrlEndpoint()+"/"+userId+"?pass-reset-token="+token, HTTPOperation.PUT, null);
			imuClient.setCookie(session);
			// A null session makes session.getToken() throw inside the try, so it is reported as
			// ServiceNotAvailableException.
			imuClient.setToken(session.getToken());
			imuClient.setCookiePolicy(cookiePolicy);
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("pass", password);
			imuClient.setParametersForm(params);
			
			return new DrupalUser((JSONObject)parseReponse(imuClient.getResponse()));
		}catch(Exception e){
			throw new ServiceNotAvailableException(e);
		}finally{
			if(imuClient != null)
				imuClient.clear(); 
		}
	}
	/* (non-Javadoc)
	 * @see com.zenravel.plugin.drupal.service.DrupalUserService#userCancel(com.zenravel.plugin.drupal.vo.DrupalSession, java.lang.String)
	 */
	@Override
	public boolean userCancel(DrupalSession session, String userUid) throws ServiceNotAvailableException,AuthentificationException {
		if(session == null) throw new ServiceNotAvailableException("no session");
		RESTServerClient imuClient = getServer();
		try{
			// The cancel request goes to whatever userUid is given, which need not be the
			// session's own user.
			imuClient.create(getUrlEndpoint()+"/"+userUid+"/cancel", HTTPOperation.POST, null);
			imuClient.setCookie(session);
			imuClient.setToken(session.getToken());
			imuClient.setCookiePolicy(cookiePolicy);
			String reponse = imuClient.call();
			if(imuClient.getResponseCode() != 200)	throw new AuthentificationException("error :"+reponse, imuClient.getResponseCode());
			return true;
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
	 * @see com.zenravel.plugin.drupal.service.DrupalUserService#userList(com.zenravel.plugin.drupal.vo.DrupalSession, com.zenravel.plugin.drupal.vo.DrupalSearchUser)
	 */
	@Override
	public DrupalUsers userList(DrupalSession session, DrupalSearchUser parameters) throws ServiceNotAvailableException,AuthentificationException {
		if(session == null) throw new ServiceNotAvailableException("no session");
		try{
			// The list reply must be a JSON array; an object body fails the cast and is wrapped as
			// ServiceNotAvailableException.
			return new DrupalUsers(parameters,(JSONArray)parseReponse(getResponseUserList(session,parameters)));
		}catch(AuthentificationException ex){
			throw ex;
		}catch(ServiceNotAvailableException ex){
			throw ex;
		}catch(Exception ex){
			throw new ServiceNotAvailableException(ex);
		}
	}
	private ResponseConnect getResponseUserList(DrupalSession session, DrupalSearchUser parameters) throws ServiceNotAvailableException,AuthentificationException {
		if(session == null) throw new ServiceNotAvailableException("no session");
		RESTServerClient imuClient = getServer();
		try{
			imuClient.create(getUrlEndpoint()+"/", HTTPOperation.GET, null);
			imuClient.setCookie(session);
			imuClient.setToken(session.getToken());
			imuClient.setCookiePolicy(cookiePolicy);
			// With null parameters the GET carries no query parameters at all.
			if(parameters != null){
				Map<String,Object> params = new HashMap<String,Object>();
				if(parameters.getParameters() != null){
					HashMap<String,String> ps = parameters.getParameters();
					for(String k:ps.keySet()){
						params.put(k, ps.get(k));
					}
				}
				// page and pagesize are put after the caller's filters, so they overwrite any
				// filter of the same name; filters {name=bob} with page 2 and size 20 send
				// name=bob, page=2 and pagesize=20.
				params.put("page", parameters.getPage());
				params.put("pagesize", parameters.getPageSize());
				imuClient.setParametersQuery(params);
			}
			// The raw response is returned with no status check; userList applies the status rules
			// through parseReponse.
			return imuClient.getResponse();
		}catch(Exception e){
			throw new ServiceNotAvailableException(e);
		}finally{
			if(imuClient != null){
				imuClient.clear();
			}
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "DrupalServiceImpl [type=" + type + ", getUrlEndpoint=" + urlEndpoint + "]";
	}
	@Override
	public DrupalUser userUpdateProfil(DrupalSession session, String userUid, HashMap<String, Object> datasToUpdated) throws ServiceNotAvailableException, AuthentificationException {
		// A null user id is rejected before any request; a null session instead fails inside the
		// try and is wrapped as ServiceNotAvailableException.
		if(userUid == null) throw new ServiceNotAvailableException("no user");
		RESTServerClient imuClient = getServer();
		try{
			imuClient.create(getUrlEndpoint()+"/"+userUid, HTTPOperation.PUT, null);
			imuClient.setCookie(session);
			imuClient.setToken(session.getToken());
			imuClient.setCookiePolicy(cookiePolicy);
			Map<String,Object> params = new HashMap<String,Object>();
			// Each entry of datasToUpdated is copied into the form parameters as given, with no
			// filtering of field names.
			for(String key :datasToUpdated.keySet()){
				params.put(key, datasToUpdated.get(key));
			}
			imuClient.setParametersForm(params);
			ResponseConnect response = imuClient.getResponse();
			return new DrupalUser((JSONObject)parseReponse(response));
		}catch(AuthentificationException ex){
			throw ex;
		}catch(ServiceNotAvailableException ex){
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
