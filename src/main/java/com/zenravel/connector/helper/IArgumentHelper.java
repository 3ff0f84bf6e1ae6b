package com.zenravel.connector.helper;

import com.zenravel.connector.model.ArgumentValue;

import java.util.List;

/**
 * A holder of named argument values (request parameters or settings).
 */
public interface IArgumentHelper {

    List<ArgumentValue> getArguments();
}
