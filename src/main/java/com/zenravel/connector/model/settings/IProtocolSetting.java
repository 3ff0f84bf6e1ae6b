package com.zenravel.connector.model.settings;

/**
 * Protocol part of a connector setting; the name says which ("REST", "SOAP").
 */
public interface IProtocolSetting {

    String getName();
}
