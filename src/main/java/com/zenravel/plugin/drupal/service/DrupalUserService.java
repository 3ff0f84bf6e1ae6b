/*
 * Declares the user operations a client calls on the Drupal REST server. userLogin and
 * userLoginWithFacebookConnect return a DrupalAuthentication, while userRegister returns a
 * DrupalSession. Most other calls take a DrupalSession, and the profile, cancel and update calls
 * also take a user uid. Each method declares ServiceNotAvailableException. token,
 * userRequestUpdatePasswordToken and userUpdatePasswordWithToken are the only ones that do not
 * also declare AuthentificationException.
 */
package com.zenravel.plugin.drupal.service;

import com.zenravel.plugin.drupal.exception.AuthentificationException;
import com.zenravel.plugin.drupal.exception.ServiceNotAvailableException;
import com.zenravel.plugin.drupal.vo.DrupalAuthentication;
import com.zenravel.plugin.drupal.vo.DrupalSearchUser;
import com.zenravel.plugin.drupal.vo.DrupalSession;
import com.zenravel.plugin.drupal.vo.DrupalUpdatePasswordToken;
import com.zenravel.plugin.drupal.vo.DrupalUser;
import com.zenravel.plugin.drupal.vo.DrupalUsers;
import java.util.HashMap;

/**
 * Drupal user service of the REST server.
 */
public interface DrupalUserService {

    /**
     * Takes no argument and declares only ServiceNotAvailableException, so a caller has no
     * authentication failure to handle here.
     */
    String token() throws ServiceNotAvailableException;

    DrupalAuthentication userLogin(String username, String password) throws ServiceNotAvailableException, AuthentificationException;

    DrupalAuthentication userLoginWithFacebookConnect(String token, String method) throws ServiceNotAvailableException, AuthentificationException;

    DrupalUser userCurrent(DrupalSession session) throws ServiceNotAvailableException,AuthentificationException;

    DrupalUser userProfil(DrupalSession session, String userUid) throws ServiceNotAvailableException,AuthentificationException;

    boolean userLogout(DrupalSession session) throws ServiceNotAvailableException,AuthentificationException;

    /**
     * activate is a plain int, not a boolean, so the values it accepts are set by the
     * implementation.
     */
    DrupalSession userRegister(String username, String email, String password,int activate) throws ServiceNotAvailableException, AuthentificationException;

    boolean userResetPasswordByMail(String email) throws ServiceNotAvailableException, AuthentificationException;

    boolean userResetPassword(DrupalSession session) throws ServiceNotAvailableException, AuthentificationException;

    /**
     * Takes no session: the user is named by uid, timestamp and hashed_pass, and the result is a
     * DrupalUpdatePasswordToken.
     */
    DrupalUpdatePasswordToken userRequestUpdatePasswordToken(String uid, String timestamp, String hashed_pass) throws ServiceNotAvailableException;

    DrupalUser userUpdatePasswordWithToken(DrupalSession session, String userId, String token, String password) throws ServiceNotAvailableException;

    boolean userCancel(DrupalSession session, String userUid) throws ServiceNotAvailableException,AuthentificationException;

    DrupalUsers userList(DrupalSession session, DrupalSearchUser parameters) throws ServiceNotAvailableException,AuthentificationException;

    /**
     * Map values are Object, so the caller picks the type of each field sent.
     */
    DrupalUser userUpdateProfil(DrupalSession session, String userUid, HashMap<String, Object> datasToUpdated) throws ServiceNotAvailableException, AuthentificationException;
}
