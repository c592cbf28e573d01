package norterex;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Helper class for interacting with the {@link ResourceBundle} class.
 * Also exposes formatting.
 *
 * @see ResourceBundle
 * @see MessageFormat
 */
public final class LocalizedBundle {

    private final ResourceBundle bundle;

    /**
     * The ResourceBundle is resolved once at construction, for the locale ClassUtils chooses.
     */
    public LocalizedBundle(Class aClass, String name) {
        this.bundle = ClassUtils.getResourceBundle(aClass, name);
    }

    /**
     * @param key the resource key.
     * @return the mapped string.
     * @see ResourceBundle#getString(String)
     */
    public String getString(String key) {
        // Throws MissingResourceException for an unknown key, as ResourceBundle does.
        return bundle.getString(key);
    }

    /**
     * @see #getString(String)
     */
    public String getFormatted(String key, Object value) {
        return getFormatted(key, new Object[]{value});
    }

    /**
     * @see #getString(String)
     */
    public String getFormatted(
            String key,
            Object value,
            Object value2,
            Object value3) {
        return getFormatted(key, new Object[]{value, value2, value3});
    }

    private String getFormatted(String key, Object[] args) {
        String pattern = getString(key);
        return formatMessage(pattern, args);
    }

    /**
     * MessageFormat rules apply to the pattern: placeholders are {0}, {1}, …, and single quotes
     * must be doubled to appear literally.
     */
    private static String formatMessage(String pattern, Object[] args) {
        return MessageFormat.format(pattern, args);
    }

}
