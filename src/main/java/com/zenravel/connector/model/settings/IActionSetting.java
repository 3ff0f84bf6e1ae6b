package com.zenravel.connector.model.settings;

/**
 * Action part of a connector setting; getAction gives an ActionTypeEnum name.
 */
public interface IActionSetting {

    enum ActionTypeEnum {
        SEARCH, COLLECT
    }

    String getAction();
}
