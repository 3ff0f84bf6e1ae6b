/*
 * Read-only view of a connector's shared settings; the two Boolean getters return wrappers, so
 * they can give null as well as true or false.
 */
package com.zenravel.connector.model.settings;

import com.zenravel.connector.model.Parameter;

import java.util.Date;
import java.util.List;

/**
 * Common part of a connector setting.
 */
public interface ICommonSetting {

    String getUid();

    Integer getAppId();

    String getName();

    String getEncoding();

    Integer getSettingId();

    List<Parameter> getParameters();

    Date getCreated();

    Date getUpdated();

    Boolean getUseDefaultValue();

    Boolean getUseAddReferentiel();
}
