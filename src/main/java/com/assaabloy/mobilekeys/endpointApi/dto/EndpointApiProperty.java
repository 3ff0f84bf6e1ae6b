package com.assaabloy.mobilekeys.endpointApi.dto;

/** Keys of the property map posted with an invitation setup request. */
public enum EndpointApiProperty {
    APPLICATION_ID,
    APPLICATION_DESCRIPTION,
    DEVICE_MANUFACTURER,
    DEVICE_MODEL,
    OS_VERSION,
    ACCESS_TOKEN
}
