package norterex;

/**
 * A config entry.
 */
public interface ConfigEntry {
}
