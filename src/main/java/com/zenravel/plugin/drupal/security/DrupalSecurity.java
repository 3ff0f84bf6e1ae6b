/*
 * Adds a Drupal session to an outgoing HTTP request by logging in with the configured credentials
 * before the request is sent. The constructor builds a user service from the same settings.
 * makeSecurity calls that service's login, then writes the session cookie onto the method and, for
 * non-GET requests, a CSRF token header. Login and availability failures are rethrown as
 * ServiceException.
 */
package com.zenravel.plugin.drupal.security;

import com.zenravel.connector.exception.ServiceException;
import com.zenravel.connector.http.security.ISecurity;
import com.zenravel.connector.model.security.AbstractSecurity;
import com.zenravel.plugin.drupal.exception.AuthentificationException;
import com.zenravel.plugin.drupal.exception.ServiceNotAvailableException;
import com.zenravel.plugin.drupal.service.DrupalUserService;
import com.zenravel.plugin.drupal.service.impl.DrupalUserServiceImpl;
import com.zenravel.plugin.drupal.settings.MurDrupalSettings;
import com.zenravel.plugin.drupal.vo.DrupalAuthentication;
import com.zenravel.plugin.drupal.vo.DrupalSession;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.methods.GetMethod;

public class DrupalSecurity extends AbstractSecurity implements ISecurity {

	public static final String NAME = "Drupal-Session";
	
	
	private MurDrupalSettings drupalSettings;
	
	private DrupalUserService drupalService;
	
	
	public DrupalSecurity(MurDrupalSettings pDrupalSettings) {
		drupalSettings = pDrupalSettings;
		drupalService = new DrupalUserServiceImpl(pDrupalSettings);
	}
	
	
	/** 
	 * This method make an authentication on Drupal server with settings authentication user
	 * @param pHttpClient commons-httpclient HTTP components
	 * @param pMethod commons-httpclient request method
	 * @throws ServiceException
	 */
	@Override
	public void makeSecurity(HttpClient pHttpClient, HttpMethodBase pMethod) throws ServiceException {
		try {
			// Checks the method's params for a Cookie parameter, not its headers, and skips the
			// login when it is set.
			if (!pMethod.getParams().isParameterSet("Cookie")) {
				DrupalAuthentication auth = drupalService.userLogin(drupalSettings.getLogin(), drupalSettings.getPassword());
				// If login returns no session, the request goes on without any added headers.
				if (auth != null && auth.getSession() != null) {
					DrupalSession session = auth.getSession();
					pMethod.addRequestHeader("Cookie", session.getSessionName() + "=" + session.getSessionId());
					// A GET request gets only the cookie, while any other method also carries the
					// session token as X-CSRF-Token.
					if (!(pMethod instanceof GetMethod)) {
						pMethod.addRequestHeader("X-CSRF-Token", session.getToken());
					}
				}
			}
		} catch (ServiceNotAvailableException e) {
			throw new ServiceException(e);
		} catch (AuthentificationException e) {
			throw new ServiceException(e);
		}
	}
}
