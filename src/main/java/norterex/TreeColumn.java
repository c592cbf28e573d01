package norterex;

/**
 * Tree column.
 */
public interface TreeColumn {
}
