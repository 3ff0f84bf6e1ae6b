/*
 * Read-only view of a resort: contact details, address, images, coordinates and its mobile key
 * settings. Check-in and check-out are plain strings rather than dates, so callers must parse
 * them.
 */
package com.telnodex.ana.model;

import com.telnodex.commons.model.IAddress;

public interface IResort {

    String getResortId();

    String getResortName();

    String getDateCheckin();

    String getDateCheckout();

    IAddress getAddress();

    String getPhone();

    String getEmail();

    String getWebsite();

    String getImage();

    String getLogo();

    float getLatitude();

    float getLongitude();

    IMobileKeySettings getMobileKeySettings();
}
