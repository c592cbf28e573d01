package norterex;

/**
 * Notified of focus changes.
 */
public class FocusListener {
}
