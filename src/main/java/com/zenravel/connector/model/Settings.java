package com.zenravel.connector.model;

import com.zenravel.connector.helper.IArgumentHelper;

/**
 * Settings of a server a connector talks to: a set of named arguments (endpoint, login, ...).
 */
public abstract class Settings implements IArgumentHelper {
}
