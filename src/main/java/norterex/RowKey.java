package norterex;

/**
 * The key of a row of a commit graph: the graph node or log row a renderer or color source is
 * asked about.
 */
public interface RowKey {
}
