package norterex;

/**
 * The detail panel.
 */
public abstract class DetailPanel {
}
