package logging;

import java.io.PrintWriter;
import java.io.StringWriter;

import logging.LogSink.LogLevel;

/** Logging util that formats messages and passes them with a tag to a LogSink. */
public class TaggedLogger {
  /** Where to write the logs. */
  private final LogSink sink;

  /** An optional prefix to separate logs from different sources. */
  private final String prefix;

  /** What "tag" to label all messages by. */
  private final String tag;

  /**
   * Create a new logger with the given sink for messages with the given tag.
   *
   * @param sink the destination which will receive the message/error logs
   * @param tag the identifying token for all messages logged with this class
   */
  public TaggedLogger(LogSink sink, String tag) {
    this(sink, tag, null);
  }

  /**
   * Create a new logger with the given sink for messages with the given prefix per message.
   *
   * @param sink the destination which will receive the message/error logs
   * @param tag the identifying token for all messages logged with this class
   * @param prefix an optional prefix for each message
   */
  public TaggedLogger(LogSink sink, String tag, String prefix) {
    this.sink = sink;
    this.tag = tag;
    // The prefix may be null, in which case buildMessage leaves messages unprefixed.
    this.prefix = prefix;
  }

  /**
   * Returns the stack trace associated with given throwable.
   *
   * @param throwable the throwable to print
   * @return stack trace in string format
   */
  private static String stackTraceOf(Throwable throwable) {
    // The stack trace is rendered to a string so it can travel inside the single message argument.
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    throwable.printStackTrace(pw);
    return sw.toString();
  }

  /**
   * @return current time in milliseconds.
   */
  private long currentTime() {
    return System.currentTimeMillis();
  }

  /**
   * Prepend the message with the string formatted arguments and prefix if available.
   *
   * @param message progress information of the app.
   * @param args arguments which get placed in the message
   * @return the formatted log message
   */
  private String buildMessage(String message, Object... args) {
    // Formats only when args are given, so a message with a literal % and no args is logged as is.
    if (args.length > 0) {
      message = String.format(message, args);
    }
    // Example: prefix "sync" and message "done" give "sync - done".
    return prefix != null ? prefix + " - " + message : message;
  }

  /**
   * Log a full (debug level) formatted message, with the stacktrace.
   *
   * @param message progress information of the app.
   * @param throwable throwable passed from catch section
   * @param args place holder is the message
   */
  public void debug(String message, Throwable throwable, Object... args) {
    // Checked first, so formatting and stack trace capture are skipped when the sink's level is
    // above DEBUG.
    if (isDebugEnabled()) {
      message = buildMessage(message, args);
      if (throwable != null) {
        message += "\n" + stackTraceOf(throwable);
      }

      sink.log(LogLevel.DEBUG, tag, message, currentTime());
    }
  }

  /**
   * Log a full (debug level) formatted message
   *
   * @param message progress information of the app.
   * @param args place holder is the message
   */
  public void debug(String message, Object... args) {
    // Passing a null throwable logs only the formatted message.
    debug(message, null, args);
  }

  /**
   * Log very important message (error level).
   *
   * @param message progress information of the app.
   * @param throwable throwable passed from catch section
   */
  public void error(String message, Throwable throwable) {
    // No args are passed, so a % in the message is never treated as a format specifier.
    message = buildMessage(message);
    // A null throwable makes stackTraceOf throw NullPointerException, unlike debug and warn.
    message += "\n" + stackTraceOf(throwable);

    sink.log(LogLevel.ERROR, tag, message, currentTime());
  }

  /**
   * Blurb interesting information (info level).
   *
   * @param message progress information of the app.
   */
  public void info(String message) {
    message = buildMessage(message);

    sink.log(LogLevel.INFO, tag, message, currentTime());
  }

  /**
   * @return true, if the current verbosity level will print debug messages.
   */
  public boolean isDebugEnabled() {
    // True only when the sink's level is DEBUG, since DEBUG has the lowest ordinal. Tag filtering
    // is not considered here.
    return sink.getLevel().ordinal() <= LogLevel.DEBUG.ordinal();
  }

  /**
   * Lookout message (warning level).
   *
   * @param message progress information of the app.
   */
  public void warn(String message) {
    warn(message, null);
  }

  /**
   * Lookout message (warning level).
   *
   * @param message progress information of the app.
   * @param throwable throwable passed from catch section
   */
  public void warn(String message, Throwable throwable) {
    message = buildMessage(message);
    if (throwable != null) {
      message += "\n" + stackTraceOf(throwable);
    }

    sink.log(LogLevel.WARN, tag, message, currentTime());
  }
}
