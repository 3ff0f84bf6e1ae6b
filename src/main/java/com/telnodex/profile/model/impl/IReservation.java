/*
 * Extends the API reservation type with a lookup of key status by key system name.
 */
package com.telnodex.profile.model.impl;

import com.telnodex.ana.model.IApiReservation;
import com.telnodex.ana.model.enums.KeyStatusEnum;

public interface IReservation extends IApiReservation {

    KeyStatusEnum getKeyStatus(String key);
}
