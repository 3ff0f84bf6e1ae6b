/*
 * Contract for a logging backend that takes its configuration from an ISettings through
 * loadSettings and writes tagged messages with optional parameters at a given level.
 */
package com.telnodex.commons.logger.module;

import com.telnodex.commons.exception.SakErrorException;
import com.telnodex.commons.logger.LoggerHelper;
import com.telnodex.commons.utils.ISettings;

/**
 * This iterface is used to interact with the Loggers
 */
public interface IModuleLogger {

    void log(LoggerHelper.LoggerMode mode, LoggerHelper.LogLevel level, String tag, String aLog, Object[] parameters);
    boolean allowPrivateLog();
    void loadSettings(ISettings setting) throws SakErrorException;

}
