package norterex;

/**
 * No op system tray.
 */
public class NoOpSystemTray {
}
