/*
 * Contract for sending and fetching files under a Drupal session; both calls declare
 * ServiceNotAvailableException and AuthentificationException, which callers must handle.
 */
package com.zenravel.plugin.drupal.service;

import com.zenravel.plugin.drupal.exception.AuthentificationException;
import com.zenravel.plugin.drupal.exception.ServiceNotAvailableException;
import com.zenravel.plugin.drupal.vo.DrupalFile;
import com.zenravel.plugin.drupal.vo.DrupalSession;

/**
 * Drupal file service of the REST server.
 */
public interface DrupalFileService {

    /**
     * Takes the file as base64 text plus a preview string and returns a DrupalFile.
     */
    DrupalFile uploadFile(String base64, String preview, DrupalSession session) throws ServiceNotAvailableException,AuthentificationException;

    DrupalFile getFile(String uid, DrupalSession session) throws ServiceNotAvailableException, AuthentificationException;
}
