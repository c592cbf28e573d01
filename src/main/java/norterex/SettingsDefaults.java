package norterex;

/**
 * Default values of the application settings.
 */
public final class SettingsDefaults {
}
