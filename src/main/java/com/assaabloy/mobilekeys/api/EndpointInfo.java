package com.assaabloy.mobilekeys.api;

/** Facts about the personalised endpoint, printed by the key modules. */
public interface EndpointInfo {
}
