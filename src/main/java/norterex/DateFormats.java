/*
 * Static helpers for building dates, checking and normalising SimpleDateFormat patterns, creating
 * formats with a locale fallback, and writing durations as text.
 */
package norterex;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Date format utilities
 */
public final class DateFormats {
    /**
     * month is 1-based: month 1 becomes Calendar month 0, January. The time fields and
     * milliseconds are zeroed in the default time zone.
     */
    public static Date createDate(int year, int month, int day) {
        final Calendar cal = Calendar.getInstance();
        cal.set(year, month-1, day, 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Rejects a pattern that has a NUL character, an unquoted letter found in conflictingLetters,
     * a run of one letter longer than four, or a letter that starts a second run; for example,
     * "dd.MM.yyyy" passes, while "yyyyy" and "d.M.d" fail.
     */
    public static boolean isValidPattern(final String pattern, final String conflictingLetters) {

        final Set uniqueLetters = new HashSet();
        char lastSameSingleLetter = 0;
        int sameSingleLetterCount = 0;
        boolean inQuote = false;

        for (int i=0; i <pattern.length(); i++) {
            final char c = pattern.charAt(i);
            if (c == 0) return false;
            // A quote switches quoted text on or off and ends the current run, so "yy'x'yy" fails
            // when the second y run starts.
            if (c == '\'') {
                inQuote = !inQuote;
                lastSameSingleLetter = 0;
                sameSingleLetterCount = 0;
                continue;
            }
            if (!inQuote) {
                if (Character.isLetter(c)) {
                    if (TextUtils.containsChar(conflictingLetters, c)) {
                        return false;
                    }
                    if (lastSameSingleLetter == c) {
                        if (++sameSingleLetterCount > 4) return false;
                    }
                    else {
                        lastSameSingleLetter = c;
                        sameSingleLetterCount = 1;
                        // each letter may only occur in one run
                        if (!uniqueLetters.add(new Character(c))) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Creates DateFormat object for specified pattern.
     * Returns null if specified pattern is <tt>null</tt>
     * Tries to detect erroneous pattern and returns null without exception
     */
    public static DateFormat createDateFormat(String pattern) {
        // A malformed pattern makes the SimpleDateFormat constructor throw
        // IllegalArgumentException; that exception is logged, and null is returned in place of the
        // format.
        if (pattern == null) return null;
        try {
            return new SimpleDateFormat(pattern);
        }
        catch (IllegalArgumentException e) {
            logInvalidPattern(pattern, e);
            return null;
        }
    }

    /**
     * Falls back to the locale's SHORT date or date-time format when pattern is null or invalid.
     */
    public static DateFormat createDateFormatOrDefault(final String pattern, final boolean includeTime) {
        DateFormat format = createDateFormat(pattern);
        if (format != null) return format;
        format = includeTime
                ? DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                : DateFormat.getDateInstance(DateFormat.SHORT);
        if (format instanceof SimpleDateFormat) {
            String defPattern = ((SimpleDateFormat) format).toPattern();
            // The fallback pattern is normalised so that each field is two letters wide; for
            // example, "M/d/yy" becomes "MM/dd/yy".
            defPattern = normalizePattern(defPattern, false);
            try {
                format = new SimpleDateFormat(defPattern);
            }
            catch (IllegalArgumentException e1) {
                logInvalidPattern(defPattern, e1);
            }
        }
        return format;
    }

    /**
     * Writes each field letter from "dMyHhKkms" twice, and four times for y when twoDigitsForYear
     * is true. A later copy of a letter that the output already holds is dropped, and other
     * characters are copied unchanged; for example, "h:mm a" gives "hh:mm a".
     */
    public static String normalizePattern(String pattern, boolean twoDigitsForYear) {
        StringBuilder normPattern = new StringBuilder(30);
        int patternLength = pattern.length();
        for (int i = 0; i < patternLength; i++) {
            char c = pattern.charAt(i);
            if (TextUtils.containsChar("dMyHhKkms", c)) {
                if (TextUtils.containsChar(normPattern, c)) {
                    continue;
                }
                if (twoDigitsForYear && c == 'y') {
                    normPattern.append(c);
                    normPattern.append(c);
                }
                normPattern.append(c);
                normPattern.append(c);
            }
            else {
                normPattern.append(c);
            }
        }
        return normPattern.toString();
    }

    public static String patternOrDefault(DateFormat format, String defaultPattern) {
        if (format instanceof SimpleDateFormat) {
            String pattern = ((SimpleDateFormat) format).toPattern();
            // A four-digit year is kept only when defaultPattern itself has at least "yyy".
            boolean twoDigitsForYear = defaultPattern != null && defaultPattern.contains("yyy");
            return normalizePattern(pattern, twoDigitsForYear);
        }
        else {
            return defaultPattern;
        }
    }

    public static void logInvalidPattern(String pattern, IllegalArgumentException invalidPattern) {
        LoggerFactory.getLogger("sm.settings.date").error("Invalid date-pattern '" + pattern + '\'', invalidPattern);
    }

    public static DateFormat wrapFormat(DateFormat base) {
        return new DelegatingDateFormat(base);
    }

    /**
     * Splits a duration given in milliseconds into days, hours, minutes, seconds and milliseconds.
     * Leading zero parts are left out, or written as spaces when surroundWithSpaces is true. For
     * example, 3723004 with false gives "1h 2m 3s  4".
     */
    public static void formatDuration(long duration, final boolean surroundWithSpaces, final StringBuilder buffer) {
        final int millis = (int) (duration % 1000);

        duration /= 1000;
        final int seconds = (int) (duration % 60);

        duration /= 60;
        final int minutes = (int) (duration % 60);

        duration /= 60;
        final int hours = (int) (duration % 24);

        duration /= 24;
        final int days = (int) (duration);

        boolean allZeros = true;
        allZeros = appendPart(days, 3, "d", allZeros, surroundWithSpaces, buffer);
        allZeros = appendPart(hours, 2, "h", allZeros, surroundWithSpaces, buffer);
        allZeros = appendPart(minutes, 2, "m", allZeros, surroundWithSpaces, buffer);
        allZeros = appendPart(seconds, 2, "s", allZeros, surroundWithSpaces, buffer);

        // Passing false for allZeros makes sure the milliseconds are always written, padded to
        // three places.
        appendPart(millis, 3, "", false, surroundWithSpaces, buffer);
    }

    /**
     * Returns whether this part and all the parts before it are zero. A non-zero part is padded to
     * its width unless it is the first one written and surroundWithSpaces is false.
     */
    private static boolean appendPart(int part, final int neededValueDigitsWithoutSpaces, final String suffix, boolean allZeros, final boolean surroundWithSpaces, final StringBuilder buffer) {
        final boolean previousAllZeros = allZeros;
        allZeros = part == 0 && allZeros;
        if (allZeros) {
            if (surroundWithSpaces) {
                for (int i=0; i <neededValueDigitsWithoutSpaces + suffix.length(); i++) {
                    buffer.append(' ');
                }
            }
        }
        else {
            final String stringValue = String.valueOf(part);
            if (surroundWithSpaces || !previousAllZeros) {
                for (int i = 0; i < neededValueDigitsWithoutSpaces-stringValue.length(); i++) {
                    buffer.append(' ');
                }
            }
            buffer.append(stringValue);
            buffer.append(suffix);
        }
        return allZeros;
    }
}
