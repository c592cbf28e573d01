package norterex;

/**
 * Message dialog with an icon, a title, a message and details.
 */
public class AlertDialog {
}
