package norterex;

/**
 * The column panel.
 */
public interface ColumnPanel {
}
