package norterex;

/**
 * Notification area.
 */
public class NotificationArea {
}
