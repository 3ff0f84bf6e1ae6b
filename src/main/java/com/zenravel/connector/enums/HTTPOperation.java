package com.zenravel.connector.enums;

/**
 * HTTP methods a connector can call.
 */
public enum HTTPOperation {
    GET, POST, PUT, DELETE, HEAD, OPTIONS
}
