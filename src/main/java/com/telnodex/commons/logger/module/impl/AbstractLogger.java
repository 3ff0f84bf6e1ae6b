package com.telnodex.commons.logger.module.impl;

import com.telnodex.commons.logger.module.IModuleLogger;

/**
 * Abstract class for the differents loggers
 */
abstract class AbstractLogger implements IModuleLogger {

}
