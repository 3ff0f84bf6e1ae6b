/*
 * Contract for registering and unregistering a device's push token with a Drupal server under a
 * session; both calls return a DrupalPushResponse and declare the same two exceptions.
 */
package com.zenravel.plugin.drupal.service;

import com.zenravel.plugin.drupal.exception.AuthentificationException;
import com.zenravel.plugin.drupal.exception.ServiceNotAvailableException;
import com.zenravel.plugin.drupal.vo.DrupalPushResponse;
import com.zenravel.plugin.drupal.vo.DrupalSession;

/**
 * Drupal push service of the REST server.
 */
public interface DrupalPushService {

    DrupalPushResponse pushRegister(DrupalSession session, String pushToken, String pushDevice, String lang) throws ServiceNotAvailableException, AuthentificationException;

    /**
     * Needs only the session and the token, not the device or language that pushRegister takes.
     */
    DrupalPushResponse pushUnregister(DrupalSession session, String pushToken) throws ServiceNotAvailableException,AuthentificationException;
}
