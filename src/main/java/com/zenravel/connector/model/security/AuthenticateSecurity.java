package com.zenravel.connector.model.security;

import com.zenravel.connector.http.security.ISecurity;

/**
 * Security that authenticates the caller (the kind HttpClientConnect's boolean create keeps).
 */
public interface AuthenticateSecurity extends ISecurity {
}
