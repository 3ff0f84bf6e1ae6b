/*
 * Read-only view of a registered mobile device as the API reports it: identifiers, name, status,
 * hardware and OS details, push token and timestamps.
 */
package com.telnodex.ana.model;

import com.telnodex.ana.model.enums.MobileStatus;

import java.util.Date;

public interface IApiMobile {

    String getMobileId();

    String getDeviceId();

    String getMobileName();

    MobileStatus getMobileStatus();

    String getDeviceModel();

    String getDeviceManufacturer();

    String getOsVersion();

    String getPushToken();

    Date getCreatedAt();

    Date getModifiedAt();
}
