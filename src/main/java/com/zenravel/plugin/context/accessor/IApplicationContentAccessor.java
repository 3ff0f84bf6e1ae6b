package com.zenravel.plugin.context.accessor;

/**
 * Application and device facts: date and time, position, language, OS and app versions, ids,
 * Bluetooth, background, network and push state.
 */
public interface IApplicationContentAccessor extends IAbstractContentAccessor {
    String getDate();
    String getTime();
    int getDay();
    int getMonth();
    int getYear();
    String getDateTime();
    String getPosition();
    String getLanguage();
    String getOs();
    String getVersion();
    Object getOsVersion();
    Object getAppVersion();
    Object getAppVersionCode();
    Object getUniqueIdentifier();
    String getAppId();
    Boolean bluetoothIsEnabled();
    Boolean isBackground();
    String getNetworkStatus();
    String getPushToken();
}
