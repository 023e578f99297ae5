/*
 * Passes log calls that clear FilteredLogger's level and tag checks to the Android system log,
 * choosing Log.d, Log.i, Log.w or Log.e by level.
 */
package logging;

import android.util.Log;

import java.util.List;

public class AndroidLogger extends FilteredLogger {
	public AndroidLogger(LogLevel minLevel, List<String> tags) {
		super(minLevel, tags);
	}

	@Override
	protected String formatMessage(LogLevel level, String tag, String message, long timestamp) {
		// The message goes out unchanged, so level and timestamp are dropped from the text.
		return message;
	}

	@Override
	protected void printDebug(String tag, String message) {
		Log.d(tag, message);
	}

	@Override
	protected void printError(String tag, String message) {
		Log.e(tag, message);
	}

	@Override
	protected void printInfo(String tag, String message) {
		Log.i(tag, message);
	}

	@Override
	protected void printWarning(String tag, String message) {
		Log.w(tag, message);
	}
}
