package com.zenravel.connector.controller;

import com.zenravel.connector.exception.ConnectorException;
import com.zenravel.connector.exception.DataException;
import com.zenravel.connector.exception.HttpException;
import com.zenravel.connector.model.RequestParam;
import com.zenravel.connector.model.pojo.response.MakeResponse;
import com.zenravel.connector.model.settings.IConnectorSetting;

/**
 * Runs one connector call and maps its answer.
 */
public interface IConnectorController {

    MakeResponse makeCall(Integer appId, Integer start, Integer max, IConnectorSetting item, RequestParam paramRequest) throws ConnectorException, HttpException, DataException;
}
