/*
 * Writes log messages to Android's Log at the priority that matches the level, then writes each
 * non-null parameter as its own line with the same tag and priority. loadSettings reads the
 * private-log flag from settings, and allowPrivateLog returns it.
 */
package com.telnodex.commons.logger.module.impl;

import android.util.Log;

import com.telnodex.commons.exception.SakErrorException;
import com.telnodex.commons.logger.LoggerHelper;
import com.telnodex.commons.utils.ISettings;

/**
 * Standard Android Logger
 */
public class InternalLogger extends AbstractLogger {

    /**
     * False until loadSettings has run, and allowPrivateLog returns this value, so call
     * loadSettings first.
     */
    private boolean mPrivateLog;

    @Override
    public void loadSettings(ISettings setting) throws SakErrorException {
        // Reads the top-level "allowPrivateLog" key. If the settings throw a SakErrorException, it
        // propagates and the previous value stays in place.
        mPrivateLog = setting.getBooleanPreference("allowPrivateLog");
    }

    @Override
    public void log(LoggerHelper.LoggerMode mode, LoggerHelper.LogLevel level, String tag, String message, Object[] params) {
        // Each case logs the message first, then one "PARAMS : " line for each non-null parameter,
        // and a null array adds nothing. For params {"a", null, 3} at DEBUG it writes the message,
        // then "PARAMS : a", then "PARAMS : 3". A level that matches no case writes nothing.
        switch (level) {
            case DEBUG:
                Log.d(tag, message);
                if (params != null) {
                    for (Object param : params) {
                        if (param != null) {
                            Log.d(tag, "PARAMS : " + param.toString());
                        }
                    }
                }
                break;
            case ERROR:
                Log.e(tag, message);
                if (params != null) {
                    for (Object param : params) {
                        if (param != null) {
                            Log.e(tag, "PARAMS : " + param.toString());
                        }
                    }
                }
                break;
            case INFO:
                Log.i(tag, message);
                if (params != null) {
                    for (Object param : params) {
                        if (param != null) {
                            Log.i(tag, "PARAMS : " + param.toString());
                        }
                    }
                }
                break;
            case VERBOSE:
                Log.v(tag, message);
                if (params != null) {
                    for (Object param : params) {
                        if (param != null) {
                            Log.v(tag, "PARAMS : " + param.toString());
                        }
                    }
                }
                break;
            case WARN:
                Log.w(tag, message);
                if (params != null) {
                    for (Object param : params) {
                        if (param != null) {
                            Log.w(tag, "PARAMS : " + param.toString());
                        }
                    }
                }
                break;
        }
    }

    @Override
    public boolean allowPrivateLog() {
        return mPrivateLog;
    }
}
