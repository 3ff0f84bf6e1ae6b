package com.zenravel.connector.model;

import com.zenravel.connector.helper.IArgumentHelper;

import java.util.List;

/**
 * Arguments of one connector request and the language it is made in.
 */
public class RequestParam implements IArgumentHelper {

    private List<ArgumentValue> arguments;
    private String lang;

    @Override
    public List<ArgumentValue> getArguments() {
        return arguments;
    }

    public void setArguments(List<ArgumentValue> arguments) {
        this.arguments = arguments;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
