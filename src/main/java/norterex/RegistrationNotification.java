package norterex;

/**
 * Registration notification.
 */
public class RegistrationNotification {
}
