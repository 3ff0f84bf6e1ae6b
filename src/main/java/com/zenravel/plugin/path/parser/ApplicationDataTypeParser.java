/*
 * Resolves application-wide values such as date, time, device, version, network and push-token
 * data from an IApplicationContentAccessor. PathParser routes a path step here when the current
 * value is such an accessor, which SourceDataTypeParser returns for segments containing "app". The
 * subpath must match one of the "$" keys exactly, because a String switch compares with equals, so
 * "$Date" or "date" give null. Other data types and unknown keys also give null, and PathParser
 * then resolves nothing further on that path. Some keys read differently named getters:
 * "$app-version-number" reads the version code, "$app-uid" the app id and "$network" the network
 * status.
 */
package com.zenravel.plugin.path.parser;

import com.zenravel.plugin.context.accessor.IApplicationContentAccessor;

public class ApplicationDataTypeParser implements IDataTypeParser {

    @Override
    public Object getData(Object data, String subpath) {
        if (data instanceof IApplicationContentAccessor) {
            IApplicationContentAccessor applicationContext = (IApplicationContentAccessor) data;
            switch (subpath) {
                case "$date":
                    return applicationContext.getDate();
                case "$time":
                    return applicationContext.getTime();
                case "$year":
                    return applicationContext.getYear();
                case "$day":
                    return applicationContext.getDay();
                case "$month":
                    return applicationContext.getMonth();
                case "$datetime":
                    return applicationContext.getDateTime();
                case "$version":
                    return applicationContext.getVersion();
                case "$os":
                    return applicationContext.getOs();
                case "$os-version":
                    return applicationContext.getOsVersion();
                case "$app-version":
                    return applicationContext.getAppVersion();
                case "$app-version-number":
                    return applicationContext.getAppVersionCode();
                case "$unique-identifier":
                    return applicationContext.getUniqueIdentifier();
                case "$position":
                    return applicationContext.getPosition();
                case "$language":
                    return applicationContext.getLanguage();
                case "$network":
                    return applicationContext.getNetworkStatus();
                case "$push-token":
                    return applicationContext.getPushToken();
                case "$app-uid":
                    return applicationContext.getAppId();
                case "$bluetooth-enabled":
                    return applicationContext.bluetoothIsEnabled();
                case "$is-onbackground":
                    return applicationContext.isBackground();
                default:
                    break;
            }
        }
        return null;
    }
}
