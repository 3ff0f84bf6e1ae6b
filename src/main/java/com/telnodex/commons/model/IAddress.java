/*
 * Read-only view of a postal address, split into company, country, area, city, postal code, type
 * and free-form address lines.
 */
package com.telnodex.commons.model;

import java.util.List;

/**
 * Interface representing an address
 */
public interface IAddress {

    String getCompanyName();
    String getCountryCode();
    String getCountryName();
    String getCountryArea();
    String getCity();
    String getPostalCode();
    String getAddressType();
    List<String> getAddressLines();

}
