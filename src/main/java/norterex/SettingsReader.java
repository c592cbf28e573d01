package norterex;

/**
 * Settings reader.
 */
public interface SettingsReader {
}
