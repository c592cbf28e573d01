package norterex;

/**
 * Signals a failure of the settings kind.
 */
public class SettingsException extends Exception {
}
