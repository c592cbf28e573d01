package norterex;

/**
 * Reads the configuration of a repository from its Git directory and working tree.
 */
public final class TreeInfoFactory {
}
