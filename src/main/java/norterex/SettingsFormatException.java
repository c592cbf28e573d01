package norterex;

/**
 * Signals a failure of the settings format kind.
 */
public class SettingsFormatException extends Exception {
}
