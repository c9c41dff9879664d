/*
 * Writes info lines to standard output, and debug, warn and error lines to standard error; error
 * also prints the exception and each of its stack frames.
 */
package tv.miroro.im.client.config.defaults;

import tv.miroro.im.client.log.ImLogger;

public class DefaultLogger implements ImLogger {

	@Override
	public void info(String logMessage) {
		System.out.println(logMessage);
	}

	@Override
	public void debug(String logMessage) {
		System.err.println(logMessage);
	}

	@Override
	public void warn(String logMessage) {
		System.err.println(logMessage);
	}

	@Override
	public void error(String logMessage, Exception exception) {
		System.err.println(logMessage);
		System.err.println(exception);
		// Frames print one per line, and the exception's causes are not walked.
		for (StackTraceElement stack : exception.getStackTrace()) {
			System.err.println(stack);
		}
	}
}
