package norterex;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads JVM system properties and the application's own properties, whose keys carry a prefix.
 */
public class SystemProps {
    /**
     * Fields are read once when the class loads; the checkNotNull calls fail class initialization
     * if a required property is missing.
     */
    public final static String fileEncoding = Assertions.checkNotNull(getSystemPropertyOr("file.encoding", "UTF-8"));
    public final static String lineSeparator = Assertions.checkNotNull(getSystemPropertyOr("line.separator", "\n"));
    public final static String osName = Assertions.checkNotNull(getSystemProperty("os.name"));
    public final static String osVersion = Assertions.checkNotNull(getSystemProperty("os.version"));
    public final static String tempDir = Assertions.checkNotNull(getSystemProperty("java.io.tmpdir"));
    public final static String userName = Assertions.checkNotNull(getSystemProperty("user.name"));
    public final static String userHome = Assertions.checkNotNull(getSystemProperty("user.home"));
    public final static String userDir = Assertions.checkNotNull(getSystemProperty("user.dir"));

    /**
     * Prefix put in front of application property keys; changing it affects only lookups made
     * afterwards.
     */
    public static String prefix = "miratra";

    public static void setPrefix(String prefix) {
        SystemProps.prefix = prefix;
    }

    public static String getPrefix() {
        return prefix;
    }

    @Contract("_, !null -> !null")
    @Nullable
    public static String getStringProperty(String key, @Nullable String _default) {
        return getSystemPropertyOr(prefixed(key), _default);
    }

    public static boolean getBooleanProperty(@NotNull String key, boolean _default) {
        return getSystemBooleanProperty(prefixed(key), _default);
    }

    public static int getIntProperty(@NotNull String key, int min, int max, int _default) {
        return getSystemIntProperty(prefixed(key), min, max, _default);
    }

    public static String getSystemProperty(String key) {
        return System.getProperty(key);
    }

    @Contract("!null, null -> null")
    @Nullable
    public static String getSystemPropertyOr(String prop, @Nullable String _default) {
        return System.getProperty(prop, _default);
    }

    public static boolean getSystemBooleanProperty(@NotNull String key, boolean _default) {
        return parseBoolean(System.getProperty(key), _default);
    }

    /**
     * Requires min < max and the default within range. A missing or non-numeric value gives the
     * default, and a value outside the range is clamped; for example, "500" with range 1..100
     * gives 100.
     */
    public static int getSystemIntProperty(@NotNull String key, int min, int max, int _default) {
        Assertions.check(min < max);
        Assertions.check(MathUtil.inRange((long) min, (long) _default, (long) max));
        String property = getSystemProperty(key);

        try {
            // Parsing as a long allows values beyond int range to be clamped instead of falling
            // back to the default.
            long value = Long.parseLong(property);
            if (value < min) {
                return min;
            } else if (value > max) {
                return max;
            } else {
                //noinspection NumericCastThatLosesPrecision
                return (int) value;
            }
        } catch (NumberFormatException e) {
            return _default;
        }
    }

    /**
     * A key that already has the prefix is returned unchanged, with a warning unless the flag is
     * enabled.
     */
    public static String prefixed(String key) {
        if (key.startsWith(prefix + ".")) {
            if (!Debug.isDebugMenuEnabled()) {
                System.err.println("Property '" + key + "' already has a prefix.");
            }

            return key;
        } else {
            return prefix + "." + key;
        }
    }

    /**
     * Only exact lowercase "true" or "false" count; anything else, including null or "TRUE", gives
     * the default.
     */
    public static boolean parseBoolean(@Nullable final String value, final boolean _default) {
        if ("true".equals(value)) {
            return true;
        }
        if ("false".equals(value)) {
            return false;
        }
        return _default;
    }
}
