package norterex;

/**
 * A cell content.
 */
public interface CellContent {
}
