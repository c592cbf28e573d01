package norterex;

/**
 * A directory node.
 */
public interface DirectoryNode {
}
