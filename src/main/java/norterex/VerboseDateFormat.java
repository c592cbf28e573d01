package norterex;

import java.util.Calendar;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * Date format of the views. With "show time for last days" set, dates of today and yesterday read
 * "Today" or "Yesterday" with the time; every other date is shown with the date and time patterns
 * of the settings. Since the text of a date changes at midnight, the listeners are told then.
 */
public final class VerboseDateFormat implements DateFormatter {

  private final DateFormatSettings settings;
  private final ListenerList listeners = new ListenerList();
  private boolean midnightScheduled;

  private VerboseDateFormat(@NotNull DateFormatSettings settings) {
    this.settings = settings;
  }

  @NotNull
  public static DateFormatter create(@NotNull DateFormatSettings settings) {
    return new VerboseDateFormat(settings);
  }

  @Override
  @NotNull
  public String format(@NotNull Date value) {
    if (settings.isShowTimeForLastDays()) {
      final long today = startOfDay(0);
      if (value.getTime() >= today && value.getTime() < startOfDay(1)) {
        return "Today " + settings.getTimeFormat().format(value);
      }
      if (value.getTime() >= startOfDay(-1) && value.getTime() < today) {
        return "Yesterday " + settings.getTimeFormat().format(value);
      }
    }
    return settings.getDateTimeFormat().format(value);
  }

  /**
   * Listeners are told on the UI thread, so this must be called there.
   */
  @Override
  public void addListener(@NotNull DateChangeListener listener) {
    listeners.add(listener);
    scheduleMidnight();
  }

  @Override
  public void removeListener(@NotNull DateChangeListener listener) {
    listeners.remove(listener);
  }

  private void scheduleMidnight() {
    if (midnightScheduled) {
      return;
    }
    midnightScheduled = true;
    UiThread.timerExec((int) (startOfDay(1) - System.currentTimeMillis() + 1000), () -> {
      midnightScheduled = false;
      if (listeners.isEmpty()) {
        return;
      }
      listeners.fire(this);
      scheduleMidnight();
    });
  }

  /**
   * The start of the day that is the given number of days from today, in milliseconds.
   */
  private static long startOfDay(int days) {
    final Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    calendar.add(Calendar.DAY_OF_MONTH, days);
    return calendar.getTimeInMillis();
  }
}
