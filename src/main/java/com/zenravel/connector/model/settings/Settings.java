/*
 * Abstract settings that add an application id, an id of their own and a label to the parent
 * Settings in com.zenravel.connector.model, named in full because it shares this class's simple
 * name.
 */
package com.zenravel.connector.model.settings;

import com.zenravel.connector.model.ArgumentValue;

import java.util.List;

/**
 * Settings of one application's connector: ids, label and arguments.
 */
public abstract class Settings extends com.zenravel.connector.model.Settings {

    private Integer appId;
    private Integer id;
    private String label;

    public Integer getAppId() {
        return appId;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Redeclared abstract, so every concrete subclass must supply its own argument list, whatever
     * the parent provides.
     */
    @Override
    public abstract List<ArgumentValue> getArguments();
}
