// Stand-in for the editor's log, over java.util.logging.
package com.obdelio.util;

import java.util.logging.Logger;

/** A named log. */

public final class Log
{
    private final Logger logger;

    private Log(Logger logger) {
	this.logger = logger;
    }

    public static Log getLog(String name) {
	return new Log(Logger.getLogger(name));
    }

    public void error(String message) {
	logger.severe(message);
    }
}
