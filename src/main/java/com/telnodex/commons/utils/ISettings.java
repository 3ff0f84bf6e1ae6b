/*
 * Read-only access to a settings tree by path, returning strings, booleans, integer lists, nested
 * settings or lists of them. Every lookup may throw SakErrorException when it fails.
 */
package com.telnodex.commons.utils;

import com.telnodex.commons.exception.SakErrorException;

import java.util.List;

/**
 * Interface to load the different settings
 */
public interface ISettings {

    String getStringPreference(String path) throws SakErrorException;

    boolean getBooleanPreference(String path) throws SakErrorException;

    ISettings getSubPreference(String path) throws SakErrorException;

    List<Integer> getIntegers(String path) throws SakErrorException;

    List<ISettings> getSubsPreference(String path) throws SakErrorException;

}
