/*
 * Each Tracer holds one Logger and maps debug, info and error to FINE, INFO and SEVERE, giving the
 * logger name as the source class.
 */
package tenx.common.utils.logs;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs through java.util.logging under the logger "appName.className"; each message names the
 * method it comes from.
 */
public class Tracer {

	private final Logger _logger;

	public Tracer(String appName, String className) {
		_logger = Logger.getLogger(appName + "." + className);
	}

	public void debug(String method, String message) {
		// FINE lies below the default INFO threshold, so debug messages are dropped unless the
		// logging configuration lowers the level.
		_logger.logp(Level.FINE, _logger.getName(), method, message);
	}

	public void info(String method, String message) {
		_logger.logp(Level.INFO, _logger.getName(), method, message);
	}

	public void error(String method, String message) {
		_logger.logp(Level.SEVERE, _logger.getName(), method, message);
	}

	public void error(String method, Exception e) {
		_logger.logp(Level.SEVERE, _logger.getName(), method, String.valueOf(e), e);
	}

}
