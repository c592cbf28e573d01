package norterex;

/**
 * Settings writer.
 */
public interface SettingsWriter {
}
