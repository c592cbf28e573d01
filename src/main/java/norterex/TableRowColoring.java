package norterex;

/**
 * Base of every table row coloring.
 */
public abstract class TableRowColoring {
}
