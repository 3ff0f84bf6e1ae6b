package com.zenravel.appconnector.settings.protocol;

import com.zenravel.connector.model.settings.IProtocolSetting;

import org.json.JSONObject;

/**
 * SOAP protocol of a connector setting. The controller only runs REST connectors, so nothing of
 * the SOAP part is read beyond its name.
 */
public class SoapProtocolSetting implements IProtocolSetting {

    public static final String NAME = "SOAP";

    private final JSONObject json;

    public SoapProtocolSetting(JSONObject json) {
        this.json = json;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String toString() {
        return "SoapProtocolSetting [json=" + json + "]";
    }
}
