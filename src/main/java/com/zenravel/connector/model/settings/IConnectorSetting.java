package com.zenravel.connector.model.settings;

/**
 * A connector: common part (parameters), protocol (how to call) and action (search or collect).
 */
public interface IConnectorSetting {

    ICommonSetting getCommon();

    IProtocolSetting getProtocol();

    IActionSetting getAction();
}
