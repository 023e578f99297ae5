package app.util;

/**
 * All log calls in the app pass through here.
 */
public class Logger {
  // Logging is a no-op.
  public static void log(String text) {
  }
}
