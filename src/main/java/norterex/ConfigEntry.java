package norterex;

/**
 * A config entry.
 */
public interface ConfigEntry {
    /**
     * The entry's value as written in the config.
     */
    String getText();
}
