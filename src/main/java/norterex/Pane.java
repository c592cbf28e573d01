package norterex;

/**
 * Pane.
 */
public class Pane {
}
