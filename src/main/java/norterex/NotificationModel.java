package norterex;

/**
 * Model of notification.
 */
public class NotificationModel {
}
