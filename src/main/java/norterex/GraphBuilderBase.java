package norterex;

/**
 * Base of the builders of the commit graph of the log.
 */
public abstract class GraphBuilderBase {
}
