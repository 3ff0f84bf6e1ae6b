package com.zenravel.connector.model.protocol;

import com.zenravel.connector.model.settings.IProtocolSetting;

/**
 * REST protocol: method, content and data types, security and URL.
 */
public abstract class IRestProtocolSetting implements IProtocolSetting {

    public static final String NAME = "REST";

    @Override
    public String getName() {
        return NAME;
    }

    public abstract String getMethod();

    public abstract String getContentType();

    /** "json" or "xml" (see ConnectorTypeEnum). */
    public abstract String getDataType();

    public abstract String getSecurity();

    public abstract String getUrl();
}
