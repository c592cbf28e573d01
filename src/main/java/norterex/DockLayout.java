package norterex;

/**
 * A dock layout.
 */
public class DockLayout {
}
