package norterex;

/**
 * The commit graph of a log as it is loaded step by step, up to a limit.
 */
public class GraphTree implements NodeSource {
}
