package norterex;

/**
 * GMDOC GraphTree.
 */
public class GraphTree implements NodeSource {
}
