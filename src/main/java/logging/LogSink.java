package logging;

public interface LogSink {
  /**
   * The list of available log levels.
   */
  enum LogLevel {
    /**
     * Declaration order matters: loggers compare levels by ordinal, so DEBUG is lowest and
     * NONE sits above ERROR.
     */
    DEBUG, INFO, WARN, ERROR, NONE
  }

  /**
   * Returns the current logging level of this sink.
   *
   * @return current level
   */
  LogLevel getLevel();

  /**
   * Log the specified message with the associated tag and level.
   *
   * @param level the importance of the message
   * @param tag the identifying token of the message
   * @param message the contents of the message
   * @param timestamp the number of millis since epoch representing the time of message creation
   */
  void log(LogLevel level, String tag, String message, long timestamp);
}
