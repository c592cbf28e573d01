package norterex;

/**
 * GMDOC GraphDataSource.
 */
public class GraphDataSource {
}
