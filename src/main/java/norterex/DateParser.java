package norterex;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The fields of a licence as its file gives them, read as text, dates, numbers and flags, with
 * the numbers its signature check gave. Without fields and numbers, as for no licence at all, the
 * licence counts as restricted.
 */
public class DateParser {
    /**
     * Licence dates are written as year, month and day.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd";

    /**
     * Reads a licence date. With {@code endOfDay} the date stands for the last moment of that
     * day, so that a licence valid until a day is valid for the whole of it.
     *
     * @throws ParseException if the text is not a date in the licence form
     */
    @NotNull
    public static Date parse(@NotNull String text, boolean endOfDay) throws ParseException {
        final SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.US);
        format.setLenient(false);
        final String trimmed = text.trim();
        final ParsePosition position = new ParsePosition(0);
        final Date date = format.parse(trimmed, position);
        // Text left after the date makes the whole value invalid.
        if (date == null || position.getIndex() != trimmed.length()) {
            throw new ParseException("Invalid date: " + text, position.getErrorIndex() >= 0 ? position.getErrorIndex() : position.getIndex());
        }
        if (!endOfDay) {
            return date;
        }
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    private final Map<String, String> fields;
    @Nullable
    private final CompactNumber number;
    @Nullable
    private final CompactNumber fallbackNumber;

    /**
     * The fields of no licence: every field is absent and there is no number.
     */
    public DateParser() {
        this(Collections.emptyMap(), null, null);
    }

    /**
     * @param fields         the fields of the licence by name
     * @param number         the number of the licence whose signature was checked, or null
     * @param fallbackNumber the number the licence is known by when it has no checked number, or
     *                       null
     */
    protected DateParser(@NotNull Map<String, String> fields, @Nullable CompactNumber number, @Nullable CompactNumber fallbackNumber) {
        this.fields = Collections.unmodifiableMap(new HashMap<>(fields));
        this.number = number;
        this.fallbackNumber = fallbackNumber;
    }

    /**
     * The field as written in the licence, without surrounding blanks; null if absent or empty.
     */
    @Nullable
    public String getString(@NotNull String name) {
        final String value = fields.get(name);
        if (value == null) {
            return null;
        }
        final String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /**
     * The field as a date, see {@link #parse(String, boolean)}; null if absent.
     *
     * @throws ServiceException if the field is not a date, which makes the licence invalid
     */
    @Nullable
    public Date getDate(@NotNull String name, boolean endOfDay) throws ServiceException {
        final String value = getString(name);
        if (value == null) {
            return null;
        }
        try {
            return parse(value, endOfDay);
        } catch (ParseException e) {
            throw new ServiceException(e);
        }
    }

    /**
     * The field as a whole number, or {@code defaultValue} if absent.
     *
     * @throws ServiceException if the field is not a number, which makes the licence invalid
     */
    @Nullable
    public Integer getInteger(@NotNull String name, @Nullable Integer defaultValue) throws ServiceException {
        final String value = getString(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            throw new ServiceException(e);
        }
    }

    /**
     * The field as a flag: "true" in any letter case is set, any other value is not; an absent
     * field gives {@code defaultValue}.
     */
    public boolean getBoolean(@NotNull String name, boolean defaultValue) {
        final String value = getString(name);
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    /**
     * The number of the licence whose signature was checked; null for no licence.
     */
    @Nullable
    public CompactNumber getNumber() {
        return number;
    }

    @Nullable
    public CompactNumber getFallbackNumber() {
        return fallbackNumber;
    }
}
