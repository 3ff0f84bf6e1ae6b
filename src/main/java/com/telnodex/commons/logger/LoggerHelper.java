package com.telnodex.commons.logger;

import android.util.Log;

import com.telnodex.commons.exception.CommonsErrorCode;
import com.telnodex.commons.exception.SakErrorException;
import com.telnodex.commons.logger.module.IModuleLogger;
import com.telnodex.commons.utils.ISettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper with functionality to manage logs
 * <p>
 * call {@link #startLoggerForService(String, ISettings)} to add a service to start any logger.
 * call {@link #stopLoggerForService(String)} to stop a logger if is not used anymore
 * <p>
 * {@link #sD(String, Object...)} instead of {@link Log#d(String, String)} for private log with debug level
 * {@link #sE(String, Object...)} instead of {@link Log#e(String, String)} for private log with error level
 * {@link #sV(String, Object...)} instead of {@link Log#v(String, String)} for private log with verbose level
 * <p>
 * {@link #d(String, Object...)} instead of {@link Log#d(String, String)} for public log with debug level
 * {@link #e(String, Object...)} instead of {@link Log#e(String, String)} for public log with error level
 * {@link #v(String, Object...)} instead of {@link Log#v(String, String)} for public log with verbose level
 */
public class LoggerHelper {

    private final static String TAG = "LoggerHelper";
    /**
     * All state here except mTag and mAllowSdkLogin is static and shared by every instance.
     * sModules is empty before the first start and null after the last stop, and sLevel is null in
     * both cases.
     */
    private static List<IModuleLogger> sModules = new ArrayList<>();

    /**
     * Whether public logs are allowed for this instance
     */

    private final boolean mAllowSdkLogin;
    private static LogLevel sLevel;
    private final static List<String> sServices = new ArrayList<>();
    private String mTag;
    private static ISettings slogsUtils;


    /**
     * Call this function to add a service to list of services which wants to activate the logger.
     * The settings are only loaded by the first service that starts the logger.
     *
     * @param service    Class from the service that has been initialized
     * @param logsUtils Settings to start the service
     */
    public static void startLoggerForService(String service, ISettings logsUtils) throws SakErrorException {

        // Null settings are rejected before any shared state changes.
        if (logsUtils == null)
            throw CommonsErrorCode.generateSettingsException("Missing settings");

        // Only the first service loads settings and rebuilds the module list, so settings passed
        // by later services are ignored.
        if (sServices.size() == 0) {
            slogsUtils = logsUtils;
            sModules = new ArrayList<>();
            // An unknown level name makes valueOf throw IllegalArgumentException. The service is
            // then not registered, so the next start loads everything again.
            sLevel = LogLevel.valueOf(slogsUtils.getStringPreference("level"));
            List<ISettings> settingsList = slogsUtils.getSubsPreference("modules");
            for (ISettings moduleSetting : settingsList) {
                IModuleLogger moduleLogger = LoggerFactory.initLogger(moduleSetting);
                // Modules whose type the factory does not know are left out.
                if (moduleLogger != null)
                    sModules.add(moduleLogger);
            }
        }

        // A service is counted once however often it starts, so a single stop removes it.
        if (!sServices.contains(service))
            sServices.add(service);

    }

    /**
     * Function to know if the manager it starded
     *
     * @return true if it is started, false in the other case
     */
    public static boolean isInit() {
        return sServices.size() > 0;
    }

    /**
     * Used to stop to manager in case that service is not using it anymore
     * In this moment is only removing the class from list. Once is empty will stopped the logger
     * to save memory
     *
     * @param service Class from the service that want to stop the logger
     */
    public static void stopLoggerForService(String service) {
        // Removing an unknown service does nothing. Once the last one leaves, shared state is
        // dropped and the next start reloads the settings.
        sServices.remove(service);
        if (!isInit()) {
            slogsUtils = null;
            sModules = null;
            sLevel = null;
            sServices.clear();
        }

    }

    /**
     * The tag is attached to every message, and the flag gates only public logs.
     */
    public LoggerHelper(String tag, boolean allowSdkLoggin) {
        mTag = tag;
        mAllowSdkLogin = allowSdkLoggin;
    }

    /**
     * Log private level debug
     *
     * @param message Message to log
     * @param params  Variable list of parameters
     */
    public void sD(String message, Object... params) {
        logIntern(LogLevel.DEBUG, message, params);
    }

    /**
     * Log private level error
     *
     * @param message Message to log
     * @param params  Variable list of parameters
     */
    public void sE(String message, Object... params) {
        logIntern(LogLevel.ERROR, message, params);
    }

    /**
     * Log private level verbose
     *
     * @param message Message to log
     * @param params  Variable list of parameters
     */
    public void sV(String message, Object... params) {
        logIntern(LogLevel.VERBOSE, message, params);
    }

    /**
     * Log public level debug
     *
     * @param message Message to log
     * @param params  Variable list of parameters
     */
    public void d(String message, Object... params) {
        logPublic(LogLevel.DEBUG, message, params);
    }

    /**
     * Log public level error
     *
     * @param message Message to log
     * @param params  Variable list of parameters
     */
    public void e(String message, Object... params) {
        logPublic(LogLevel.ERROR, message, params);
    }

    /**
     * Log public level verbose
     *
     * @param message Message to log
     * @param params  Variable list of parameters
     */
    public void v(String message, Object... params) {
        logPublic(LogLevel.VERBOSE, message, params);
    }

    /**
     * Log private level verbose without any parameters
     *
     * @param message Message to log
     */
    public void sV(String message) {
        // This passes an empty parameter array, whereas d(message) and e(message) pass null.
        logIntern(LogLevel.VERBOSE, message);
    }

    /**
     * Log public level debug without any parameters
     *
     * @param message Message to log
     */
    public void d(String message) {
        logPublic(LogLevel.DEBUG, message, null);
    }

    /**
     * Log public level error without any parameters
     *
     * @param message Message to log
     */
    public void e(String message) {
        logPublic(LogLevel.ERROR, message, null);
    }

    /**
     * Log private log at or above the configured level,
     * only for modules that allow private logs
     *
     * @param message Message to log
     * @param params  Variable list of parameters
     */
    public void logIntern(LogLevel level, String message, Object... params) {
        // Parameters reach modules only when the configured level is VERBOSE. When sLevel is null
        // before start or after stop, they are dropped too.
        if (sLevel != LogLevel.VERBOSE) params = null;
        // Without modules the message itself is lost, and only a notice goes to Logcat.
        if (sModules != null) {
            for (IModuleLogger moduleLogger : sModules) {
                if (moduleLogger.allowPrivateLog()) {
                    // This compares android.util.Log priorities: VERBOSE 2, DEBUG 3, INFO 4, WARN
                    // 5, ERROR 6. With level DEBUG, ERROR (6) is logged and VERBOSE (2) is not.
                    if (level.getValue() >= sLevel.getValue()) {
                        moduleLogger.log(LoggerMode.INTERN, level, mTag, message, params);
                    }
                }
            }
        } else Log.e(TAG, "[logIntern] no modules to log message");
    }

    /**
     * Log public log that is configured to appear in SDK and at the
     * level configured by the level fixed
     *
     * @param message Message to log
     * @param params  Variable list of parameters
     */
    public void logPublic(LogLevel level, String message, Object[] params) {

        if (sLevel != LogLevel.VERBOSE) params = null;
        // Public logs need this instance's flag but no module opt-in. With no modules they are
        // dropped without a Logcat notice.
        if (mAllowSdkLogin && sModules != null) {
            for (IModuleLogger moduleLogger : sModules) {
                if (level.getValue() >= sLevel.getValue())
                    moduleLogger.log(LoggerMode.PUBLIC, level, mTag, message, params);
            }
        }
    }

    public enum LoggerMode {
        INTERN, PUBLIC
    }

    /**
     * Declaration order is not severity order, so compare levels by getValue, not by ordinal.
     */
    public enum LogLevel {
        DEBUG(Log.DEBUG),
        ERROR(Log.ERROR),
        INFO(Log.INFO),
        VERBOSE(Log.VERBOSE),
        WARN(Log.WARN);

        int mValue;

        LogLevel(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

}
