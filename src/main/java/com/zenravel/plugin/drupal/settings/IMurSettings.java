package com.zenravel.plugin.drupal.settings;

import java.util.List;

/**
 * Settings of a Drupal (MUR) server: endpoint, service methods, credentials and languages.
 */
public interface IMurSettings {
    String getUrlEndpoint();
    String getUserMethod();
    String getAuthentification();
    String getVersionService();
    String getLogin();
    String getPassword();
    String getPushMethod();
    String getMediaMethod();
    String getDefaultLanguage();
    boolean isMultiLanguageEnabled();
    List<String> getLanguageAvailable();
}
