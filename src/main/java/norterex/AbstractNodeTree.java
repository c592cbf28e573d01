package norterex;

/**
 * Base class of abstract node trees; extended by CommitListTree and RepositoryTree.
 */
public abstract class AbstractNodeTree {
}
