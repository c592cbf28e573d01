/*
 * Holds user-chosen date and time patterns plus a time zone id, and builds DateFormat objects from
 * them on demand for the DateFormats2 interface. Each format getter builds its format on first use
 * from the stored pattern. If DateFormats.createDateFormat returns null, it falls back to the
 * platform default instance, then sets the time zone and wraps the format. Setting a pattern
 * clears the cached formats built from it, so the next getter rebuilds them. Missing patterns are
 * filled from the locale's short styles. writeTo and readFrom persist whatever raw pattern and
 * zone strings the fields hold, including null.
 */
package norterex;

import java.text.DateFormat;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;

public final class DateFormatSettings implements Persistable, DateFormats2 {
    public static void register(DefaultRegistry registry) {
        // Registers under the key "DateFormatSettings", with the no-argument constructor as
        // factory.
        registry.register("DateFormatSettings", DateFormatSettings.class, DateFormatSettings::new);
    }

    private String datePattern;
    private String timePattern;
    private boolean showTimeForLastDays = true;

    private String timeZoneId;
    private TimeZone timeZone;

    private DateFormat dateFormat;
    private DateFormat timeFormat;
    private DateFormat dateTimeFormat;

    @Override
    public DateFormat getDateTimeFormat() {
        if (dateTimeFormat == null) {
            // The combined pattern is derived from both part patterns, so this format is cleared
            // whenever either setter runs.
            dateTimeFormat = DateFormats.createDateFormat(getDateTimePattern());
            if (dateTimeFormat == null) {
                dateTimeFormat = DateFormat.getDateTimeInstance();
            }
            dateTimeFormat = applyTimeZone(dateTimeFormat);
        }
        return dateTimeFormat;
    }

    @Override
    public DateFormat getDateFormat() {
        if (dateFormat == null) {
            ensureDatePattern();
            dateFormat = DateFormats.createDateFormat(datePattern);
            if (dateFormat == null) {
                dateFormat = DateFormat.getDateInstance();
            }
            dateFormat = applyTimeZone(dateFormat);
        }
        return dateFormat;
    }

    @Override
    public DateFormat getTimeFormat() {
        if (timeFormat == null) {
            ensureTimePattern();
            timeFormat = DateFormats.createDateFormat(timePattern);
            if (timeFormat == null) {
                timeFormat = DateFormat.getTimeInstance();
            }
            timeFormat = applyTimeZone(timeFormat);
        }
        return timeFormat;
    }

    public String getDateTimePattern() {
        ensureDatePattern();
        ensureTimePattern();
        // Joins the two patterns with a single space, e.g. "dd.MM.yy" and "HH:mm" give "dd.MM.yy
        // HH:mm".
        return datePattern + ' ' + timePattern;
    }

    public String getDatePattern() {
        ensureDatePattern();
        return datePattern;
    }

    public void setDatePattern(String pattern) {
        datePattern = pattern;

        dateFormat = null; // Lazily recreate
        // The combined date-time format is built from this pattern too, so it must be dropped as
        // well.
        dateTimeFormat = null;
    }

    public String getTimePattern() {
        ensureTimePattern();
        return timePattern;
    }

    public void setTimePattern(String pattern) {
        timePattern = pattern;

        timeFormat = null; // Lazily recreate
        dateTimeFormat = null;
    }

    public boolean isShowTimeForLastDays() {
        return showTimeForLastDays;
    }

    public void setShowTimeForLastDays(boolean value) {
        showTimeForLastDays = value;
    }

    private void ensureTimePattern() {
        if (timePattern == null) {
            // Takes the pattern of the locale's short time format, with "HH:mm:ss" passed as the
            // default.
            timePattern = DateFormats.patternOrDefault(DateFormat.getTimeInstance(DateFormat.SHORT), "HH:mm:ss");
        }
    }

    private void ensureDatePattern() {
        if (datePattern == null) {
            datePattern = DateFormats.patternOrDefault(DateFormat.getDateInstance(DateFormat.SHORT), "yyyy-MM-dd");
        }
    }

    private DateFormat applyTimeZone(DateFormat format) {
        // The zone is set on the raw format before it goes to DateFormats.wrapFormat, whose result
        // is what the getters cache.
        format.setTimeZone(getTimeZone());
        return DateFormats.wrapFormat(format);
    }

    private TimeZone getTimeZone() {
        if (timeZone == null) {
            if (timeZoneId == null) {
                // An unset id is treated as empty, which selects the JVM default zone; the chosen
                // zone is then cached in timeZone.
                timeZoneId = "";
            }
            if (timeZoneId.length() > 0) {
                // TimeZone.getTimeZone returns GMT for ids it does not recognise.
                timeZone = TimeZone.getTimeZone(timeZoneId);
            }
            else {
                timeZone = TimeZone.getDefault();
            }
        }
        return timeZone;
    }

    @Override
    public void writeTo(@NotNull ValueWriter valueWriter) {
        // Fields are written as stored, so a pattern the ensure methods never filled is written as
        // null.
        valueWriter.putString("datePattern", datePattern);
        valueWriter.putString("timePattern", timePattern);
        valueWriter.putString("timeZone", timeZoneId);
        valueWriter.putBoolean("showTimeForLastDays", showTimeForLastDays);
    }

    @Override
    public void readFrom(@NotNull ValueReader valueReader) throws DataException {
        datePattern = valueReader.getString("datePattern", (String)null);
        timePattern = valueReader.getString("timePattern", (String)null);
        timeZoneId = valueReader.getString("timeZone", (String)null);
        // The current value is the default, so a missing key keeps true on a fresh instance.
        showTimeForLastDays = valueReader.getBoolean("showTimeForLastDays", showTimeForLastDays);
    }
}
