/*
 * Holds the daily reset time, read once from the preferences content provider, together with
 * locale-dependent date and time formats. From these it derives reset moments, the per-weekday
 * limit key and display strings. One lazily created instance is shared through getInstance, and
 * reset() drops it so the next getInstance reads the reset time and the 24-hour setting again. The
 * static duration formatters need no instance.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.kidzoye.parentalcontrol.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.applock.PrefsContract;

import static java.util.Calendar.DAY_OF_MONTH;
import static java.util.Calendar.DAY_OF_WEEK;
import static java.util.Calendar.FRIDAY;
import static java.util.Calendar.HOUR_OF_DAY;
import static java.util.Calendar.MILLISECOND;
import static java.util.Calendar.MINUTE;
import static java.util.Calendar.MONDAY;
import static java.util.Calendar.SATURDAY;
import static java.util.Calendar.SECOND;
import static java.util.Calendar.SUNDAY;
import static java.util.Calendar.THURSDAY;
import static java.util.Calendar.TUESDAY;
import static java.util.Calendar.WEDNESDAY;

public class ResetTimeFormatter {
  private static ResetTimeFormatter instance;
  private static final SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");

  private final SimpleDateFormat dateTimeFormat;
  private final SimpleDateFormat fileStampFormat;
  private final DateFormat timeFormat;
  /**
   * 00:00 is kept when the preference is missing or empty or the query fails.
   */
  private int resetHour = 0;
  private int resetMinute = 0;
  private final String toText;
  private final String blockedUntilText;

  private ResetTimeFormatter(Context context) {
    String resetTimeStr = null;
    // The provider is queried with "reset_time" as its selection, and the first column of the
    // first row is read as hour and minute joined by ':'; "6:30" gives resetHour 6 and resetMinute
    // 30. Any exception during the query is swallowed, leaving resetTimeStr null.
    try {
      Cursor prefCursor =
          context.getContentResolver().query(PrefsContract.sharePrefUri, null, "reset_time", null,
              null);
      if (prefCursor != null && prefCursor.moveToFirst()) {
        int valueColumnIndex = 0;
        resetTimeStr = prefCursor.getString(valueColumnIndex);
      }

      if (prefCursor != null && !prefCursor.isClosed()) prefCursor.close();
    } catch (Exception ignored) {
    }

    if (!TextUtils.isEmpty(resetTimeStr)) {
      String[] split = resetTimeStr.split(":");
      resetHour = Integer.parseInt(split[0]);
      resetMinute = Integer.parseInt(split[1]);
    }

    if (android.text.format.DateFormat.is24HourFormat(context)) {
      dateTimeFormat = new SimpleDateFormat("EEE, MMM dd HH:mm");
    } else {
      dateTimeFormat = new SimpleDateFormat("EEE, MMM dd hh:mm a");
    }

    fileStampFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    timeFormat = android.text.format.DateFormat.getTimeFormat(context);
    toText = context.getString(R.string.to);
    blockedUntilText = context.getString(R.string.blocked_until);
  }

  public synchronized static void reset() {
    instance = null;
  }

  /**
   * Milliseconds are truncated to whole seconds: 3,725,000 is 1 h 2 m 5 s and gives "01:02:05",
   * while 125,000 has no hours and gives "02 : 05" with spaces around the colon.
   */
  public static String formatDuration(long duration) {
    long seconds = (duration / 1000);
    long hours = seconds / 3600;
    long minutes = (seconds % 3600) / 60;
    seconds = seconds % 60;

    return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds)
        : String.format("%02d : %02d", minutes, seconds);
  }

  /**
   * Same split as formatDuration, but two units are shown: 3,725,000 gives "01h 02m" with the
   * seconds dropped, and 125,000 gives "02m 05s".
   */
  public static String formatDurationShort(long duration) {
    long seconds = (duration / 1000);
    long hours = seconds / 3600;
    long minutes = (seconds % 3600) / 60;
    seconds = seconds % 60;

    return hours > 0 ? String.format("%02dh %02dm", hours, minutes)
      : String.format("%02dm %02ds", minutes, seconds);
  }

  public synchronized static ResetTimeFormatter getInstance(Context context) {
    if (instance == null) {
      instance = new ResetTimeFormatter(context);
    }
    return instance;
  }

  /**
   * Builds "H:m" text, parses it with the shared HH:mm pattern and renders it in the device time
   * format, so (9, 5) becomes "9:5" and then the locale's form of 09:05; a parse failure returns
   * "".
   */
  private String formatTime(int hour, int minute) {
    try {
      Date date = hourMinuteFormat.parse(hour + ":" + minute);
      return timeFormat.format(date);
    } catch (ParseException ignored) {
    }
    return "";
  }

  /**
   * Sets hour and minute on the current day; values of 1440 or more roll into the next day through
   * the lenient Calendar, so 1500 (hour 25) shows as 01:00.
   */
  public String formatMinuteOfDay(long minuteOfDay) {
    Calendar instance = Calendar.getInstance();
    int hour = (int) (minuteOfDay / 60);
    int minute = (int) (minuteOfDay % 60);

    instance.set(HOUR_OF_DAY, hour);
    instance.set(MINUTE, minute);

    return getTimeFormat().format(instance.getTime());
  }

  /**
   * blockedUntilText is a format string whose placeholder receives formatDate's output: a bare
   * time for today, otherwise day, date and time.
   */
  public String formatBlockedUntil(long date) {
    return String.format(blockedUntilText, formatDate(date));
  }

  /**
   * s is a millisecond count as text; null gives "" and non-numeric text throws
   * NumberFormatException.
   */
  public String formatBlockedUntilString(String s) {
    if (s != null) {
      long date = Long.parseLong(s);
      return String.format(blockedUntilText, formatDate(date));
    }
    return "";
  }

  public String getDayKey() {
    Calendar instance = Calendar.getInstance();
    int day = instance.get(DAY_OF_WEEK);

    long resetTime = getResetTime();
    // Before today's reset time the previous day still counts.
    if (System.currentTimeMillis() < resetTime && --day == 0) {
      day = 7;
    }
    Logger.log("Day of week " + day);
    // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so stepping back from Sunday gives 0, which
    // wraps to 7. With reset at 04:00, Monday 02:00 counts as Sunday and gives "time_allowed6",
    // while Monday after 04:00 gives "time_allowed".
    switch (day) {
      case SUNDAY:
        return "time_allowed6";
      case MONDAY:
        return "time_allowed";
      case TUESDAY:
        return "time_allowed1";
      case WEDNESDAY:
        return "time_allowed2";
      case THURSDAY:
        return "time_allowed3";
      case FRIDAY:
        return "time_allowed4";
      case SATURDAY:
        return "time_allowed5";
    }
    return null;
  }

  public SimpleDateFormat getDateTimeFormat() {
    return dateTimeFormat;
  }

  /**
   * Local time as year, month, day, hour, minute and second joined by hyphens, so the stamps sort
   * in time order as text.
   */
  public String getFileTimestamp() {
    Date date = new Date();
    return fileStampFormat.format(date);
  }

  /**
   * Today's reset moment plus one day, whether or not today's has passed: at 02:00 with reset
   * 04:00 it returns tomorrow 04:00, not today's.
   */
  public long getNextResetTime() {
    Calendar instance = Calendar.getInstance();
    instance.set(HOUR_OF_DAY, resetHour);
    instance.set(MINUTE, resetMinute);
    instance.set(SECOND, 0);
    instance.set(MILLISECOND, 0);
    instance.add(DAY_OF_MONTH, +1);
    return instance.getTimeInMillis();
  }

  public String formatDate(long date) {
    Date date1 = new Date(date);
    if (DateUtils.isToday(date)) {
      return getTimeFormat().format(date1);
    }

    return getDateTimeFormat().format(date1);
  }

  /**
   * Today's reset moment, which may lie before or after now; getDayKey compares the current time
   * against it.
   */
  public long getResetTime() {
    Calendar instance = Calendar.getInstance();
    instance.set(HOUR_OF_DAY, resetHour);
    instance.set(MINUTE, resetMinute);
    instance.set(SECOND, 0);
    instance.set(MILLISECOND, 0);
    return instance.getTimeInMillis();
  }

  public int getResetHour() {
    return resetHour;
  }

  public int getResetMinute() {
    return resetMinute;
  }

  /**
   * The current time truncated to the start of its hour.
   */
  public long getCurrentHourStart() {
    Calendar instance = Calendar.getInstance();
    instance.set(MINUTE, 0);
    instance.set(SECOND, 0);
    instance.set(MILLISECOND, 0);
    return instance.getTimeInMillis();
  }

  public DateFormat getTimeFormat() {
    return timeFormat;
  }

  public String formatRange(int fromHour, int fromMin, int toHour, int toMin) {
    return formatTime(fromHour, fromMin) + " " + toText + " " + formatTime(toHour, toMin);
  }
}
