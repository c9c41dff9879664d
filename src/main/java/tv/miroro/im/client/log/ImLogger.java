/*
 * Logging interface for the SDK with info, debug, warn and error levels; only error takes an
 * exception.
 */
package tv.miroro.im.client.log;

/**
 * Im sdk日志接口。
 */
public interface ImLogger {

	public void info(String msg);

	public void error(String msg, Exception e);

	public void debug(String msg);

	public void warn(String msg);
}
