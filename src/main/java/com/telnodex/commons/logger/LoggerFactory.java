package com.telnodex.commons.logger;

import com.telnodex.commons.exception.SakErrorException;
import com.telnodex.commons.logger.module.IModuleLogger;
import com.telnodex.commons.logger.module.impl.InternalLogger;
import com.telnodex.commons.utils.ISettings;

/**
 * Class in charge of creating the loggers
 */
class LoggerFactory {

    /**
     * Initialize a logger based on the given settings
     *
     * @param settings File with settings. @see ISettings
     *
     * @return A {@link IModuleLogger} if the settings are correct, null otherwise
     */
    static IModuleLogger initLogger(ISettings settings) throws SakErrorException {
        IModuleLogger moduleLogger = null;
        // Only type "DEFAULT" yields a logger, and any other type returns null, which callers
        // skip. A null type makes the switch throw NullPointerException.
        switch (settings.getStringPreference("type")) {
            case "DEFAULT":
                moduleLogger = new InternalLogger();
                break;
            default:
                break;
        }

        // Settings are loaded only into a logger that was created, and a failure there propagates.
        if (moduleLogger != null) {
            moduleLogger.loadSettings(settings);
        }

        return moduleLogger;
    }
}
