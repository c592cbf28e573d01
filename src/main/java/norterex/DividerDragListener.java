package norterex;

/**
 * Notified of divider drag changes.
 */
public class DividerDragListener {
}
