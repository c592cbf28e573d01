package norterex;

/**
 * Callback for open settings.
 */
public class OpenSettingsCallback {
}
