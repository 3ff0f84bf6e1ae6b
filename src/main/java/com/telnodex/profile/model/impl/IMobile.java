/*
 * Extends the API mobile type with one extra question: whether this mobile is the one in current
 * use.
 */
package com.telnodex.profile.model.impl;

import com.telnodex.ana.model.IApiMobile;

public interface IMobile extends IApiMobile {

    boolean isCurrentMobile();

}
