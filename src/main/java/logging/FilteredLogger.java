/*
 * Decides which log calls reach output and routes each one to an abstract print method for its
 * level, leaving formatting and output to subclasses; log checks isLoggable, then formats, then
 * dispatches.
 */
package logging;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Logging Util - helps in not logging, unwanted log to the console. */
public abstract class FilteredLogger implements LogSink {
	private final Set<String> tags;
	private final LogSink.LogLevel minLevel;

	public FilteredLogger(LogSink.LogLevel minLevel, List<String> tags) {
		// A null list turns tag filtering off; otherwise a set copy gives fast lookups and merges
		// duplicates.
		if (tags != null) this.tags = new HashSet<>(tags);
		else this.tags = null;
		this.minLevel = minLevel;
	}

	@Override
	public LogLevel getLevel() {
		return minLevel;
	}

	@Override
	public void log(LogLevel level, String tag, String message, long timestamp) {
		if (isLoggable(level, tag)) {
			message = formatMessage(level, tag, message, timestamp);
			switch (level) {
				case ERROR:
					printError(tag, message);
					break;
				case WARN:
					printWarning(tag, message);
					break;
				case INFO:
					printInfo(tag, message);
					break;
				case DEBUG:
					printDebug(tag, message);
					break;
				default:
					// A level of NONE passes isLoggable for every minLevel and ends here.
					throw new RuntimeException("Should not reach here!");
			}
		}
	}

	protected abstract String formatMessage(LogLevel level, String tag, String message, long timestamp);

	protected abstract void printDebug(String tag, String message);

	protected abstract void printError(String tag, String message);

	protected abstract void printInfo(String tag, String message);

	protected boolean isLoggable(LogLevel level, String tag) {
		// Tags filter only DEBUG, so INFO and above pass on level alone: with minLevel DEBUG and
		// tags {"net"}, DEBUG passes only for tag "net".
		return level.ordinal() >= minLevel.ordinal()
				&& (tags == null || level.ordinal() > LogSink.LogLevel.DEBUG.ordinal() || tags.contains(tag));
	}

	protected abstract void printWarning(String tag, String message);
}
