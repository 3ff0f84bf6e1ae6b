/*
 * View of one mobile key entry: provider endpoint, status, type, request time, device name and
 * request id.
 */
package com.telnodex.ana.model;

import com.telnodex.ana.model.enums.KeyStatusEnum;
import com.telnodex.ana.model.enums.KeyTypeEnum;

import java.util.Date;

public interface IMobileKeyData {

    String getProviderEndpointId();

    KeyStatusEnum getMobileKeyStatus();

    /**
     * This is the only setter, so status is the one value callers can change through this
     * interface.
     */
    void setMobileKeyStatus(KeyStatusEnum status);

    KeyTypeEnum getMobileKeyType();

    Date getRequestedAt();

    String getDeviceName();

    String getRequestId();

}
