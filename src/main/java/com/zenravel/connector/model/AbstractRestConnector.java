package com.zenravel.connector.model;

import com.zenravel.connector.exception.ConnectorException;
import com.zenravel.connector.exception.DataException;
import com.zenravel.connector.exception.HttpException;
import com.zenravel.connector.model.settings.IConnectorSetting;
import com.zenravel.connector.model.settings.Settings;
import com.zenravel.connector.user.IUserSession;

import java.util.HashMap;

/**
 * A REST connector: the connector setting and server settings it runs with, the URL and the
 * header, form and query parameters of the current call, and the time of the last call (ms).
 */
public abstract class AbstractRestConnector {

    protected IConnectorSetting config;
    protected Settings settings;
    protected String url;
    protected HashMap<String, String> headerParam;
    protected HashMap<String, Object> formParam;
    protected HashMap<String, Object> queryParam;
    protected long time;

    public void setConfig(IConnectorSetting config, Settings settings) {
        this.config = config;
        this.settings = settings;
    }

    public IConnectorSetting getConfig() {
        return config;
    }

    public Settings getSettings() {
        return settings;
    }

    /**
     * Calls the resource with the context values and returns the answer text.
     */
    public abstract String call(HashMap<String, Object> ctx, IUserSession userSession) throws ConnectorException, HttpException, DataException;
}
