package norterex;

/**
 * Notification icons.
 */
public class NotificationIcons {
}
