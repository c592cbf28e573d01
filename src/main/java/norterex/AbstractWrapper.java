package norterex;

/**
 * Base class of abstract wrappers; extended by CommitListTree and CopyActionStrategy.
 */
public abstract class AbstractWrapper {
}
