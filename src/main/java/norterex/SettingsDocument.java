package norterex;

/**
 * Settings document.
 */
public class SettingsDocument {
}
