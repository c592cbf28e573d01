package norterex;

/**
 * Creates the sources of joined revisions and describes their nodes.
 */
public class JoinFactory {
}
