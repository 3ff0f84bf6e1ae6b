package com.zenravel.connector.model.pojo.response;

/**
 * Mapped answer of a connector call.
 */
public abstract class MakeResponse {
}
